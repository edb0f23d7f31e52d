package com.rentavik.lib.component.activitylauncher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.rentavik.lib.util.LoggerExt;

/**
 * Implements functionality for dealing with activities
 */
public class ActivtyLauncher {
    
    private static final String TAG = "ActivtyLauncher"; //$NON-NLS-1$
    
    private static final LoggerExt LOG = LoggerExt.getInstance();
    
    private final IActivityLauncherSource mCondition;
    
    private final Context mContext;
    
    private String mTag;

    /**
     * Create ActivityLauncher for IActivityLauncherSource to check.
     * 
     * @param source - condition parameters for launching activity.
     * @param currentContext - application context from which the activity is
     *        launched.
     */
    public ActivtyLauncher(final IActivityLauncherSource source, final Context currentContext) {
        mCondition = source;
        mContext = currentContext;
        mTag =  TAG;
    }

    /** 
     * Launch activity with controlling the launch condition..
     */
    public void launchActivity() {
        // Without a context and a condition nothing can be launched; when only the context is null
        // the condition still receives onFailToLaunch below.
        if (mContext != null && mCondition != null) {
            // A refused launch is reported as a failure and returns before getIntent or
            // beforeLaunch is called.
            if (!mCondition.isAllowedToLaunch()) {
                mCondition.onFailToLaunch("Launch isn`t allowed. Basically this means that interstitial of the same type is showing now."); //$NON-NLS-1$
                return;
            }
            final Intent intent = mCondition.getIntent();
            if (intent == null) {
                LOG.logError(mTag, "Intent is null!"); //$NON-NLS-1$
                mCondition.onFailToLaunch("Intent is null!"); //$NON-NLS-1$
                return;
            }
            try {
                // beforeLaunch runs ahead of startActivity, and onSuccesToLaunch runs only if
                // startActivity returned without throwing.
                mCondition.beforeLaunch();
                mContext.startActivity(intent);
                mCondition.onSuccesToLaunch();
            } catch (final ActivityNotFoundException e) {
                // Only ActivityNotFoundException is caught. This line expects the intent to name
                // an explicit component, because getComponent is dereferenced directly.
                String className = intent.getComponent().getClassName();
                LOG.logError(mTag, "Cannot load Rentavik interstitial. Did you add " //$NON-NLS-1$
                        + className + " activity to your manifest file?"); //$NON-NLS-1$
                // On this path the failure argument is the activity class name rather than a
                // message.
                mCondition.onFailToLaunch(className);
            }
        } else {
            LOG.logError(mTag, "Context or Condition is null!"); //$NON-NLS-1$
            if (mCondition != null) {
                mCondition.onFailToLaunch("Context or Condition is null!"); //$NON-NLS-1$
            }
        }
        
    }

    /**
     * Set tag for launcher.
     * @param tag - tag to preset.
     * @return - same object for method chaining. 
     */
    public ActivtyLauncher setTag(final String tag) {
        // Replaces the log tag used by launchActivity; returns this so it can be chained after the
        // constructor.
        mTag = tag;
        return this;
    }
}
