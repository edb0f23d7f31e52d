/*
 * Downloads one image on its own thread and passes the decoded bitmap and its size to a callback.
 * If the download fails or the bytes do not decode, the callback gets null and zero sizes instead.
 */
package com.elmelia.client.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageLoader extends Thread {
	
	interface AsyncImageCallback {
		void onImageReceived( String url, Bitmap bitmap, int width, int height );
	}
	
	private String mURL;
	private AsyncImageCallback mCallback;
	
	public AsyncImageLoader( String url, AsyncImageCallback cb ) {
		mURL = url;
		mCallback = cb;
		// The thread starts inside the constructor, so the callback must be usable at once. It is
		// invoked on this worker thread.
		start();
	}
	
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection)new URL( mURL ).openConnection();
			conn.setDoInput( true );
			conn.connect();
			Bitmap image = BitmapFactory.decodeStream( conn.getInputStream() );
			if ( image == null ) {
				// the response could not be decoded as an image
				mCallback.onImageReceived( mURL, null, 0, 0 );
				return;
			}
			mCallback.onImageReceived( mURL, image, image.getWidth(), image.getHeight() );
		} catch ( IOException e ) {
			// Connection and read errors report the same null result as a response that is not an
			// image.
			mCallback.onImageReceived( mURL, null, 0, 0 );
		}
	}

}
