/*
 * Ties a loading-aware web view to activity life cycle callbacks: pause and resume are passed to
 * the web view only above API level 10, destroy always releases it, and key events are never
 * consumed.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.html.LoadingAwareWebView;

/** Wrapper adds callbacks for Activity's life cycle {@link IActivityLifeCycleAware} */
class ActivityAwareWebView extends LoadingAwareWebView implements IActivityLifeCycleAware {
    ActivityAwareWebView(Context context) {
        super(context);
    }

    @Override
    public void onPause(Activity curerntActivity) {
        // WebView's onPause() and onResume() first appeared in API level 11, so older devices skip
        // the call.
        if(Build.VERSION.SDK_INT > 10) {
            onPause();
        }
    }

    @Override
    public void onDestroy(Activity curerntActivity) {
        // The web view must not be used after this call.
        destroy();
    }

    @Override
    public void onResume(Activity curerntActivity) {
        if(Build.VERSION.SDK_INT > 10) {
            onResume();
        }
    }

    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        // Returning false leaves every key event to other handlers.
        return false;
    }
}
