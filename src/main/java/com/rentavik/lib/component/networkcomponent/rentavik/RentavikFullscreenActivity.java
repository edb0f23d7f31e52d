/*
 * Hosts one fullscreen ad view chosen by an implementation id in the launching intent, and can
 * wrap it in a decorator registered for the ad's network name. onCreate reads the intent and
 * builds the view. It then decorates the view and sets it as content, finishing early when the
 * intent, the implementation or the view is missing. Lifecycle, key and touch events are forwarded
 * to the view when it exists. The back key is swallowed while a global static switch disables it,
 * or while a timed window that opens in onCreate is still running.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.video.VideoFullscreen;
import com.rentavik.lib.util.LoggerExt;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RentavikFullscreenActivity extends Activity { 
   
    /**
     * These extra keys are read from the launching intent; AbstractRentavikAdaptor writes
     * BLOCK_BACK_BUTTON.
     */
    public static final String IMPLEMENTATION_ID_KEY = "imlementationIdKey";
    public static final String BLOCK_BACK_BUTTON = "blockBackButton";
    public static final String NETWORK_NAME = "networkName";
    
    private static final String TAG = "RentavikFullscreenActivity"; 
    /**
     * Used when the intent has no block time or a negative one.
     */
    private static final int DEFAULT_BACK_BUTTON_BLOCKING_INTERVAL = 4 * 1000;
    
    /**
     * This registry is shared by all instances and keyed by campaign network name; the static add,
     * remove and get methods fill and read it.
     */
    private static final Map<String, IDecorator> DECORATORS = new HashMap<String, RentavikFullscreenActivity.IDecorator>();
    /**
     * This global switch is independent of the timed blocker and applies to every instance until
     * it is changed again.
     */
    private static volatile boolean sBackButtonEnabled = true;
    private static LoggerExt sLog;
    /**
     * The reference points at the most recently created instance and is cleared in onDestroy.
     * Because it is weak, it does not keep a finished activity in memory.
     */
    public static Reference<Activity> sActiveActivity;
    
    private View mActivityViewRoot;
    private IFullscreenView mFullscreenView;
    private BackButtonBlocker mBackBtnBlocker;
    private long mBackButtonBlockTime;
    
    /**
     * Returning null from onCreate makes the activity finish. A null from getAttachParameters
     * means default layout parameters are used. showDefaultCloseButton decides whether a default
     * decorator is used when none is registered.
     */
    public interface IFullscreenView extends IActivityLifeCycleAware {
        
        public View onCreate(Bundle savedInstanceState, Activity activity);
        
        public ViewGroup.LayoutParams getAttachParameters();
        
        public boolean showDefaultCloseButton();
        
        boolean onTouchEvent(Activity activity, MotionEvent event);
    }
    
    /**
     * The activity itself calls only the overload that takes an Activity.
     */
    public interface IDecorator {
        public View decorate(View contentView, Activity activity);
        
        public View decorate(View contentView, IOverlayContainer overlayContainer);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Window window=this.getWindow();
    	// The window flags are set before super.onCreate, before any content exists.
    	// FLAG_LAYOUT_NO_LIMITS lets the content extend beyond the normal window bounds.
    	window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        super.onCreate(savedInstanceState);
        sActiveActivity = new WeakReference<Activity>(this);
        RentavikSdk.init(this);
        if (sLog == null) {
            sLog = LoggerExt.getInstance();
        }
        final int sdkVersion = Build.VERSION.SDK_INT;
        // FLAG_HARDWARE_ACCELERATED is requested only from Honeycomb (API 11) on.
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);	
        }
        
        final Intent intent = getIntent();
        if (intent == null) {
            sLog.logError(TAG, "Current intent is null. Exiting...");
            finish();
            return;
        }
        mBackButtonBlockTime = intent.getIntExtra(BLOCK_BACK_BUTTON, DEFAULT_BACK_BUTTON_BLOCKING_INTERVAL);
        // For example, an extra of 5000 keeps 5000, a missing extra or -1 becomes 4000, and 0
        // means the back key is never time-blocked.
        mBackButtonBlockTime = mBackButtonBlockTime < 0 ? DEFAULT_BACK_BUTTON_BLOCKING_INTERVAL : mBackButtonBlockTime;
        mBackBtnBlocker = new BackButtonBlocker(mBackButtonBlockTime);
        // The window is measured from view creation, not from when the ad becomes visible.
        mBackBtnBlocker.startBlocking();
        String networkName = intent.getStringExtra(NETWORK_NAME);
        // The default of -1 matches no implementation, so a missing id ends in finish.
        Integer implementationId = intent.getIntExtra(IMPLEMENTATION_ID_KEY, -1);

        mFullscreenView = getImplementation(implementationId);
        if (mFullscreenView == null) {
            sLog.logError(TAG, "Unsupported implementation id: {0}", implementationId);
            // finish does not return from onCreate; the else branch is what keeps the rest from
            // running.
            finish();
        } 
        else {
        	ViewGroup.LayoutParams layoutParams = mFullscreenView.getAttachParameters();
            mActivityViewRoot = mFullscreenView.onCreate(savedInstanceState, this);
            if (mActivityViewRoot == null) {
                finish();
            } else {
                // Decoration has to happen before setContentView so that the wrapped root, not the
                // bare view, is attached.
                decorate(networkName);
                setContentView(layoutParams);
            }
        }
    }

    /**
     * With no network name there is no decoration at all, not even the default close-button
     * decorator. If a decorator returns null, the undecorated root is kept.
     */
    private void decorate(String networkName) {
        if (networkName != null) {
            IDecorator decor = getDecoratorSafe(networkName);
            if (decor != null) {
                View originalRoot = mActivityViewRoot;
                mActivityViewRoot = decor.decorate(mActivityViewRoot, this);
                if (mActivityViewRoot == null ) {
                    sLog.logError(TAG, "Decorator for {0} returned null after decoration. Original view root will be used.",
                            networkName);
                    mActivityViewRoot = originalRoot;
                }
                
            }
        }
        else {
            sLog.logWarning(TAG, "No network name in intent.");
        }
        
    }

    private IDecorator getDecoratorSafe(String networkName) {
        IDecorator decor = getDecorator(networkName);
        if (decor == null) {
            if (mFullscreenView.showDefaultCloseButton()) {
                // The default decorator receives the same block time as the back-button blocker.
                decor = new DefaultInterstitialDecorator(mBackButtonBlockTime);
            }
        }
        return decor;
    }

    private void setContentView(ViewGroup.LayoutParams layoutParams) {
        if (layoutParams == null) {
            setContentView(mActivityViewRoot);
        }
        else {
            setContentView(mActivityViewRoot, layoutParams);
        }
    }

    /**
     * The id is compared with each known implementation in turn and an unknown id gives null. If
     * both constants were equal, the video view would win because it is checked last.
     */
    private static IFullscreenView getImplementation(Integer implementationId) {
        IFullscreenView fullscreenView = null;
        int implId = implementationId;
        if (implId == ImageFullscreen.IMPLEMENTATION_ID) {
            fullscreenView = new ImageFullscreen();
        }
        if (implId == VideoFullscreen.IMPLEMENTATION_ID) {
            fullscreenView = new VideoFullscreen();
        }
        return fullscreenView;
    }

    public static void setBackButtonEnabled(boolean backButtonEnabled) {
        sBackButtonEnabled = backButtonEnabled;
    }
    
    public static boolean isBackButtonEnabled() {
        return sBackButtonEnabled;
    }

    @Override
    protected void onPause() {
        // The view is null when the implementation id was unsupported, so every lifecycle forward
        // checks for it.
        if (mFullscreenView != null) {
            mFullscreenView.onPause(this);
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Suppression is checked first, so a blocked back key never reaches the fullscreen view or
        // the default handling. The expression returns true when handled here and otherwise the
        // superclass result.
        boolean handledInternally = suppressBackKey(keyCode) || handledByFullscreen(keyCode, event);
        return handledInternally ? handledInternally : super.onKeyDown(keyCode, event);
    }
    
    private boolean handledByFullscreen(int keyCode, KeyEvent event) {
        return mFullscreenView != null && mFullscreenView.onKey(this, keyCode, event);
    }

    private boolean suppressBackKey(int keyCode) {
        // mBackBtnBlocker is null when onCreate exited on a null intent, so only the global switch
        // applies in that case.
        boolean supressed = (keyCode == KeyEvent.KEYCODE_BACK && !sBackButtonEnabled)
                || (mBackBtnBlocker != null && mBackBtnBlocker.blocked(keyCode));
            if (supressed) {
                sLog.logDebug(TAG, "Back button suppressed.");
            }
        return supressed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFullscreenView != null && mFullscreenView.onTouchEvent(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        if (mFullscreenView != null) {
            mFullscreenView.onResume(this);
        }
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        if (mFullscreenView != null) {
            mFullscreenView.onDestroy(this);
        }
        // The static reference is cleared whichever instance set it last.
        sActiveActivity = null;
        super.onDestroy();
    }

    public static IDecorator addDecorator(String campaignNetworkName, IDecorator decorator) {
        // HashMap.put replaces any decorator already registered for the name and returns the
        // previous one, or null.
        return DECORATORS.put(campaignNetworkName, decorator);
    }

    public static IDecorator removeDecorator(String campaignNetworkName) {
        return DECORATORS.remove(campaignNetworkName);
    }
    
    /**
     * A null result here leads getDecoratorSafe to fall back to the default close-button decorator
     * when the view asks for one.
     */
    public static IDecorator getDecorator(String campaignNetworkName) {
        return DECORATORS.get(campaignNetworkName);
    }
}
