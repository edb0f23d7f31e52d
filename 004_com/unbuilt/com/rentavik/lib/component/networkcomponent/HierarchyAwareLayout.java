/*
 * Wraps one view in a FrameLayout and ties the adaptor's view session to the window. The session
 * starts when this layout is attached and ends when it is detached.
 */
package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.util.LoggerExt;

public class HierarchyAwareLayout extends FrameLayout {

	private static final LoggerExt LOG = LoggerExt.getInstance();
	
	/**
	 * Must not be null, since the attach and detach callbacks call it without a check.
	 */
	private final IRentavikAdaptor mAdaptor;

	public HierarchyAwareLayout(final Context context, final View view, final IRentavikAdaptor adaptor) {
		super(context);
		mAdaptor = adaptor;
		// A view added without its own LayoutParams gets the defaults below: wrap_content,
		// centered.
		addView(view);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {

		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,Gravity.CENTER);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, 
							final int right, final int bottom) {
		LOG.logDebug("HierarchyAwareLayout", 
					 "Adding view (w: {0}, h: {1}) to RentavikLayout", String.valueOf(right), String.valueOf(bottom)); //$NON-NLS-1$
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Called after super, so the session ends only once the view has left the window.
		mAdaptor.endViewSession();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAdaptor.startViewSession();
	}

}
