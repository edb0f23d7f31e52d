/*
 * Supports ad content on the device side. cacheRemaining tells page JavaScript how much internal
 * storage is free, clamped to an int. An HTML stream can be read and, if it lacks an <html> tag,
 * wrapped in a full page. That page loads the bridge and library scripts, plus optional inline
 * script. deleteOldAds recursively removes the "ad" folder under the app's files directory.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.ormma;

import android.content.Context;
import android.os.StatFs;
import android.webkit.JavascriptInterface;

import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.util.LoggerExt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class OrmmaAssetController extends OrmmaController {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = "OrmmaAssetController";

    public OrmmaAssetController(final OrmmaView adView, final Context context) {
        super(adView, context);
    }

    @JavascriptInterface
    public int cacheRemaining() {
        final File internalDir = mContext.getFilesDir();
        final StatFs stats = new StatFs(internalDir.getPath());
        long availableBytes = stats.getFreeBlocks();
        // The product is computed in long, so it stays exact before the clamp. For example,
        // 1,000,000 free blocks of 4096 bytes is 4,096,000,000, which exceeds Integer.MAX_VALUE,
        // so 2147483647 is returned.
        availableBytes = availableBytes * stats.getBlockSize();
        // clamp to int range so large storage does not overflow
        return (int) Math.min(availableBytes, Integer.MAX_VALUE);
    }

    /**
     * The stream is read to its end but is not closed here, so closing it is left to the caller.
     */
    public String readStreamAndPrepareWrappedContentString(final InputStream in,
            final String injection) throws IOException {
        final String wholeHtml = readStream(in);
        return prepareWrappedContentString(wholeHtml, injection);
    }

    public String prepareWrappedContentString(final String wholeHtml, final String injection) {
        // Detection is a case-sensitive substring test for "<html". A page written with "<HTML" is
        // treated as a fragment and wrapped.
        final boolean hasHtmlWrap = wholeHtml.indexOf("<html") >= 0;
        StringBuilder wholeHtmlBuffer = new StringBuilder(wholeHtml);
        final StringBuilder out = new StringBuilder();
        final String ormmaPath;
        final String bridgePath;
        UriConstants uriConstants = UriConstants.getInstance();
        ormmaPath = uriConstants.getContentRoot() + "/lib/ormma_android_v1.js";
        bridgePath = uriConstants.getContentRoot() + "/lib/ormma_bridge_android_v1.js";

        if (hasHtmlWrap) {
            // check Ormma bridge script.
            // In this case we will not add <script> element to page. But we will check existence of the script tag in the html text.
            int start = wholeHtmlBuffer.indexOf("/ormma_bridge.js");
            // A full page passes through unchanged. A missing script reference is only logged,
            // never inserted.
            if (start <= 0) {
                LOG.logError(TAG, "ormma_bridge.js script hasn`t been found in HTML!");
            }

            start = wholeHtmlBuffer.indexOf("/ormma.js");
            if (start <= 0) {
                LOG.logError(TAG, "ormma.js script hasn`t been found in HTML!");
            }
        } else {
            out.append("<html>");
            out.append("<head>");
            out.append("<meta name='viewport' content='user-scalable=no initial-scale=1.0' />");
            out.append("<title>Advertisement</title> ");
            out.append("<script src=\"").append(bridgePath).append("\" type=\"text/javascript\"></script>");
            out.append("<script src=\"").append(ormmaPath).append("\" type=\"text/javascript\"></script>");
            // The inline injection comes after both library script tags in the head, so it runs
            // after those scripts have executed.
            if (injection != null) {
                out.append("<script type=\"text/javascript\">");
                out.append(injection);
                out.append("</script>");
            }
            out.append("</head>");
            out.append("<body style=\"margin:0; padding:0; overflow:hidden; background-color:transparent;\">");
            out.append("<div align=\"center\"> ");
        }
        // A fragment ends up inside a centred div, in a body with no margin or padding, hidden
        // overflow and a transparent background.
        out.append(wholeHtmlBuffer);
        if (!hasHtmlWrap) {
            // create ending if it was required
            out.append("</div> ");
            out.append("</body> ");
            out.append("</html> ");
        }

        return out.toString();
    }

    private String readStream(final InputStream in) throws IOException {
        final byte[] buff = new byte[1024];
        ByteArrayOutputStream fromFile = new ByteArrayOutputStream();
        int numread;
        // read returns -1 at the end of the stream, and a zero-length read also ends the loop.
        while ((numread = in.read(buff)) > 0) {
            fromFile.write(buff, 0, numread);
        }
        // The bytes are decoded with the platform's default charset.
        final String wholeHtml = fromFile.toString();
        try {
            fromFile.close();
        } catch (IOException e) {
            LOG.logThrowable(TAG, e);
        }
        fromFile = null;
        return wholeHtml;
    }

    private String getFilesDir() {
        return mContext.getFilesDir().getPath();
    }

    /**
     * Deletes the contents depth-first, then the path itself. The return value reflects only the
     * final delete of the top-level path, so a missing path gives false. A plain file lists as
     * null and is deleted directly.
     */
    public static boolean deleteDirectory(final File path) {
        if (path.exists()) {
            final File[] files = path.listFiles();
            // listFiles returns null for plain files or on I/O errors
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        return (path.delete());
    }

    public void deleteOldAds() {
        String filesDir = getFilesDir();
        // Removes the "ad" folder under the files directory together with everything inside it.
        final File adDir = new File(filesDir + File.separator + "ad");
        deleteDirectory(adDir);
    }

    @Override
    public void stopAllListeners() {

    }

}
