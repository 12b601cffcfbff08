/*
 * Scrolls this ScrollView to a target with ObjectAnimators on scrollX and scrollY that share one
 * interpolator, and reports each animation phase to an optional SimpleAnimatorListener. It keeps a
 * scrolling flag and the last started set so that callers can query or cancel the scroll. Below
 * Honeycomb both smoothScrollTo overloads fall back to the stock ScrollView scroll, which ignores
 * duration and listener and leaves the flag untouched.
 */
package com.p.lib.widget.scroller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ScrollView;

public class AnimationScrollView extends ScrollView {
	/**
	 * The default overshoot interpolator runs slightly past the target before settling back;
	 * setInterpolator affects only sets started afterwards.
	 */
	private Interpolator interpolator = new OvershootInterpolator(0.6f);
	private boolean scrolling = false;
	private AnimatorSet lastanimatorSet;
	
	public AnimationScrollView(Context context) {
		super(context);
	}
	
	public AnimationScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AnimationScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void smoothScrollTo_HONEYCOMB(int x, int y, int duration, final SimpleAnimatorListener animatorListener) {
		// Each animator starts from the current scroll value, so the set moves from wherever the
		// view is now; an earlier set is not cancelled here, and only the newest is kept for
		// stopScroll.
		AnimatorSet as = new AnimatorSet();
		as.setInterpolator(interpolator);
		as.playTogether(
				ObjectAnimator.ofInt(this, "scrollY", y).setDuration(duration),
				ObjectAnimator.ofInt(this, "scrollX", x).setDuration(duration));
		as.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				if (animatorListener != null) {
					animatorListener.onAnimationStart(animation);
				}
				scrolling = true;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				if (animatorListener != null) {
					animatorListener.onAnimationRepeat(animation);
				}
				scrolling = true;
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animatorListener != null) {
					animatorListener.onAnimationEnd(animation);
				}
				scrolling = false;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				if (animatorListener != null) {
					animatorListener.onAnimationCancel(animation);
				}
				scrolling = false;
			}
		});
		as.start();
		lastanimatorSet = as;
		// Set right after start so that isScrolling is already true before onAnimationStart is
		// delivered.
		this.scrolling = true;
	}
	
	public boolean isScrolling() {
		return scrolling;
	}
	
	public void stopScroll() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			stopScroll_HONEYCOMB();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void stopScroll_HONEYCOMB() {
		// Cancelling makes the set report cancel and then end through the listener, and both
		// callbacks clear the scrolling flag.
		if (lastanimatorSet != null) {
			lastanimatorSet.cancel();
		}
	}
	
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}
	
	public void smoothScrollTo(int x, int y, int duration) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			smoothScrollTo(x, y);
		} else {
			smoothScrollTo_HONEYCOMB(x, y, duration, null);
		}
	}
	
	public void smoothScrollTo(int x, int y, int duration, final SimpleAnimatorListener animatorListener) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			smoothScrollTo(x, y);
		} else {
			smoothScrollTo_HONEYCOMB(x, y, duration, animatorListener);
		}
	}
	
	/**
	 * Being an inner, non-static class, an instance needs an enclosing view, as in view.new
	 * SimpleAnimatorListener(); subclasses override only the phases they need.
	 */
	public class SimpleAnimatorListener {
		public void onAnimationStart(Animator animation) {}
		public void onAnimationRepeat(Animator animation) {}
		public void onAnimationEnd(Animator animation) {}
		public void onAnimationCancel(Animator animation) {}
	}
}
