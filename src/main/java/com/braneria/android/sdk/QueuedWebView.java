/*
 * Holds JavaScript back while a page loads. runJavascript queues scripts until the wrapping client
 * reports that the page finished. onPageLoaded then runs them in order, and later scripts run at
 * once until the next page starts. setWebViewClient only sets the wrapper's delegate, so the
 * wrapper stays installed and keeps receiving page events. All queue and flag access is
 * synchronized on the view.
 */
package com.braneria.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.LinkedList;

/**
 * This derivation of WebView queues commands sent before
 * a webpage has completely loaded.
 */
public class QueuedWebView extends WebView {
    private static Logger log = new Logger(QueuedWebView.class, Log.ERROR);
    private LinkedList pendingJs;
    private DelegatingWebViewClient clientWrapper;
    /**
     * Stays false until the first page finishes, so scripts sent before any load are queued.
     */
    private boolean ready = false;
    
    public QueuedWebView(Context context) {
        this(context, null);
    }
    
    private QueuedWebView(Context context, AttributeSet attrs) {
        super(context, (AttributeSet)null);
        pendingJs = new LinkedList();
        clientWrapper = new DelegatingWebViewClient(this);
        super.setWebViewClient(clientWrapper);
    }
    
    @Override
    public void setWebViewClient(WebViewClient client) {
        clientWrapper.setDelegate(client);
    }
    
    final synchronized void onPageStarted() {
        log.debug("GSWebView.onPageStarted()");
        ready = false;
    }
    
    final synchronized void onPageLoaded() {
        log.debug("GSWebView.onPageLoaded() : Queue size = " + pendingJs.size());
        String js = (String)pendingJs.poll();
        while (js != null) {
            loadUrl("javascript:" + js);
            js = (String)pendingJs.poll();
        }
        ready = true;
    }
    
    public final synchronized void runJavascript(String js) {
        if (ready) {
            loadUrl("javascript:" + js);
        }
        else {
            pendingJs.add(js);
        }
    }
}
