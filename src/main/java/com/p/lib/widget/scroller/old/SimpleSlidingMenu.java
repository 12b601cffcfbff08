/*
 * A side-sliding menu container. The first child is laid out as wide as the menu with a matching
 * negative left margin, so it sits just off the left edge. The view's own horizontal scroll
 * reveals it: scrollX 0 means closed and -menuWidth means open. dispatchTouchEvent turns a mostly
 * horizontal drag into direct scrollTo calls, cancels the children's touch stream, and on release
 * animates open or closed through a Scroller that computeScroll steps each frame. A tap outside
 * the menu while it is open closes it.
 */
package com.p.lib.widget.scroller.old;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 模仿scrollView实现一个SideSlide滑动菜单
 */
public class SimpleSlidingMenu extends FrameLayout {

    static final String TAG =SimpleSlidingMenu.class.getSimpleName();
    private MyScroller mScroller;
    private int duration=500;
    private Interpolator interpolator=new OvershootInterpolator(0.6f);
    private boolean mInTouch=false;
    private int mMenuWidth=0;
    private boolean menuOppend=false;

    //滑动
    private int mTouchSlop;
    /**
     * Finger x from the previous event; each move scrolls by the difference from it.
     */
    private float mLastMotionX;
    private boolean scrolling;
    /**
     * Down point (x, y), compared with each move point until a drag starts.
     */
    private int[] mStartPoint=new int[2];
    private boolean mDragging=false; //是否在拖动
    private boolean mScrollEnable=true;//是否SideSlide手势可用

    /**
     * 开始拖动时的x 若结束触摸时的x 大于 该x 则打开菜单 否则 关闭菜单
     */
    private int lastDownX;
    /**
     * Finger x at release; completeTouch compares it with lastDownX to choose open or close.
     */
    private int lastUpX;

    public SimpleSlidingMenu(Context context) {
        super(context);
        mScroller=new MyScroller(context);
        init(context,null,0);
    }

    public int getMenuWidth() {
        return mMenuWidth;
    }

    public boolean isInTouch() {
        return mInTouch;
    }

    class MyScroller extends Scroller {
        public MyScroller(Context context) {
            super(context, interpolator);
        }
    }

