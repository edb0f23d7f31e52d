package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Event that download the picture and stores it at the SDcard.
 * 
 */
class AddAssetEvent extends MraidEvent implements OnClickListener {

	/**
	 * Event ID
	 */
	static final int EVENT_ID = 9;

	/**
	 * Internal TAG
	 */
	static final String TAG = AddAssetEvent.class.getSimpleName();

	/**
	 * Internal logger entity instance
	 */
	static final LoggerExt LOG = LoggerExt.getInstance();

	/**
	 * Internal lock entity
	 */
	private final Object mLock = new Object();

	/**
	 * Internal executor service instance to perform async operation
	 */
	private ExecutorService mExecutor;

	/**
	 * Use access modifier 'default' as we need this field to be accessed by
	 * nested classes
	 */
	MraidView mView;

	/**
	 * Default constructor
	 */
	AddAssetEvent() {
	}

	@Override
	public void fireEvent(final MraidView mraidView, Object[] args) {
		if (!checkArgs(args)) {
			return;
		}
		// Stored before the SD card check, because fireError reads mView.
		mView = mraidView;
		// The check runs before the dialog, so the user is never asked when nothing could be
		// saved.
		if (!Utils.canWriteToSDCard()) {
			LOG.logDebug(TAG, "SD card is not available. Skipped file saving");
			fireError("Sd card is not available");
			return;
		}
		final String url = (String) args[0];
		// create and show confirmation dialog in order to be sure that
		// user agree with storing some data to his media library
		new AlertDialog.Builder(mraidView.getContext())
				.setTitle("Confirm adding new asset")
				.setMessage(
						"The creative is going to add a new media to your media library. Allow ?"
								+ "\nMedia url is: " + url).setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveAsset(mraidView.getContext(), url);
					}
				}).setNegativeButton("No", this).show();
	}

	/**
	 * Launches saving picture (asset) to scard card
	 * 
	 * @param context
	 *            context instance
	 * @param url
	 *            picture url from caller (must not be <code>null</code> or empty)
	 */
	void saveAsset(final Context context, final String url) {
		// submit request to download picture on a background thread
		if (mExecutor == null) {
			// A single thread runs downloads one at a time; cleanUp shuts it down, and the next
			// save creates a new one.
			mExecutor = Executors.newSingleThreadExecutor();
		}
		mExecutor.submit(new Runnable() {

			public void run() {
				try {
					// get the response and ensure it's code 200
					HttpResponse response = Utils.makeGetRequest(url);
					int statusCode = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					long contentLength = entity.getContentLength();
					// A content length of -1, meaning unknown, still passes; only an explicit 0 is
					// rejected.
					if (statusCode == HttpURLConnection.HTTP_OK
							&& contentLength != 0) {
						// get file name from response if possible or generate a
						// new one
						String fileName = getFileName(url, response);
						tryToStore(entity, fileName);
					} else {
						LOG.logWarning(
								TAG,
								"Error downloading media url {0}\nResponse code {1}\nContent length {2}",
								url, statusCode, contentLength);
						fireError("Error downloading media url " + url);
					}
				} catch (Exception e) {
					LOG.logDebug(TAG, e.getMessage());
					fireError(e.getMessage());
				}
			}
		});
	}

	/**
	 * Returns file name for an asset. Requires an url from a caller
	 * 
	 * @param response
	 *            for which the file name needs to be obtained. Cannot be <code>null</code>
	 * @param url
	 *            for which the file name needs to be obtained. Cannot be <code>null</code> or
	 *            empty
	 * @return returns file name of the asset (return a new one in case of no
	 *         response's header)
	 */
	static String getFileName(String url, HttpResponse response) {
		// get content disposition - e.g. filename in case there is one
		Header header = response.getFirstHeader("Content-Disposition");
		if (header != null) {
			HeaderElement elements[] = header.getElements();
			for (HeaderElement elem : elements) {
				if (elem.getName().equals("filename")) {
					String value = elem.getValue();
					if (value != null) {
						// Only the last path segment is kept, and empty, "." and ".." are
						// rejected, so the server cannot pick the directory.
						String name = new File(value).getName();
						if (name.length() > 0 && !".".equals(name)
								&& !"..".equals(name)) {
							return name;
						}
					}
				}
			}
		}
		// generate new file name
		// first part of newly created UIID - use it as filename
		StringBuilder builder = new StringBuilder(UUID.randomUUID()
				.toString().substring(0, 8));
		// try to determine file extension
		String fileExtension = getExtensionFromContentType(response);
		if (fileExtension != null) {
			builder.append(".").append(fileExtension);
		} else {
			LOG.logWarning(
					TAG,
					"Could not determine {0} the file extension and type. The file will be written to SD card as is with no extension.",
					url);
		}
		return builder.toString();
	}

	/**
	 * Returns file extension from {@link HttpResponse} if possible
	 * 
	 * @param response
	 *            instance of a {@link HttpResponse}. Cannot be <code>null</code>
	 * @return returns file extension from {@link HttpResponse} if possible
	 */
	private static String getExtensionFromContentType(HttpResponse response) {
		String extension = null;

		Header header = response.getFirstHeader("Content-Type");
		if (header != null) {
			HeaderElement elements[] = header.getElements();
			for (HeaderElement elem : elements) {
				String name = elem.getName();
				// Only the first element with a slash is used; its subtype is taken as is, e.g.
				// image/png gives "png" and image/svg+xml gives "svg+xml".
				if (name.contains("/")) {
                    String[] elems = name.split("/");
					if (elems.length > 1) {
                        extension = elems[1];
                    }
                    break;
				}
			}
		}

		return extension;
	}

	/**
	 * This method performs actual operation of saving a new downloaded asset
	 * to a local SD card. Batches the asset into sets of 16384 bytes and writes
	 * them to {@link WritableByteChannel}
	 * 
	 * @param entity
	 *            downloaded asset entity. Cannot be <code>null</code>
	 * @param fileName
	 *            name of file to save. Cannot be <code>null</code> or empty
	 * @throws Exception
	 *             if error occurs while trying to save an asset
	 */
	void tryToStore(HttpEntity entity, String fileName) throws Exception {
		// The buffer is 16 KB and is reused for every chunk.
		ByteBuffer buffer = ByteBuffer.allocate(0x4000);
		ReadableByteChannel inChannel = Channels
				.newChannel(entity.getContent());

		File sdCard = Environment.getExternalStorageDirectory();
		File audioDir = new File(sdCard, "customAssets");
		if (!audioDir.exists()) {
			if (!audioDir.mkdir()) {
				throw new Exception(
						"Could not create output directory on SD card {0} to store the asset"
								+ audioDir.getName());
			}
		}

		File outFile = new File(audioDir, fileName);
		String dirPath = audioDir.getCanonicalPath() + File.separator;
		// Second guard: the canonical path must stay inside customAssets, so names that resolve
		// outside it are rejected before anything is written.
		if (!outFile.getCanonicalPath().startsWith(dirPath)) {
			Utils.closeStream(inChannel);
			throw new Exception("Invalid asset file name " + fileName);
		}
		WritableByteChannel outChannel = new FileOutputStream(outFile)
				.getChannel();

		try {
			// flip then clear reuses the buffer for the next chunk; a read of 0 bytes also ends
			// the loop.
			while (inChannel.read(buffer) > 0) {
				buffer.flip();
				outChannel.write(buffer);
				buffer.clear();
				// check that our task does not interrupted to stop as soon as
				// possible
				checkInterrupted();
			}
		} finally {
			Utils.closeStream(outChannel);
			Utils.closeStream(inChannel);
		}
		// The media scanner is told about the file only after both channels are closed, so it sees
		// the complete file.
		synchronized (mLock) {
			// notify main media library about saved asset
			Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(outFile);
			media.setData(contentUri);
			mView.getContext().sendBroadcast(media);
		}
	}

	/**
	 * Checks that this thread is interrupted.
	 * 
	 * @throws InterruptedException
	 *             if this thread is interrupted
	 */
	private static void checkInterrupted() throws InterruptedException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException("Asset's download has been cancelled.");
		}
	}

	@Override
	protected void cleanUp() {
		super.cleanUp();
		if (mExecutor != null) {
			mExecutor.shutdownNow();
			mExecutor = null;
		}
	}

	/**
	 * Only the negative button fires an error; other button codes are ignored here.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// user cancel the dialog - fire an error
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			// fire an error
			fireError("User cancelled");
		}
	}

	/**
	 * Internal abstraction over firing events
	 * 
	 * @param message
	 *            error message to place
	 */
	void fireError(String message) {
		// Errors are always reported under the storePicture name.
		mView.fireErrorEvent("storePicture",
				message);
	}
}
