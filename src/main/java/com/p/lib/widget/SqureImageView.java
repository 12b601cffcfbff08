/*
 * Makes this ImageView square after layout, using its measured width as the side length. The check
 * runs on every global layout pass because the listener is never removed.
 */
package com.p.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 正方形的ImageView
 * @see #getMeasuredWidth()
 * @see #getMeasuredHeight()
 */
public class SqureImageView extends ImageView {

	public SqureImageView(Context context) {
		super(context);
		
		init();
	}
	
	public SqureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public SqureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Example: measured 200x150 gives params of 200x200, and setLayoutParams requests
				// another layout, after which the sizes match and nothing changes.
				if (getMeasuredWidth() != getMeasuredHeight()) {
	    	        ViewGroup.LayoutParams lp = getLayoutParams();
	    	        lp.width = getMeasuredWidth();
	    	        lp.height = getMeasuredWidth();
	    	        setLayoutParams(lp);
				}
			}
		});
	}

}