    /**
     * MyScroller hands the interpolator field to Scroller when it is built, so a new scroller is
     * built here; an animation still running on the old one is no longer stepped.
     */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        mScroller = new MyScroller(getContext());
    }

    /**
     * In pixels. The menu child's layout reads it only in onAttachedToWindow, so set it before the
     * view is attached.
     */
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

    public SimpleSlidingMenu(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    public SimpleSlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller=new MyScroller(context);
        init(context,attrs,defStyle);
    }

    //初始化、滑动、视图管理
    @Override
    protected void onAttachedToWindow() {
        // Requires at least one child. The first child becomes the menu and is shifted left by its
        // own width, so it is hidden while scrollX is 0.
        LayoutParams lp= new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT);
        lp.setMargins(-mMenuWidth,0,0,0);
        getChildAt(0).setLayoutParams(lp);
        super.onAttachedToWindow();
    }

    private void init(Context context, AttributeSet attrs, int defStyle){
        // Reads a "menuwidth" attribute with no namespace. A value like "200dp" loses its unit and
        // becomes 300 px at density 1.5.
        String menuWidth=attrs!=null?attrs.getAttributeValue(null, "menuwidth"):null;
        if (menuWidth!=null){
            mMenuWidth= dip2px(Float.valueOf(menuWidth
                    .replaceAll("dip", "")
                    .replaceAll("dp","")));
            Log.i(TAG, "mMenuWidth="+mMenuWidth);
        }
        // A fixed pixel count, not scaled by density.
        mTouchSlop = 5;//触发移动事件的最短距离，如果小于这个距离就不触发移动控件
        mGestureDector=new GestureDetector(context, mOnGestureListener);

        setClickable(true);
    }

    GestureDetector mGestureDector;
    GestureDetector.OnGestureListener mOnGestureListener=new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returning true makes dispatchTouchEvent consume the event and send the children a
            // cancel.
            boolean result = false;
            mInTouch=false;
            //点击菜单外区域时关闭已打开的菜单
            if (!isTouchMenuArea(e)){
                if (menuOppend){
                    closeMenu();
                    result=true;
                }
            }
            return result;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A tap outside the menu while it is open closes it and consumes the event; the children
        // that had its down get a cancel instead.
        if (mGestureDector.onTouchEvent(ev)) {
            MotionEvent cancel=MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        if (!mScrollEnable) return super.dispatchTouchEvent(ev);

        //触点的x坐标
        final float x = ev.getX();
        final int scrollX=getScrollX();

        //event action
        int action = ev.getAction();
        switch(action){
            case MotionEvent.ACTION_DOWN:
                // A new finger down stops a running open or close animation, so the drag continues
                // from the current scroll position.
                if (scrolling){
                    mScroller.abortAnimation();
                    mScroller.forceFinished(true);
                    scrolling = false;
                }
                mInTouch=true;
                mLastMotionX=x;
                mStartPoint[0]= (int) ev.getX();
                mStartPoint[1]= (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The new scroll is the current one minus the finger's movement. With scrollX 0,
                // last x 100 and x 130, deltaX is -30, so the content moves right and 30 px of
                // menu show.
                float deltaX = scrollX - x + mLastMotionX;
                mLastMotionX = x;
                if (!mDragging){
                    int distance=calculateDistance(mStartPoint,new int[]{ (int) ev.getX(), (int) ev.getY()});
                    float gradient=calculateGradient(mStartPoint,new int[]{ (int) ev.getX(), (int) ev.getY()});
                    // A drag needs 5 px of travel at a flat angle. dx 30 and dy 4 give 7.5 and
                    // pass. A purely horizontal move divides by zero, giving infinity, which also
                    // passes.
                    if (distance>= mTouchSlop&&  (Math.abs(gradient))>5
                    ){
                        mDragging=true;
                        //开始拖动时向子视图发送取消事件
                        MotionEvent cancel=MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();

                        // The drag's start x, used later to judge the release direction.
                        lastDownX = (int) x;
                    }
                }
                if (mDragging){
                    scrollTo((int) deltaX, 0);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastUpX = (int) x;
                completeTouch();
                break;
        }

        // While dragging, events outside the menu strip are consumed here; otherwise the children
        // receive them.
        return  ((!mDragging || this.isTouchMenuArea(ev)) ? super.dispatchTouchEvent(ev) :
                true);
    }

    /**
     * A drag that ends right of its start opens the menu, and any other drag closes it. A touch
     * that never became a drag changes nothing.
     */
    private void completeTouch(){
        mInTouch=false;
        if (mDragging){

            mDragging=false;

            if (lastUpX > lastDownX) {
                openMenu();
            } else {
                closeMenu();
            }
        }
    }

    private void closeMenu(){
        smoothScrollBy(-getScrollX());
    }

    private void openMenu(){
        // Distance to -mMenuWidth: with width 300 and scrollX -120, dx is -180.
        smoothScrollBy(-getScrollX()-mMenuWidth);
    }

    @Override
    public void computeScroll() {
        // postInvalidate keeps the stepping going until the scroller ends. Only then is the opened
        // flag updated, and only if scrollX is exactly 0 or -mMenuWidth.
        if(mScroller.computeScrollOffset()){//滚动结束时 computeScrollOffset返回false
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }else{
            if (getScrollX()==0){
                Log.i(TAG,"菜单关闭");
                menuOppend=false;
            }
            if (getScrollX()==-mMenuWidth){
                Log.i(TAG,"菜单打开");
                menuOppend=true;
            }
        }
    }

    public boolean isOpened(){
        return menuOppend;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return Math.max(0, super.computeVerticalScrollOffset());
    }

    //滑动距离 单位 px
    public final void smoothScrollBy(int dx) {
        scrolling = true;
        // Starts from the current scrollX and uses the configured duration; invalidate leads to
        // computeScroll, which produces the frames.
        mScroller.startScroll(getScrollX(), 0, dx, 0, duration);
        invalidate();
    }

    public final void smoothScrollTo(int x) {
        this.smoothScrollBy((x - getScrollX()));
    }

    private int calculateDistance(int[] p1,int[] p2){
        int x_dist=p1[0]-p2[0];int y_dist=p1[1]-p2[1];
        return (int) Math.sqrt(x_dist*x_dist+y_dist*y_dist);
    }

    private float calculateGradient(int[] p1,int[] p2){
        int x_dist=p1[0]-p2[0]; int y_dist=p1[1]-p2[1];
        // Horizontal travel over vertical travel; a larger magnitude means a flatter movement.
        return (x_dist/(float)y_dist);
    }

    private boolean isTouchMenuArea(MotionEvent ev) {
        //触点的x坐标
        final float x = ev.getX();
        // The touch x in view coordinates is compared with the strip where the open menu sits,
        // whether or not the menu is open.
        if (x<mMenuWidth){
            return true;
        } else {
            return false;
        }
    }

    public void closeMenu(int delay) {
        // The Handler binds to the calling thread's Looper, so call this from a thread that has
        // one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeMenu();
            }
        }, delay);
    }

    public boolean isMenuOppend() {
        // Reads the live scroll position, whereas isOpened reflects the last finished animation.
        return getScrollX()==-mMenuWidth;
    }

    public void toggleMenu() {
        if (isMenuOppend()==true){
            closeMenu();
        } else {
            openMenu();
        }
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }

}
