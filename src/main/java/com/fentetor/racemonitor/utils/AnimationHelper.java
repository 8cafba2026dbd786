/*
 * Builds a new horizontal slide animation on each call, moving a view a full parent width sideways
 * over 350 ms and speeding up as it goes. The in-from-right and out-to-left slides pair for one
 * direction, and in-from-left and out-to-right for the other.
 */
package com.fentetor.racemonitor.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

	/**
	 * Milliseconds, shared by all four animations.
	 */
	private static final int ANIMATION_DURATION = 350;
	

	public static Animation inFromRightAnimation() {
        // True makes the set's interpolator apply to its child, so the AccelerateInterpolator set
        // below governs the translate.
        AnimationSet set = new AnimationSet(true);

        // Values are fractions of the parent's width: X goes from 1.0, one full width to the
        // right, to 0.0, the resting place, while Y stays at 0.
        Animation animation = new TranslateAnimation(
    	        Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
    	        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        set.addAnimation(animation);

        set.setDuration(ANIMATION_DURATION);
        set.setInterpolator(new AccelerateInterpolator());
        return set;
	}
	
	public static Animation outToLeftAnimation() {
        AnimationSet set = new AnimationSet(true);

        // Ends at -1.0, one full width to the left of the resting place.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        set.addAnimation(animation);

        set.setDuration(ANIMATION_DURATION);
        set.setInterpolator(new AccelerateInterpolator());
        return set;
	}

	public static Animation inFromLeftAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new TranslateAnimation(
    	        Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
    	        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        set.addAnimation(animation);

        set.setDuration(ANIMATION_DURATION);
        set.setInterpolator(new AccelerateInterpolator());
        return set;
	}

	public static Animation outToRightAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new TranslateAnimation(
    	        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
    	        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        set.addAnimation(animation);

        set.setDuration(ANIMATION_DURATION);
        set.setInterpolator(new AccelerateInterpolator());
        return set;
	}

}
