package com.rentavik.lib.component.animation;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;

import com.rentavik.lib.component.IViewAnimator;

public class BaseLayoutAnimation implements IViewAnimator {

    private final ViewGroup mGroup;
    
    public BaseLayoutAnimation(ViewGroup viewGroup) {
        this.mGroup = viewGroup;
    }
    
    @Override
    public void startAnimation() {
        // Passing true makes both child animations share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        
        // The views fade from opaque to invisible while growing to 1.5x about their centre, both
        // over 500 ms.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        set.addAnimation(animation);
        
        animation = new ScaleAnimation(
            1.0f, 1.5f, // Start and end values for the X axis scaling
            1.0f, 1.5f, // Start and end values for the Y axis scaling
            Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
            Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        animation.setDuration(500);
        set.addAnimation(animation);
        
        // A delay of 0 starts every child at the same moment instead of staggering them.
        LayoutAnimationController controller = new LayoutAnimationController(
            set, 0.0f);
        
        // Only installs the controller; the animation runs the next time the group lays out its
        // children.
        mGroup.setLayoutAnimation(controller);
    }

}
