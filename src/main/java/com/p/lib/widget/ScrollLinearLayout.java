package com.p.lib.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose content can be scrolled smoothly to a position. A new scroll cancels the
 * one running.
 */
public class ScrollLinearLayout extends LinearLayout {
	private AnimatorSet animatorSet;

	public ScrollLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Scrolls the content to (x, y) over durationMs.
	 */
	public void smoothScrollTo(int x, int y, int durationMs) {
		if (animatorSet != null) {
			animatorSet.cancel();
		}
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(ObjectAnimator.ofInt(this, "scrollX", x), ObjectAnimator.ofInt(this, "scrollY", y));
		animatorSet.setDuration(durationMs);
		animatorSet.start();
	}
}
