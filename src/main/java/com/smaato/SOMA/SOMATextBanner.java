/*
 * Draws a banner by itself: a text view whose text is kept in its own field and painted by onDraw.
 * The text is centred in the area left of a 41-pixel icon strip and shrunk until it fits. Two 320
 * by 50 background bitmaps, one plain and one with a focus ring, are rendered once at construction
 * and again whenever setbgColor changes the colour. onFocusChanged swaps between them. Each bitmap
 * is made of a base fill, a gradient over the top half, a solid lower half and the icon drawn at
 * the right edge.
 */
package com.smaato.SOMA;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class SOMATextBanner extends TextView {

    public SOMATextBanner(Context context) {
        super(context);
        initBanner();
    }

    public SOMATextBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBanner();
    }

    public SOMATextBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBanner();
    }

    /**
     * Field initializers such as backgroundColor have already run when a constructor calls this,
     * so the first backgrounds use gray.
     */
    private void initBanner() {
        defaultBackground = null;
        focusedBackground = null;
        this.createBgDrawables();
        setFocusable(true);
    }

	private void createBgDrawables() {
		// The bitmap size is fixed and does not depend on the measured size of the view.
		int w = 320;
		int h = 50;
		final Rect r = new Rect(0, 0, w, h);
		defaultBackground = generateBackgroundDrawable(r, GRADIENT_BACKGROUND_COLOR, backgroundColor, false);
		focusedBackground = generateBackgroundDrawable(r, GRADIENT_BACKGROUND_COLOR, backgroundColor, true);
		setBackgroundDrawable(defaultBackground);
	}
	
	private int backgroundColor = Color.GRAY;
	private String mText;
	
	/**
	 * Rebuilds both drawables and sets the unfocused one, even if the view currently has focus.
	 */
	public void setbgColor(int color) {
		backgroundColor = color;
		createBgDrawables();
	}
	
	/**
	 * Only stores the string. The text held by TextView itself is not changed, and onDraw paints
	 * this string instead.
	 */
	public void setText(String text) {
		mText = text;		
	}
	
	/**
	 * Returns the stored string, which is null before any setText(String) call.
	 */
	@Override
	public String getText() {
		return mText;
	}
	
	private int textColor = Color.BLACK;
	
	/**
	 * Used only by the paint in onDraw. The text colour held by TextView is not changed.
	 */
	@Override
	public void setTextColor(int color) {
		textColor = color;
	}
	
	public int getTextColor() {
		return textColor;
	}
	
	private static final Typeface AD_FONT = Typeface.create(Typeface.SANS_SERIF,
			Typeface.BOLD);
	
	private static final int GRADIENT_BACKGROUND_COLOR = Color.WHITE;
    public static final int DEFAULT_BACKGROUND_COLOR = Color.BLACK;
    private static final double GRADIENT_STOP = 0.5;
    private Drawable defaultBackground, focusedBackground;

    /**
     * Alpha of the gradient's top colour on the 0 to 255 scale, so about half opaque.
     */
    private static final int GRADIENT_TOP_ALPHA = 127;
    @Override 
    protected void onDraw(Canvas c) {
    	super.onDraw(c);
    	try {
    	final String t = this.mText;
    	if (t != null && t.length() > 0) {
	    	final int height = getMeasuredHeight();
	    	// Leaves room for the icon strip that generateBackgroundDrawable draws in the
	    	// rightmost 41 pixels.
	    	int width = getMeasuredWidth() - 41;
	    	final Paint paint = new Paint();
	    	paint.setAntiAlias(true);
	    	paint.setColor(this.textColor);
	    	paint.setTypeface(AD_FONT);
	    	paint.setTextSize(22.0f);
	    				
			float sizeX = paint.measureText(t);
			
			// shrink the text until it fits left of the icon
			while (sizeX > width && paint.getTextSize() > 0.5f) 
			{
				// Steps of 0.5. For example, a text 300 pixels wide at size 22 in a 279-pixel area
				// shrinks until measureText returns at most 279. The 0.5 floor stops the loop for
				// text that never fits.
				float newsize = paint.getTextSize();
				newsize -= 0.5f;
				paint.setTextSize(newsize);
				sizeX = paint.measureText(t);
			}
	
			paint.setTextAlign(Paint.Align.CENTER);
	
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Integer halving, so a width of 279 gives 139. With CENTER alignment this x is the
			// middle of the text.
			float px = width / 2;
			// ascent is negative, so this moves the baseline down by half the text height. With
			// height 50, ascent -20 and descent 5, py = 25 + 7.5 = 32.5.
			float py = (height / 2) - (fm.ascent + fm.descent) / 2;
			
			c.drawText(t, px, py, paint);
    	}
    	} catch (Exception e) {
    		// A drawing failure is logged, and the frame is drawn without text instead of the
    		// exception propagating.
    		Log.w("SOMA", "Can't draw the new text banner." , e);
    	}
    }

    /**
     * Here backgroundColor is the base fill and color is the banner colour.
     * generateBackgroundDrawable passes white as the first and the view's chosen colour as the
     * second.
     */
    private static void drawBackground(final Canvas c, final Rect r, int backgroundColor, int color) {
        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        c.drawRect(r, paint);

        // gradient applied to top half, solid color applied to bottom half
        int topColor = Color.argb(GRADIENT_TOP_ALPHA, Color.red(color), Color
                .green(color), Color.blue(color));
        final int[] gradientColors = new int[] { topColor, color };
        final GradientDrawable shine = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        // The vertical middle of the rect, e.g. 25 for a 50-pixel rect at top 0. Below it, the
        // lower half is filled with the solid colour.
        final int stop = (int) (r.height() * GRADIENT_STOP) + r.top;
        shine.setBounds(r.left, r.top, r.right, stop);
        shine.draw(c);

        final Rect shadowRect = new Rect(r.left, stop, r.right, r.bottom);
        Paint shadowPaint = new Paint();
        shadowPaint.setColor(color);
        c.drawRect(shadowRect, shadowPaint);
    }

    /**
     * Draws into a new ARGB bitmap the size of r, so r must start at 0,0, as it does when
     * createBgDrawables passes it.
     */
    private Drawable generateBackgroundDrawable(Rect r, int backgroundColor, int color,
            boolean addFocusRing) {
        Bitmap bitmap = Bitmap.createBitmap(r.width(), r.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawBackground(canvas, r, backgroundColor, color);
        // The icon strip is the rightmost 41 pixels, the same width onDraw subtracts.
        final Rect icon = new Rect(r.right - 41, r.top, r.right, r.bottom);
        drawIcon(canvas, icon);

        // The ring is stroked on top of the finished background along the bitmap's edge, with
        // 4-pixel rounded corners.
        if (addFocusRing) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xffee7f27);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setPathEffect(new CornerPathEffect(4));
            Path path = new Path();
            path.addRoundRect(new RectF(r), 4, 4, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }

        return new BitmapDrawable(bitmap);
    }

    /**
     * Fills r with a fixed colour, then strokes a circle and two arcs in white, all placed
     * relative to r. For the strip from x 279 to 320 with height 50, the circle centre is at about
     * 296.2, 31.
     */
    private static void drawIcon(Canvas c, Rect r) {
        Paint bg = new Paint();
        int bgc = 0xff003366;
        bg.setColor(bgc);
        c.drawRect(r, bg);

        final Paint o = new Paint();
        o.setColor(0xffffffff);
        o.setAntiAlias(true);
        o.setStyle(Paint.Style.STROKE);
        o.setStrokeWidth(4);

        float sl = (float) (r.left + (r.width() * .42));
        float st = (float) (r.top + (r.height() * .62));
        c.drawCircle(sl, st, 10, o);
        RectF a = new RectF(r.left, r.top + 7, r.right, r.bottom + 12);
        c.drawArc(a, (float) 280, (float) 50, false, o);
        RectF b = new RectF(r.left-5, r.top + 12, r.right-4, r.bottom + 16);
        c.drawArc(b, (float) 290, (float) 33, false, o);
    }

    /**
     * Swaps the prebuilt bitmaps, so a focus change needs no new background rendering.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            setBackgroundDrawable(focusedBackground);
        } else {
            setBackgroundDrawable(defaultBackground);
        }
    }
}
