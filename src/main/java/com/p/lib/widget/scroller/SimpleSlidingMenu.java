/*
 * Implements a left-side sliding menu on a horizontal scroll view whose inner container holds the
 * menu as child 0 and the content as child 1. The menu is open at scrollX 0 and closed at scrollX
 * mMenuWidth. A GestureDetector records drag direction, stops running animations and closes the
 * menu on taps outside it, and on release completeTouch snaps to open or closed. The view starts
 * invisible and is sized, scrolled closed and faded in once, after its first layout pass.
 */
package com.p.lib.widget.scroller;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.p.lib.util.AnimationUtils;

public class SimpleSlidingMenu extends EnhancedHorizontalScrollView {
    private float lastDistanceX;
    static final String TAG = SimpleSlidingMenu.class.getSimpleName();
    private boolean scrolling;
    private int duration = 500;

    GestureDetector mGestureDector;

    private boolean mInTouch = false;
    /**
     * Menu width in pixels; setMenuWidth changes only this field, while the menu child's width is
     * set once by init's posted runnable, so later changes move only the snap and hit-test
     * positions.
     */
    private int mMenuWidth = 120;
    private boolean menuOppend = false;

    private boolean mDragging = false;

    private boolean mScrollEnable = true;

    GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean result = false;
            mInTouch = false;
            // Uses the flag cached by computeScroll; a tap outside the open menu closes it and is
            // consumed.
            if (menuOppend == true && !isTouchMenuArea(e)) {
                closeMenu();
                result = true;
            }
            return result;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            mInTouch = true;
            if (scrolling) {
                stop();
                scrolling = false;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            lastDistanceX = distanceX;
            mDragging = true;
            mInTouch = true;
            return false;
        }
    };

    public int getMenuWidth() {
        return mMenuWidth;
    }

    public boolean isInTouch() {
        return mInTouch;
    }

    public void setMenuWidth(int mMenuWidth) {
        this.mMenuWidth = mMenuWidth;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isScrollEnable() {
        return mScrollEnable;
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.mScrollEnable = scrollEnable;
    }



    public SimpleSlidingMenu(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SimpleSlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleSlidingMenu(Context context, AttributeSet attrs,
                                             int defStyle) {
        super(context, attrs);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        String menuWidth = attrs != null ? attrs.getAttributeValue(null, "menuwidth") : null;
        if (menuWidth != null) {
            // Accepts values like "80dp" or "80dip"; non-numeric input makes Float.valueOf throw
            // NumberFormatException.
            this.mMenuWidth = dip2px(Float.valueOf(menuWidth.replaceAll("dip",
                    "").replaceAll("dp", "")));
            Log.i(TAG, "mMenuWidth=" + mMenuWidth);
        }
        mGestureDector = new GestureDetector(context, mOnGestureListener);
        this.setClickable(true);
        // Kept invisible until the posted runnable has scrolled to the closed position, since
        // scrollX starts at 0, which shows the menu open.
        setVisibility(INVISIBLE);
        post(new Runnable() {

            @Override
            public void run() {
                getInnerChild(0).setLayoutParams(
                        new LinearLayout.LayoutParams(mMenuWidth,
                                LinearLayout.LayoutParams.FILL_PARENT));
                // The content gets the full screen width from display metrics rather than this
                // view's width, so the scrollable width is mMenuWidth plus the screen width.
                getInnerChild(1).setLayoutParams(
                        new LinearLayout.LayoutParams(getResources()
                                .getDisplayMetrics().widthPixels,
                                LinearLayout.LayoutParams.FILL_PARENT));
                SimpleSlidingMenu.this.scrollTo(mMenuWidth, 0);
                AnimationUtils.fadeIn(SimpleSlidingMenu.this, 400, null);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();


    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        // Events consumed by the detector, and all events while scrolling is disabled, skip both
        // completeTouch and the scroll view's handling yet still return true.
        if (!mGestureDector.onTouchEvent(ev) && mScrollEnable) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    completeTouch();
                    break;
                default:
                    break;
            }
            result = super.onTouchEvent(ev);
        }

        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        // While open, touches right of the menu bypass the children and go straight to
        // onTouchEvent, so the content cannot be clicked and a tap there closes the menu.
        if (isMenuOppend() && ev.getX() > mMenuWidth) {
            onTouchEvent(ev);
            result = true;
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    private void completeTouch() {
        mInTouch = false;
        if (mDragging) {
            mDragging = false;
            // Opens when the last drag step moved right and the content is more than 10 px from
            // closed, e.g. width 120 and scrollX 105 gives 15 and opens; otherwise it closes.
            if (lastDistanceX < 0 && mMenuWidth - getScrollX() > 10) {
                openMenu();
            } else {
                closeMenu();
            }

        }
    }

    public void closeMenu() {
        scrolling = true;
        smoothScrollTo(mMenuWidth, 0, duration);
    }

    private void openMenu() {
        scrolling = true;
        smoothScrollTo(0, 0, duration);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The flag changes only at the exact end positions and keeps its value in between.
        if (getScrollX() == 0) {
            menuOppend = true;
        }
        if (getScrollX() == mMenuWidth) {
            menuOppend = false;
        }
    }

    public boolean isOpened() {
        return menuOppend;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return Math.max(0, super.computeVerticalScrollOffset());
    }

    private boolean isTouchMenuArea(MotionEvent ev) {
        return ev.getX() < mMenuWidth;
    }
    public void closeMenu(int delay){
        // The Handler binds to the calling thread's looper, so the caller needs one.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                closeMenu();
            }
        }, delay);

    }
    public boolean isMenuOppend(){
        // Any position other than 0 counts as closed, so toggling mid-animation opens.
        return getScrollX() == 0;
    }
    public void toggleMenu(){
        if(isMenuOppend()){
            closeMenu();
        }else{
            openMenu();
        }
    }
    public int dip2px(float dpValue) {
        // Adding 0.5 rounds to nearest: 25 dp at density 1.5 gives 37.5 + 0.5 = 38.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
