/*
 * Hides this linear layout by scrolling its content a full measured width sideways. postOpen
 * animates it back to the origin and postClose moves it out again, both over the configured
 * duration. Each move and each change to the opend flag runs inside a posted runnable on the UI
 * thread.
 */
package com.p.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SlideLeftLinearLayout extends ScrollLinearLayout {
	static final String TAG = SlideLeftLinearLayout.class.getSimpleName();

    private int duration = 600;
    private boolean opend = false;
    
	public SlideLeftLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        //隐藏控件,单位是像素,停靠在视图左边
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so that it runs after measurement, because before layout getMeasuredWidth
                // returns 0 and the view would not be hidden.
                scrollTo(-getMeasuredWidth(), 0);
            }
        });
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}

    public void postOpen() {
    	post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(0, 0, duration);//显示控件
				// The flag changes only when this runnable runs, so isOpend called right after
				// postOpen can still return false.
				opend = true;
			}
		});
    }
    
    public void postClose() {
    	post(new Runnable() {
			@Override
			public void run() {
		        //隐藏控件,单位是像素,停靠在视图左边
				smoothScrollTo(-getMeasuredWidth(), 0, duration);
				opend = false;
			}
		});
    }
    
    public boolean isOpend() {
		return opend;
	}
}
