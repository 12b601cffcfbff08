package com.p.lib.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils {
	/**
	 * Makes the view visible and fades it in over durationMs; listener may be null.
	 */
	public static void fadeIn(View view, int durationMs, Animation.AnimationListener listener) {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(durationMs);
		animation.setAnimationListener(listener);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}
}
