/*
 * Stacks two layers in this frame layout: an under layer for the menu and a horizontally scrolling
 * top layer whose inner frame holds the main content. init inflates both, hands the under layer to
 * the top layer, and keeps the top layer and its first child sized to this view. Content can be
 * set as views, layout resources or fragments. Fragment changes record currentTopFragment, and the
 * AndClose variants call closeMenu on the top layer after a delay. Menu width, side, duration,
 * interpolator and toggling are passed straight to the top layer.
 */
package com.p.lib.widget.scroller;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.p.lib.R;

public class BilayerSlidingMenu extends FrameLayout {
	static final String TAG = BilayerSlidingMenu.class.getSimpleName();
	
	private FrameLayout fl_under_layer;//包含视图
	private FrameLayout fl_top_layer_inner;
	private MarginHorizontalScrollView sv_top_layer;//上层，可滑动
	
	public BilayerSlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(context, attrs, defStyle);
	}

	public BilayerSlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public BilayerSlidingMenu(Context context) {
		super(context);
		init(context, null, 0);
	}
	
	private void init(final Context context, AttributeSet attrs, int defStyle) {
		LayoutInflater.from(getContext()).inflate(R.layout.bilayer_sliding_menu, this, true);
		sv_top_layer = (MarginHorizontalScrollView) findViewById(R.id.sv_top_layer);
		//将上层的大小设为与本控件的测量大小相同
        sv_top_layer.post(new Runnable() {
			@Override
			public void run() {
				sv_top_layer.setLayoutParams(new FrameLayout.LayoutParams(getMeasuredWidth(), getMeasuredHeight()));
			}
		});
		fl_under_layer = (FrameLayout) findViewById(R.id.fl_under_layer);
		fl_top_layer_inner = (FrameLayout) findViewById(R.id.fl_top_layer_inner);

		sv_top_layer.setMenuLayout(fl_under_layer);
		
		fl_top_layer_inner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				//设置顶部布局的内容大小
				if (fl_top_layer_inner.getChildCount() != 0) {
					View view = fl_top_layer_inner.getChildAt(0);
					FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)view.getLayoutParams();
					// Resizes only when params are missing or differ, because setLayoutParams
					// requests a new layout that fires this listener again; once the sizes match,
					// the next pass changes nothing.
					if (flp == null || flp.width != getMeasuredWidth() || flp.height != sv_top_layer.getMeasuredHeight()) {//布局大小有变动
						if (flp == null) {
							flp = new FrameLayout.LayoutParams(getMeasuredWidth(), getMeasuredHeight());
						} else {
							flp.width = getMeasuredWidth();
							flp.height = getMeasuredHeight();
						}
						view.setLayoutParams(flp);
					}
				}
			}
		});
	}
	
	public BilayerSlidingMenu setUnderLayerContent(View contentView) {
		// Old content is removed first, so the under layer holds only the latest view passed here.
		fl_under_layer.removeAllViews();
		fl_under_layer.addView(contentView);
		return this;
	}
	
	public BilayerSlidingMenu setTopLayerContent(View contentView) {
		sv_top_layer.setContentView(contentView);
		return this;
	}
	
	public BilayerSlidingMenu setUnderLayerContent(int resLayout) {
		// Inflated without a parent, so the root element's layout attributes do not become layout
		// params; addView then supplies default ones.
		setUnderLayerContent(LayoutInflater.from(getContext()).inflate(resLayout, null));
		return this;
	}
	
	private Fragment currentTopFragment = null;
	
	/**
	 * 设置顶部Layer的Fragment内容
	 */
	public BilayerSlidingMenu setTopLayerContent(FragmentManager fm, Fragment fragment) {
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fl_top_layer_inner, fragment);
		// commit runs asynchronously, so the fragment is attached later, while currentTopFragment
		// is updated at once.
		transaction.commit();
		currentTopFragment = fragment;
		Log.i(TAG, "当前Fragment: " + currentTopFragment.getClass().getName());
		return this;
	}
	
	public BilayerSlidingMenu setTopLayerContentAndClose(final FragmentManager fm, Fragment fragment) {
		setTopLayerContent(fm, fragment);
		// closeMenu runs 100 ms later on the UI thread, whether or not the transaction has
		// finished by then.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				sv_top_layer.closeMenu();
			}
		}, 100);
		return this;
	}
	
	public BilayerSlidingMenu setTopLayerContentAndClose(final FragmentManager fm, Fragment fragment, int delayMs) {
		setTopLayerContent(fm, fragment);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				sv_top_layer.closeMenu();
			}
		}, delayMs);
		return this;
	}
	
	/**
	 * 使用隐藏和显示的方式设置顶部Layer的Fragment内容
	 */
	public BilayerSlidingMenu setHideTopLayerContentAndClose(FragmentManager fm, Fragment fragment) {
		setHideTopLayerContentAndClose(fm, fragment, 100);
		return this;
	}
	
	public BilayerSlidingMenu setHideTopLayerContentAndClose(FragmentManager fm, final Fragment fragment, int delayMs) {
		// Hiding and showing keeps earlier fragments added along with their views, so switching
		// back does not recreate them; choosing the current fragment again skips the transaction
		// but still closes the menu.
		if (currentTopFragment != fragment) {
			FragmentTransaction t = fm.beginTransaction();
			if (currentTopFragment != null) {
				t.hide(currentTopFragment);
			}
			if (!fragment.isAdded()) {
				// Tagged with the class's simple name, so two instances of the same class share a
				// tag.
				t.add(R.id.fl_top_layer_inner, fragment, fragment.getClass().getSimpleName());
			}
			t.show(fragment);
			currentTopFragment = fragment;
			// Allowed even after the activity state is saved, at the cost that this change can be
			// lost if the activity is restored.
			t.commitAllowingStateLoss();
		} else {
			Log.i(TAG, "已经是当前Fragment " + fragment.getClass().getName());
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				sv_top_layer.closeMenu();
			}
		}, delayMs);
		return this;
	}
	
	public Fragment getCurrentTopFragment() {
		return currentTopFragment;
	}
	
	/**
	 * 设置侧边Layer的Fragment内容
	 */
	public BilayerSlidingMenu setUnderLayerContent(FragmentManager fm, Fragment fragment) {
		FragmentTransaction transaction = fm.beginTransaction();
		// Targets the same container that the View overload of setUnderLayerContent clears with
		// removeAllViews.
		transaction.replace(R.id.fl_under_layer, fragment);
		transaction.commit();
		return this;
	}
	
	public BilayerSlidingMenu setTopLayerContent(int resLayout) {
		setTopLayerContent(LayoutInflater.from(getContext()).inflate(resLayout, null));
		return this;
	}
	
    public void setInterpolator(Interpolator interpolator) {
    	sv_top_layer.setInterpolator(interpolator);
    }
    
    public void setDuration(int duration) {
    	sv_top_layer.setDuration(duration);
    }
	
    public BilayerSlidingMenu setMenuWidth(int menuWidth) {
    	sv_top_layer.setMenuWidth(menuWidth);
        return this;
    }
    
    public BilayerSlidingMenu setMenuOnRight() {
    	sv_top_layer.setMenuAtRight(true);
        return this;
    }
    
    public void toogleMenu() {
    	sv_top_layer.toggleMenu();
    }
    
	/**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5 + 0.5 = 5.0, which truncates
        // to 5 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
