package com.talleza.lib.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Class to control GUI features/events
 */
public class Effect {
	
	/**
	 * ImageView fade in effect
	 * 
	 * @param imageView ImageView to apply effect
	 */
	public static void show(ImageView imageView) {
	    Animation fadeInAnimation = AnimationUtils.loadAnimation(imageView.getContext(), android.R.anim.fade_in);
	    imageView.startAnimation(fadeInAnimation);
	}
	
	/**
	 * View appear effect
	 * 
	 * @param v View to apply effect
	 * @param duration Animation duration
	 */
	public static void appear(View v, int duration){
		// Views already visible are left alone, so repeated calls do not restart the fade.
		if (v.getVisibility() != View.VISIBLE){
			// Visibility is set right after the alpha animation starts, so the view is shown while
			// fading in from 0.
			ObjectAnimator.ofFloat(v, "alpha", 0, 1).setDuration(duration).start();
	        v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * View disappear effect
	 * 
	 * @param v View to apply effect
	 * @param duration Animation duration
	 */
	public static void disappear(View v, int duration){
		// Only currently visible views are hidden. An INVISIBLE view stays INVISIBLE.
		if (v.getVisibility() == View.VISIBLE){
			Animation fadeOutAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_out);
	        fadeOutAnimation.setDuration(duration);
			v.startAnimation(fadeOutAnimation);
	        v.setVisibility(View.GONE);
		}
	}
}
