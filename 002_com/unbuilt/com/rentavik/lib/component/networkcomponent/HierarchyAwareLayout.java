/*
 * A frame layout that holds one ad view and ties the adaptor's view session to the window
 * lifecycle. Attaching to a window starts the session and detaching ends it, and a tag set on the
 * layout is also set on the held view. Touch, trackball and key handlers all call the FrameLayout
 * version inside a try block. Any exception is logged as a warning and the event is reported as
 * handled, so an error in the ad view does not crash the host app.
 */
package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.util.LoggerExt;

public class HierarchyAwareLayout extends FrameLayout {

	private static final LoggerExt LOG = LoggerExt.getInstance();
	private static final String TAG = HierarchyAwareLayout.class
			.getSimpleName();

	/**
	 * Must be non-null: the attach and detach handlers call it without checking.
	 */
	private final IRentavikAdaptor mAdaptor;

	private View mView;

	public HierarchyAwareLayout(Context context, View view,
			IRentavikAdaptor adaptor) {
		super(context);
		mAdaptor = adaptor;
		mView = view;
		// If the view has no layout params of its own, FrameLayout gets them from
		// generateDefaultLayoutParams below, so the view is wrap-content and centred in this
		// layout.
		addView(view);
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		// The same tag is set on the inner view, so code that reads the tag from either view gets
		// the same value.
		mView.setTag(tag);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		LOG.logDebug("HierarchyAwareLayout",
				"Adding {2} view (w: {0}, h: {1}) to RentavikLayout", right,
				bottom, mAdaptor);
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The session ends after the FrameLayout detach work has run, and each detach closes the
		// session started by the matching attach.
		mAdaptor.endViewSession();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAdaptor.startViewSession();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		try {
			return super.onTrackballEvent(event);
		} catch (Exception e) {
			LOG.logWarning(TAG, Log.getStackTraceString(e));
			// Returning true means the event counts as consumed, so it is not passed on to other
			// handlers after a failure. The same applies to every handler below.
			return true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			LOG.logWarning(TAG, Log.getStackTraceString(e));
			return true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			LOG.logDebug(TAG, "onTouchEvent {0}", event.getAction());
			return super.onTouchEvent(event);
		} catch (Exception e) {
			LOG.logWarning(TAG, Log.getStackTraceString(e));
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			return super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			LOG.logWarning(TAG, Log.getStackTraceString(e));
			return true;
		}
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		try {
			return super.onKeyMultiple(keyCode, repeatCount, event);
		} catch (Exception e) {
			LOG.logWarning(TAG, Log.getStackTraceString(e));
			return true;
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		try {
			return super.onKeyPreIme(keyCode, event);
		} catch (Exception e) {
			LOG.logWarning(TAG, Log.getStackTraceString(e));
			return true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			return super.onKeyUp(keyCode, event);
		} catch (Exception e) {
			LOG.logWarning(TAG, Log.getStackTraceString(e));
			return true;
		}
	}
	
	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		try {
			return super.onKeyShortcut(keyCode, event);
		} catch (Exception e) {
			LOG.logWarning(TAG, Log.getStackTraceString(e));
			return true;
		}
	}
}
