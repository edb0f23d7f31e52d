package com.rentavik.lib.component.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.rentavik.lib.component.IViewAnimator;

public class BaseViewAnimation implements IViewAnimator {

    private final View mView;

    private final Animation anim;
    
    public BaseViewAnimation(View view) {
        this.mView = view;
        // The animation is built once here and reused on every startAnimation call.
        this.anim = getAnimation(view);
    }
    
    private static Animation getAnimation(View view) {
        // Grows the view to 1.5x its size about its own centre over 500 ms, with no fade.
        Animation animation = new ScaleAnimation(
            1.0f, 1.5f, // Start and end values for the X axis scaling
            1.0f, 1.5f, // Start and end values for the Y axis scaling
            Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
            Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        animation.setDuration(500); 
        return animation;
    }
    
    @Override
    public void startAnimation() {
        mView.startAnimation(anim);
    }

}
