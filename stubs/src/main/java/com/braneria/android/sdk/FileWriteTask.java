// Stand-in for the Braneria (old android SDK) com.braneria.android.sdk.FileWriteTask: BridgeLib's
// writeFileWithContent thread; stores the contents under path in the AdContentProvider and runs the
// success or error JavaScript callback (as DownloadFileThread does for a URL).
package com.braneria.android.sdk;

import android.net.Uri;

final class FileWriteTask extends Thread {
	private final BridgeLib bridgeLib;
	private final int webViewId;
	private final String filePath;
	private final String successCallbackId;
	private final String errorCallbackId;
	private final String contents;

	FileWriteTask(BridgeLib bridgeLib, int webViewId, String filePath, String successCallbackId,
			String errorCallbackId, String contents) {
		this.bridgeLib = bridgeLib;
		this.webViewId = webViewId;
		this.filePath = filePath;
		this.successCallbackId = successCallbackId;
		this.errorCallbackId = errorCallbackId;
		this.contents = contents;
	}

	@Override
	public final void run() {
		Uri result = AdContentProvider.getInstance().insertFile(filePath, contents.getBytes(), "text/html");
		if (result == null) {
			bridgeLib.execJavascript(webViewId, errorCallbackId, Util.toJsArgument("file write failed", false));
		} else {
			bridgeLib.execJavascript(webViewId, successCallbackId, Util.toJsArgument(result.toString(), false));
		}
	}
}
