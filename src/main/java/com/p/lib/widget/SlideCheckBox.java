/*
 * A three-position slide switch: it inflates a track view (sll_slider) that holds a square thumb
 * (v_slider_box), and moves the thumb to the left, middle or right stop. A tap ends in
 * onTouchEvent, which picks a stop from the tap's x position, calls check and then notifies the
 * listener. check stores the new state at once but posts the smoothScrollTo call, so the scroll
 * runs only after the views have been measured. The bindLeft, bindCenter and bindRight helpers
 * also call check, but they never notify the listener.
 */
package com.p.lib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.p.lib.R;

/**
 *         自定义的三态滑动按钮，点击所在的区段后滑块滑动到左、中、右三个位置之一
 */
public class SlideCheckBox extends LinearLayout {
    static final String TAG = SlideCheckBox.class.getSimpleName();
    private ScrollLinearLayout sll_slider;
    private View v_slider_box;
    private int margin = 0;
    final int duration = 400;
    private OnCheckedChangeListener onCheckedChangeListener;
    public static enum Checked {
        LEFT,CENTER,RIGHT
    }
    private Checked checked = Checked.CENTER;
    public SlideCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SlideCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public SlideCheckBox(Context context) {
        super(context);
        init();
    }


    private void init() {
        setClickable(true);
        LayoutInflater.from(getContext()).inflate(R.layout.slider_checkbox, this, true);
        sll_slider = (ScrollLinearLayout) findViewById(R.id.sll_slider);
        sll_slider.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v_slider_box.getLayoutParams();
                lp.width = sll_slider.getMeasuredHeight() - lp.leftMargin -
                        dip2px(2) * 2 ;
                lp.height = sll_slider.getMeasuredHeight() - lp.leftMargin -
                dip2px(2) * 2 ;
                v_slider_box.setLayoutParams(lp);
            }
        });
        v_slider_box = findViewById(R.id.v_slider_box);
        //初始化默认边距
        margin = ((LinearLayout.LayoutParams)v_slider_box.getLayoutParams()).leftMargin;
    }
    /**
     * 设置选中状态变化的监听
     */
    public SlideCheckBox setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener){
        this.onCheckedChangeListener = onCheckedChangeListener;
        return this;
    }

    /**
     * 选中的值
     */
    public Checked getChecked() {
        return checked;
    }
    /**
     * 设置滑块的背景
     */
    public SlideCheckBox setColorResource(int resid) {
        v_slider_box.setBackgroundResource(resid);
        return this;
    }
    /**
     * 设置整个背景
     */
    public SlideCheckBox setBackground(int resid) {
        sll_slider.setBackgroundResource(resid);
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        // Touches outside the view's bounds go straight to super and leave the state unchanged.
        if(touchX > getMeasuredWidth() || touchY > getMeasuredHeight() || touchY < 0 || touchX < 0)
            return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Half of the track's free width, which splits it into thirds. Example: a 300px track
            // with a 60px thumb gives 120. Then x = 100 selects LEFT, x = 200 selects CENTER (120
            // to 239.9), and x = 250 selects RIGHT.
            int width = ((sll_slider.getMeasuredWidth() - v_slider_box.getMeasuredWidth()) / 2);
            //按点击所在的区段切换，并且滑动
            if (touchX < width) {
                check(Checked.LEFT);
                // The listener fires on every tap, even when the stop is already selected.
                notifyListener();
            } else if (touchX >= width && touchX < width * 2) {
                check(Checked.CENTER);
                notifyListener();
            }else{
                check(Checked.RIGHT);
                notifyListener();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置按钮移动
     * <p> 只提供几个固定可落到的位置
     *
     * @param checked 按钮可以落到的位置
     */
    public void check(final Checked checked) {
        // Stored before the post so that getChecked returns the new value while the scroll is
        // still pending.
        this.checked = checked;
        this.post(new Runnable() {
            @Override
            public void run() {
                SlideCheckBox.this.checked = checked;
                // Uses the layout width set by the sizing runnable in init, not the measured
                // width.
                int width = ((sll_slider.getMeasuredWidth() - v_slider_box.getLayoutParams().width) / 2);
                //切换左右作用，切换，并且滑动
                if (checked == Checked.LEFT) {
                    // LEFT uses a positive offset and RIGHT uses the negated one, each pulled in
                    // by margin plus 1dp. Example: width 120, margin 4 and 1dp = 2px give 114 here
                    // and −114 for RIGHT.
                    sll_slider.smoothScrollTo(width - (margin+dip2px(1)), 0, duration);
                } else if (checked == Checked.CENTER) {
                    sll_slider.smoothScrollTo(0, 0, duration);
                }else {
                    sll_slider.smoothScrollTo(-width + (margin+dip2px(1)), 0, duration);
                }
            }
        });
    }

    /**
     * 绑定视图，点击后滑到左侧位置
     * @param view 被绑定的视图
     */
    public SlideCheckBox bindLeft(View view) {
        // A click on the bound view moves the thumb but never calls notifyListener.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                check(Checked.LEFT);
            }
        });
        return this;
    }

    public SlideCheckBox bindRight(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                check(Checked.RIGHT);
            }
        });
        return this;
    }
    public void bindCenter(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                check(Checked.CENTER);
            }
        });
    }

    private void notifyListener() {
        if(onCheckedChangeListener != null){
            // Passes the state that was just stored, so the value is current before the animation
            // finishes.
            onCheckedChangeListener.onCheckedChanged(checked);
        }
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 1.5dp at density 2
        // gives 3.0 + 0.5 = 3.5, which becomes 3.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 选中状态变化的监听
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(Checked isChecked);
    }
}
