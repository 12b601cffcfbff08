/*
 * Runs programmatic scrolls of this HorizontalScrollView as an AnimatorSet on scrollX and scrollY
 * with a replaceable interpolator, and stop can halt the running set. fling is overridden empty,
 * so a swipe does not keep the content moving after the finger lifts. Below Honeycomb,
 * smoothScrollTo with a duration falls back to the stock scroll and ignores that duration.
 */
package com.p.lib.widget.scroller;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;

/**
 * 使用动画作滑动，可以修改滑动的插值器
 */
public class EnhancedHorizontalScrollView extends HorizontalScrollView {
	private AnimatorSet animatorSet;
	private Interpolator interpolator = new DecelerateInterpolator();
	
	public EnhancedHorizontalScrollView(Context context) {
		super(context);
	}
	
	public EnhancedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void smoothScrollTo_HONEYCOMB(int x, int y, int duration) {
		// A set still running is stopped first, so only the newest set moves the view.
		stop();
		animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(interpolator);
		animatorSet.playTogether(ObjectAnimator.ofInt(this, "scrollY", y).setDuration(duration),
								ObjectAnimator.ofInt(this, "scrollX", x).setDuration(duration));
		animatorSet.start();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void stop() {//停止当前的滑动动画
		// Only a set that is still running is stopped; with no set or a finished one this does
		// nothing.
		if (animatorSet != null && animatorSet.isRunning()) {
			animatorSet.cancel();
			animatorSet.end();
		}
	}
	
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}
	
	public void smoothScrollTo(int x, int y, int duration) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			smoothScrollTo(x, y);
		} else {
			smoothScrollTo_HONEYCOMB(x, y, duration);
		}
	}
	
	public View getInnerChild(int index) {
		// The scroll view's single child must be a ViewGroup; index picks among that child's
		// children, and getChildAt returns null when it is out of range.
		return ((ViewGroup)getChildAt(0)).getChildAt(index);
	}
	
	@Override
	public void fling(int velocityY) {
		//do nothing
	}
}
