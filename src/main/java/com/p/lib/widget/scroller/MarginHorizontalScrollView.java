/*
 * Turns a horizontal scroll view into a sliding-menu container whose menu sits on the left or,
 * when menuAtRight is set, on the right. Padding of menuWidth on one side of the first child adds
 * that many pixels of scroll range, so scrollX 0 and scrollX menuWidth are the two rest positions,
 * with open and closed swapped between the two sides. Touches first pass through a GestureDetector
 * that records drag direction and taps, and on release completeTouch snaps to one rest position
 * via openMenu or closeMenu. updateMenuWidth runs after the width or side changes and expects
 * child 0 to be a FrameLayout holding another FrameLayout.
 */
package com.p.lib.widget.scroller;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MarginHorizontalScrollView extends EnhancedHorizontalScrollView {
    /**
     * Horizontal distance of the latest onScroll step; a negative value means the finger last
     * moved right, which completeTouch uses to pick the snap target.
     */
    private float lastDistanceX;
    static final String TAG = MarginHorizontalScrollView.class.getSimpleName();
    /**
     * Set by openMenu and closeMenu, cleared when a new touch stops a running animation.
     */
    private boolean scrolling;
    private int duration = 400;

    GestureDetector mGestureDector;

    private boolean mInTouch = false;
    /**
     * Menu width in pixels and also the whole extra scroll range; init replaces the default from
     * the menuwidth attribute.
     */
    private int menuWidth = 120;
    /**
     * Cached open state, changed only when computeScroll sees scrollX at exactly 0 or menuWidth,
     * so it keeps its old value mid-animation; isMenuOppend reads scrollX directly instead.
     */
    private boolean menuOppend = false;
    private boolean menuAtRight = false;

    private boolean mDragging = false;

    private boolean mScrollEnable = true;

    GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean result = false;
            mInTouch = false;
            // A tap outside the open menu closes it and consumes the event, so onTouchEvent skips
            // the scroll view's own handling.
            if (menuOppend == true && !isTouchMenuArea(e)) {
                closeMenu();
                result = true;
            }
            return result;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            mInTouch = true;
            // Touching during a snap animation halts it so the finger takes over from the current
            // position.
            if (scrolling) {
                stop();
                scrolling = false;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Only the last step is kept, so a drag that reverses at the end snaps by its final
            // direction.
            lastDistanceX = distanceX;
            mDragging = true;
            mInTouch = true;
            return false;
        }
    };

    private View menuLayout;

    public void setMenuAtRight(boolean menuAtRight) {
        this.menuAtRight = menuAtRight;
        // Switching sides needs a new layout pass because the padded side and the starting scroll
        // position both differ.
        updateMenuWidth();
    }

    /**
     * View that receives touches in the menu area while the menu is open; if null, those touches
     * are not forwarded.
     */
    public void setMenuLayout(View menuLayout) {
        this.menuLayout = menuLayout;
    }

    public int getMenuWidth() {
        return menuWidth;
    }

    public boolean isInTouch() {
        return mInTouch;
    }

    public void setMenuWidth(int mMenuWidth) {
        this.menuWidth = mMenuWidth;
        updateMenuWidth();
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



    public MarginHorizontalScrollView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MarginHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarginHorizontalScrollView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Attributes are read without a namespace; menuwidth takes a number with an optional dp or
        // dip suffix, so "120dp" becomes 120 before dip2px. A non-numeric value makes
        // Float.valueOf throw NumberFormatException from the constructor.
        String menuWidth = attrs != null ? attrs.getAttributeValue(null, "menuwidth") : null;
        String right = attrs != null ? attrs.getAttributeValue(null, "right") : null;
        if (menuWidth != null) {
            this.menuWidth = dip2px(Float.valueOf(menuWidth.replaceAll("dip",
                    "").replaceAll("dp", "")));
        }
        if (right != null) {
            // Only the exact string true selects a right-side menu; anything else keeps the left
            // default.
            if ("true".equals(right)) {
                menuAtRight = true;
            }

        }
        mGestureDector = new GestureDetector(context, mOnGestureListener);
        this.setClickable(true);
        updateMenuWidth();


    }

    public void updateMenuWidth() {

        // Posted so it runs after measurement, when getMeasuredWidth is no longer 0 and the
        // children exist.
        post(new Runnable() {

            @Override
            public void run() {
                FrameLayout fl_top_layer = (FrameLayout) MarginHorizontalScrollView.this.getChildAt(0);
                FrameLayout fl_top_layer_inner = (FrameLayout) fl_top_layer.getChildAt(0);
                fl_top_layer.setPadding(0, 0, 0, 0);
                // Padding on the menu side widens the scrollable content by menuWidth beyond the
                // viewport.
                if(menuAtRight){
                    fl_top_layer.setPadding(0, 0, menuWidth, 0);
                }else{
                    fl_top_layer.setPadding(menuWidth, 0, 0, 0);
                }

                ViewGroup.LayoutParams vlp = fl_top_layer.getLayoutParams();
                // Both layers take the scroll view's own width, so the content exactly fills the
                // viewport and only the padding lies off to one side.
                vlp.width = MarginHorizontalScrollView.this.getMeasuredWidth();
                vlp.height = FrameLayout.LayoutParams.FILL_PARENT;

                fl_top_layer.setLayoutParams(vlp);

                vlp = fl_top_layer_inner.getLayoutParams();
                vlp.width = MarginHorizontalScrollView.this.getMeasuredWidth();
                vlp.height = FrameLayout.LayoutParams.FILL_PARENT;
                fl_top_layer_inner.setLayoutParams(vlp);

                // A left menu is closed at scrollX menuWidth, and the second post waits for the
                // new layout params to apply before scrolling; a right menu is already closed at
                // scrollX 0.
                if(!menuAtRight){
                    MarginHorizontalScrollView.this.post(new Runnable() {

                        @Override
                        public void run() {
                            MarginHorizontalScrollView.this.scrollTo(menuWidth, 0);
                        }
                    });
                }



            }
        });
    }

    public void setContentView(View contentView) {
        if (contentView != null) {
            FrameLayout fl_top_layer = (FrameLayout) this.getChildAt(0);
            FrameLayout fl_top_layer_inner = (FrameLayout) fl_top_layer.getChildAt(0);
            // Replaces whatever the inner layer held; a null view leaves it untouched.
            fl_top_layer_inner.removeAllViews();
            fl_top_layer_inner.addView(contentView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        try {
            // When the detector consumes the event, or scrolling is disabled, the scroll view
            // never sees it, so no dragging happens, yet true is still returned.
            if (mGestureDector.onTouchEvent(ev) || !mScrollEnable) {
                return result;
            }
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    completeTouch();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Exceptions are only printed, and the event still goes on to the scroll view below.
            e.printStackTrace();
        }


        try {
            result = super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in the scroll view's own handling reports the event as unhandled.
            result = false;
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        try {
            // While open, touches are split by x: those over the menu go to menuLayout and the
            // rest go straight to onTouchEvent, bypassing the content's children so a tap there
            // can close the menu. For a right menu of width 120 in a 480 pixel view, x above 360
            // is the menu area.
            if (isMenuOppend()) {
                if (menuAtRight) {
                    if (ev.getX() > getMeasuredWidth() - menuWidth) {
                        if (menuLayout != null)
                            menuLayout.dispatchTouchEvent(ev);
                    } else {
                        onTouchEvent(ev);
                    }
                    return result;
                } else {
                    if (ev.getX() > menuWidth) {
                        onTouchEvent(ev);
                        return result;
                    } else {
                        // touch inside the left menu also continues to the normal dispatch below
                        if (menuLayout != null)
                            menuLayout.dispatchTouchEvent(ev);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the menu is not fully open, for left-menu touches inside the menu, or after
        // an exception.
        result = super.dispatchTouchEvent(ev);
        return result;
    }

    private void completeTouch() {
        mInTouch = false;
        // Only drags snap here; plain taps are handled in onSingleTapUp.
        if (mDragging) {
            mDragging = false;
            if (menuAtRight) {
                // Closes when the last move was rightward and scrollX is more than 10 px short of
                // menuWidth, e.g. width 120 and scrollX 100 gives 20 and closes; otherwise it
                // opens.
                if (lastDistanceX < 0 && menuWidth - getScrollX() > 10) {
                    closeMenu();
                } else {
                    openMenu();
                }

            } else {
                // Opens when the last move was rightward and the content has left the closed
                // position by more than 10 px, e.g. width 120 and scrollX 105 gives 15 and opens,
                // while scrollX 115 gives 5 and closes.
                if (lastDistanceX < 0 && menuWidth - getScrollX() > 10) {
                    openMenu();
                } else {
                    closeMenu();
                }

            }

        }
    }

    public void closeMenu() {
        scrolling = true;
        if (menuAtRight)
            smoothScrollTo(0, 0, duration);
        else
            smoothScrollTo(menuWidth, 0, duration);
    }

    public void openMenu() {
        scrolling = true;
        if (menuAtRight)
            smoothScrollTo(menuWidth, 0, duration);
        else
            smoothScrollTo(0, 0, duration);
    }

    /**
     * Jumps without setting scrolling; menuOppend follows once computeScroll sees the new scrollX.
     */
    public void openMenuNoAnimation() {
        if (menuAtRight)
            scrollTo(menuWidth, 0);
        else
            scrollTo(0, 0);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // For a right menu scrollX 0 means closed; for a left menu it means open.
        if (menuAtRight) {
            if (getScrollX() == 0) {
                menuOppend = false;
            }
            if (getScrollX() == menuWidth) {
                menuOppend = true;
            }
        } else {
            if (getScrollX() == 0) {
                menuOppend = true;
            }
            if (getScrollX() == menuWidth) {
                menuOppend = false;
            }
        }

    }

    public boolean isOpened() {
        return menuOppend;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        // Never reports a negative offset.
        return Math.max(0, super.computeVerticalScrollOffset());
    }

    private boolean isTouchMenuArea(MotionEvent ev) {
        if (menuAtRight) {
            // The menu area is the strip menuWidth pixels wide on the menu's side, in view
            // coordinates.
            return ev.getX() > getMeasuredWidth() - menuWidth;
        }
        return ev.getX() < menuWidth;
    }

    public void closeMenu(int delay) {
        // The Handler binds to the calling thread's looper, so the caller needs one, such as the
        // UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                closeMenu();
            }
        }, delay);

    }

    /**
     * Derived from scrollX rather than the cached flag, so it is false anywhere between the rest
     * positions.
     */
    public boolean isMenuOppend() {
        boolean result = true;
        if (menuAtRight) {
            result = getScrollX() == menuWidth;
        } else {
            result = getScrollX() == 0;
        }
        return result;
    }

    /**
     * Any intermediate position counts as closed, so toggling mid-animation opens.
     */
    public void toggleMenu() {
        if (isMenuOppend()) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    public int dip2px(float dpValue) {
        // Adding 0.5 rounds to nearest: 25 dp at density 1.5 gives 37.5 + 0.5 = 38.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
