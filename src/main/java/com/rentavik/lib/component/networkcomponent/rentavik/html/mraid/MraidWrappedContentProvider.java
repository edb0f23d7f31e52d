/*
 * Rewrites ad HTML before the WebView loads it, so that it pulls in the bridge script and the
 * MRAID script from the content root. For a full document, the first script tag whose opening tag
 * mentions mraid.js is replaced by both tags, bridge first. If no such tag is found, an error is
 * logged and the HTML comes back unchanged. A fragment is wrapped in a minimal document: a fixed
 * viewport, both script tags in the head, and a margin-free transparent body with the content in a
 * centered div.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import com.rentavik.lib.component.networkcomponent.rentavik.html.IWrappedContentProvider;
import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.util.LoggerExt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MraidWrappedContentProvider implements IWrappedContentProvider {
	private static final Pattern MRAID_TAG_PATTERN;
	private static final String MRAID_SCRIPT_TAG;
	private static final String MRAID_BRIDGE_SCRIPT_TAG;
	private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = MraidWrappedContentProvider.class.getSimpleName();
	static {
		// "mraid.js" must appear inside the opening tag. The match then runs lazily to the first
		// "/script>", and since "." stops at line breaks, the closing tag must be on the same
		// line.
		MRAID_TAG_PATTERN = Pattern.compile("<script[^>]*mraid.js.*?/script>");

		String scriptSource = UriConstants.getInstance().getContentRoot();
		MRAID_SCRIPT_TAG = "<script type=\"text/javascript\" src=\"" + scriptSource + "/lib/mraid_android_v3.js\"></script>";
		MRAID_BRIDGE_SCRIPT_TAG = "<script type=\"text/javascript\" src=\"" + scriptSource + "/lib/mraid_bridge_android_v2.js\"></script>";
	}

	@Override
	public String prepareWrappedContent(String html) {
		// Only all-lowercase or all-uppercase "<html" counts. A mixed-case tag such as "<Html" is
		// treated as a fragment and wrapped.
		boolean containParentHtmlTag = html.indexOf("<html") >= 0 || html.indexOf("<HTML") >= 0;
		StringBuilder htmlBuffer = new StringBuilder(html);		  
		StringBuffer tempBuffer = new StringBuffer();
		if (containParentHtmlTag) {
			Matcher m = MRAID_TAG_PATTERN.matcher(html);
			if (m.find()) {
				// Only the first match is replaced. appendTail copies everything after it
				// unchanged.
				m.appendReplacement(tempBuffer, MRAID_BRIDGE_SCRIPT_TAG + MRAID_SCRIPT_TAG);
				m.appendTail(tempBuffer);
				return tempBuffer.toString();
			} else
				LOG.logError(TAG, "mraid.js script hasn`t been found in HTML!");
		} else
		{
			tempBuffer.append("<html>");
			tempBuffer.append("<head>");
			tempBuffer.append("<meta name='viewport' content='user-scalable=no initial-scale=1.0' />");
			tempBuffer.append("<title>Advertisement</title> ");
			tempBuffer.append(MRAID_BRIDGE_SCRIPT_TAG);
			tempBuffer.append(MRAID_SCRIPT_TAG);
			tempBuffer.append("</head>");
			tempBuffer.append("<body style=\"margin:0; padding:0; overflow:hidden; background-color:transparent;\">");
			tempBuffer.append("<div align=\"center\"> ");
		}

		// For a full document without mraid.js, tempBuffer is still empty here, so the result
		// equals the input.
		tempBuffer.append(htmlBuffer);
		if(!containParentHtmlTag)
		{
			tempBuffer.append("</div> ");
			tempBuffer.append("</body> ");
			tempBuffer.append("</html> ");	
		}

		return tempBuffer.toString();
	}

	@Override
	public void destroy() {

	}


}
