/*
 * Extracts a zip archive held by the AdContentProvider into a destination directory on its own
 * thread, then reports through the bridge to JavaScript under the callback id. Each file entry is
 * written through the provider at destDir/entryName, and directory entries are skipped. The first
 * entry with a ".." path segment, or the first failed write, stops extraction and calls the error
 * script. Entries written before that point are left in place. Once every entry is written, the
 * success script receives the destination's URI.
 */
package com.braneria.android.sdk;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class UnzipThread extends Thread {
    
    private BridgeLib bridge;
    private final int callbackId;
    private final String zipPath;
    private final String destDir;
    private final String successJs;
    private final String errorJs;
    
    UnzipThread(BridgeLib bridge, int callbackId, String zipPath,
            String destDir, String successJs, String errorJs) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.zipPath = zipPath;
        this.destDir = destDir;
        this.successJs = successJs;
        this.errorJs = errorJs;
    }
    
    @Override
    public final void run() {
        BridgeLib.log.verbose("starting unzipFile(%d, %s, %s, %s, %s)",
                callbackId, zipPath, destDir, successJs, errorJs);
        
        FileInputStream is = null;
        ZipInputStream zis = null;
        try {
            AdContentProvider acp = AdContentProvider.getInstance();
            is = acp.openInputStream(acp.getUri(zipPath));
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory())
                    continue;
                
                BridgeLib.log.verbose("extracting %s from %s", ze, zipPath);
                // Refusing any ".." segment keeps entries inside destDir; for example, "a/../../x"
                // is rejected before anything is written for it.
                if (hasParentSegment(ze.getName())) {
                    BridgeLib.log.warn("unzipFile(%s, %s) invalid entry name: %s",
                            zipPath, destDir, ze.getName());
                    bridge.execJavascript(callbackId, errorJs,
                            Util.toJsArgument("file unzip failed", false));
                    return;
                }
                String filePath = String.format("%s/%s", destDir,
                        ze.getName());
                // Passing zis hands over only the current entry's bytes, because a ZipInputStream
                // reads up to the end of one entry at a time. Every entry is stored as text/html.
                Uri file = acp.writeFile(filePath, zis, "text/html");
                if (file == null) {
                    BridgeLib.log.warn("unzipFile(%s, %s) file write failed: %s",
                            zipPath, destDir, filePath);
                    bridge.execJavascript(callbackId, errorJs,
                            Util.toJsArgument("file unzip failed", false));
                    return;
                }
            }
            bridge.execJavascript(callbackId, successJs,
                    Util.toJsArgument(acp.getUri(destDir).toString(), false));
        } catch (IOException e) {
            BridgeLib.log.warn("unzipFile(%s, %s) failed due to %s",
                    zipPath, destDir, e);
            bridge.execJavascript(callbackId, errorJs,
                    Util.toJsArgument("file write failed: " + e, false));
        } finally {
            // Closing zis also closes the stream it wraps, and is is closed on its own so it is
            // released even if creating zis failed.
            Util.closeQuietly(zis);
            Util.closeQuietly(is);
        }
    }
    
    /**
     * Splits on both forward and back slashes and matches whole segments only: "dir\..\f" gives
     * dir, .., f and returns true, while "a..b/c" returns false.
     */
    private static boolean hasParentSegment(String name) {
        for (String segment : name.split("[/\\\\]")) {
            if ("..".equals(segment))
                return true;
        }
        return false;
    }
    
}
