/*
 * Shows debug details for the creative currently handled by an AdaptorController. On each draw it
 * paints a white background and writes the network name, then builds the full text again. That
 * text covers the crid, actual and zone sizes, ad type details and publisher/zone, and toString
 * returns it. The view sizes itself to its parent and consumes every touch.
 */
package com.rentavik.lib.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.Utils;

/**
 * This class represents a debug view with information about the shown creative.
 *
 */
class DebugView extends View {

  private Paint mPaint;
  private final AdaptorController mController;
  private int mParentWidth;
  private int mParentHeight;
  private int mRowOffset;
  private StringBuilder mDebugText;
  private int mDeltaRowOffset;

  DebugView(Context context, AdaptorController controller) {
    super(context);

    this.mController = controller;
    // Makes sure onDraw is called for this view.
    setWillNotDraw(false);

    mPaint = new Paint();
    mPaint.setColor(Color.BLACK);
    mPaint.setStrokeWidth(3);
    mPaint.setTextSize(40);
    // Starting row position and per-row step, both passed through Utils.scale.
    mRowOffset = (int) Utils.scale(20);
    mDeltaRowOffset = (int) Utils.scale(15);
    mDebugText = new StringBuilder();
  }

  /**
   * This method draw needed lines of debug info on canvas as a specific format.
   */
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawColor(Color.WHITE);

    final ResponseBean.ResponseData currentAdData = mController.getCurrentAdData();
    final String crid = String.valueOf(currentAdData.getCrid());
    // clear text on each draw then recalculate
    mDebugText.setLength(0);

    // Only this line is drawn; every other call uses show=false and only adds to the debug text.
    processLine(canvas, "network: " + this.mController.getNetworkName(), true);
    processLine(canvas, "crid: " + crid);

    // The parent size comes from onMeasure, so it shows 0x0 until a parent has measured this view.
    processLine(canvas, "Actual size (WxH): " + Utils.scaleToDip(mParentWidth) + "x" + Utils.scaleToDip(mParentHeight));
    final ResponseBean fullResponse = mController.getCurrentState().getFullResponse();
    processLine(canvas, "Zone size (WxH): " + fullResponse.getWidth() + "x"
        + fullResponse.getHeight());

    final ResponseBean.ResponseData.AdType adType = currentAdData.getAdType();

    // Without an ad type, both type lines are left out of the text.
    if (adType != null) {
      processLine(canvas, "AdType size (WxH): " + adType.getWidth() + "x" + adType.getHeight());
      processLine(canvas, "ormma/mraid/rewards: " + Utils.isOrmma(adType) + "/" + Utils.isMraid(adType) + "/"
          + Utils.isRewards(currentAdData.getDataType()));
    }
    final RequestData requestData = mController.getCurrentState().getRequestData();

    processLine(canvas, "p/z: " + requestData.getPublisher() + "/" + requestData.getZone());
    // Moves the row back to the top. Without it, the next draw would start where this one ended,
    // lower by one step per line, up to seven steps.
    mRowOffset = (int) Utils.scale(20);
  }

  /**
   * This method records a single line of debug text without drawing it.
   */
  private void processLine(Canvas canvas, final String line) {
    processLine(canvas,line, false);
  }

  /**
   * This method records a single line of debug text and draws it on canvas if show is set.
   */
  private void processLine(Canvas canvas, final String line, final boolean show) {
    if (show) {
      canvas.drawText(line, 10, mRowOffset, mPaint);
    }
    // The row advances even for lines that are not drawn.
    mRowOffset += mDeltaRowOffset;
    mDebugText.append(line).append("\n");
  }

  public boolean onTouchEvent(MotionEvent event) {
    // Returning true consumes every touch event that reaches this view.
    return true;
  }

  public String toString() {
    return mDebugText.toString();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The parent is cast to ViewGroup, and its current width and height become this view's size.
    final ViewGroup parent = (ViewGroup) getParent();
    if (parent != null) {
      mParentHeight = parent.getHeight();
      mParentWidth = parent.getWidth();
      setMeasuredDimension(mParentWidth, mParentHeight);
    } else {
      // With no parent yet, normal measuring is used and the stored parent size stays unchanged.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
