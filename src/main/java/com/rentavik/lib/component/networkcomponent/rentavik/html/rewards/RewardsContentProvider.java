/*
 * Prepares rewards HTML by inserting a script tag for a bridge script, and preloads that script
 * through a JavaScriptCache. prepareWrappedContent puts the tag right after an opening head tag.
 * Failing that, it builds a head just before the body tag. Failing both, it wraps the whole text
 * in a new html, head and body. loadRewardsBridge creates the cache on its first call with the
 * listener from the constructor, and destroy releases it.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.content.Context;

import com.rentavik.lib.cache.ICache;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IWrappedContentProvider;
import com.rentavik.lib.util.LoggerExt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RewardsContentProvider implements IWrappedContentProvider {

    /**
     * Matches '<', then as few characters as possible excluding '<' and '/', then the word, then
     * text up to the first '>'. The match ignores case, so "<HEAD>" matches but the closing
     * "</head>" does not.
     */
    private static final Pattern BODY_TAG_PATTERN = Pattern.compile("<[\\s\\S&&[^</]]*?body.*?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HEAD_TAG_PATTERN = Pattern.compile("<[\\s\\S&&[^</]]*?head.*?>", Pattern.CASE_INSENSITIVE);

    private static final String BRIDGE_PATH = "https://files.example/rewards/rewards_bridge.js";
    private static final String SCRIPT_TAG = "<script src=\"" + BRIDGE_PATH + "\" type=\"text/javascript\"></script>";

    private Context mCurrentContext;
    private ICache<Void> mJavascriptCache;

    private JavaScriptCache.IResourceListener mResourceListener;

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = RewardsContentProvider.class.getSimpleName();

    RewardsContentProvider(Context currentContext, JavaScriptCache.IResourceListener rl) {
        mCurrentContext = currentContext;
        mResourceListener = rl;
    }

    void loadRewardsBridge(String url) {
        if (mJavascriptCache == null) {
            mJavascriptCache = new JavaScriptCache(mCurrentContext, mResourceListener);
        }
        // Returns at once; the loaded script text arrives later through the listener's
        // resourceLoaded.
        mJavascriptCache.getResource(url);
    }

    public String prepareWrappedContent(String wholeHtml) {
        StringBuilder content = new StringBuilder(wholeHtml);
        Matcher matcher = HEAD_TAG_PATTERN.matcher(wholeHtml);
        // Inserting at end() puts the script right after the opening tag; for example,
        // "<html><head><title>" becomes "<html><head>" + script tag + "<title>".
        if (matcher.find()) {
            //add appropriate js
            content.insert(matcher.end(), SCRIPT_TAG);
        } else {
            LOG.logInfo(TAG, "Rewards page doesn't have a head tag. Wrapping...");
            // Because the head search failed, the next find starts again from the beginning of the
            // text.
            matcher.usePattern(BODY_TAG_PATTERN);
            if (matcher.find()) {
                // Inserting at start() places the new head before the body tag.
                content.insert(matcher.start(), "<head><meta name='viewport' content='user-scalable=no initial-scale=1.0' />"
                        + SCRIPT_TAG + "</head>");
            } else {
                LOG.logInfo(TAG, "Rewards page has neither head nor body tag. Wrapping...");
                content.insert(0, "<html><head><meta name='viewport' content='user-scalable=no initial-scale=1.0' />"
                        + SCRIPT_TAG
                        + "</head><body style=\"margin:0; padding:0; overflow:hidden; background-color:transparent;\">" +
                        "<div align=\"center\">");
                // The prefix opens html, body and a centered div; only body and html are closed
                // here.
                content.append("</body></html>");
            }
        }
        return content.toString();
    }

    public void destroy() {
        if (mJavascriptCache != null) {
            mJavascriptCache.release();
        }
        mJavascriptCache = null;
        mCurrentContext = null;
        mResourceListener = null;
    }
}
