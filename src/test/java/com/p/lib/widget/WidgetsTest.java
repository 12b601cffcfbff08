/*
 * Exercises each library widget inside a bare Robolectric activity. The Choreographer is paused,
 * so animations advance only as frames idles the main looper in 16 ms steps and draws the decor
 * view. touch dispatches a synthetic horizontal gesture, then runs a second of frames so any
 * settling animation ends before scroll offsets, open state or listener calls are asserted.
 */
package com.p.lib.widget;

import static com.p.lib.widget.SlideCheckBox.Checked.CENTER;
import static com.p.lib.widget.SlideCheckBox.Checked.LEFT;
import static com.p.lib.widget.SlideCheckBox.Checked.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p.lib.R;
import com.p.lib.widget.scroller.AnimationScrollView;
import com.p.lib.widget.scroller.BilayerSlidingMenu;
import com.p.lib.widget.scroller.EnhancedHorizontalScrollView;
import com.p.lib.widget.scroller.MarginHorizontalScrollView;
import com.p.lib.widget.scroller.SimpleSlidingMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** Each widget shown in an activity and driven as a user or its caller does. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * A new activity per test, built after the Choreographer is paused.
	 */
	private Activity a;

	@Before
	public void activity() {
		ShadowChoreographer.setPaused(true);
		a = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private <V extends View> V show(V v, int width, int height) {
		// Fixed width and height so the expected scroll offsets follow from these sizes.
		a.setContentView(v, new ViewGroup.LayoutParams(width, height));
		// Lets layout and any initial positioning finish.
		frames(300);
		return v;
	}

	/** Runs the looper and draws the window every 16 ms, as the device does while animating. */
	private void frames(int ms) {
		// Larger than any widget shown here (at most 320 by 400).
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
		// Steps until t reaches ms; for 1000 that is 63 steps, about 1008 ms.
		for (int t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			a.getWindow().getDecorView().draw(canvas);
		}
	}

	/** A finger down at the first x, moved through the next ones and lifted at the last. */
	private void touch(View v, float... xs) {
		// Every event shares the down time t, and each step is 20 ms later; four xs give event
		// times t, t+20, t+40 and t+60.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// Two xs make a tap (down then up); more xs add moves between them.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// y is fixed at 30, and metaState is 0.
			MotionEvent e = MotionEvent.obtain(t, t + 20 * i, action, xs[i], 30, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		frames(1000);
	}

	@Test
	public void slideCheckBox() {
		// 300 wide: a tap near the left end scrolls the track to +120, near the right end to -120,
		// and at the centre to 0, with each change reported in that order.
		SlideCheckBox box = show(new SlideCheckBox(a), 300, 60);
		List<SlideCheckBox.Checked> told = new ArrayList<>();
		box.setOnCheckedChangeListener(told::add);
		View track = box.findViewById(R.id.sll_slider);
		touch(box, 10, 10);
		assertEquals(120, track.getScrollX());
		touch(box, 290, 290);
		assertEquals(-120, track.getScrollX());
		touch(box, 150, 150);
		assertEquals(0, track.getScrollX());
		assertEquals(List.of(LEFT, RIGHT, CENTER), told);
		assertEquals(CENTER, box.getChecked());
	}

	@Test
	public void slideLeftLinearLayout() {
		SlideLeftLinearLayout l = show(new SlideLeftLinearLayout(a, null), 200, 100);
		// It starts scrolled by its full width of 200, so it is hidden; opening animates to 0.
		assertEquals(-200, l.getScrollX());
		l.postOpen();
		frames(1000);
		assertEquals(0, l.getScrollX());
		assertTrue(l.isOpend());
		l.postClose();
		frames(1000);
		assertEquals(-200, l.getScrollX());
		assertFalse(l.isOpend());
	}

	@Test
	public void slideUpLinearLayout() {
		SlideUpLinearLayout l = show(new SlideUpLinearLayout(a, null), 200, 100);
		// The same as above, vertically: hidden at minus its 100 height.
		assertEquals(-100, l.getScrollY());
		l.postOpen();
		frames(1000);
		assertEquals(0, l.getScrollY());
		assertTrue(l.isOpend());
		l.postClose();
		frames(1000);
		assertEquals(-100, l.getScrollY());
		assertFalse(l.isOpend());
	}

	@Test
	public void squreImageView() {
		SqureImageView v = show(new SqureImageView(a), 200, 120);
		// Height follows width, so a 200 by 120 slot measures 200 by 200.
		assertEquals(200, v.getWidth());
		assertEquals(200, v.getHeight());
	}

	@Test
	public void animationScrollView() {
		AnimationScrollView sv = new AnimationScrollView(a);
		View tall = new View(a);
		tall.setMinimumHeight(2000);
		sv.addView(tall);
		show(sv, 100, 300);
		List<String> told = new ArrayList<>();
		sv.smoothScrollTo(0, 500, 300, sv.new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				told.add("end");
			}
		});
		// Scrolling is reported at once, before any frame runs.
		assertTrue(sv.isScrolling());
		frames(1000);
		assertEquals(500, sv.getScrollY());
		assertFalse(sv.isScrolling());
		assertEquals(List.of("end"), told);
		// A 1000 ms return stopped after about 200 ms, so the scroll position must lie strictly
		// between 0 and 500 and stay there.
		sv.smoothScrollTo(0, 0, 1000);
		frames(200);
		sv.stopScroll();
		int y = sv.getScrollY();
		frames(1000);
		assertFalse(sv.isScrolling());
		assertEquals(y, sv.getScrollY());
		assertTrue(y > 0 && y < 500);
	}

	@Test
	public void enhancedHorizontalScrollView() {
		EnhancedHorizontalScrollView sv = new EnhancedHorizontalScrollView(a);
		View wide = new View(a);
		wide.setMinimumWidth(600);
		sv.addView(wide);
		show(sv, 200, 100);
		sv.smoothScrollTo(300, 0, 300);
		frames(500);
		assertEquals(300, sv.getScrollX());
		sv.smoothScrollTo(0, 0, 1000);
		// Stopped part way through, so x is strictly between the start and the end.
		frames(200);
		sv.stop();
		int x = sv.getScrollX();
		frames(1000);
		assertEquals(x, sv.getScrollX());
		assertTrue(x > 0 && x < 300);
	}

	@Test
	public void marginHorizontalScrollView() {
		MarginHorizontalScrollView sv = new MarginHorizontalScrollView(a);
		FrameLayout layer = new FrameLayout(a);
		layer.addView(new FrameLayout(a));
		sv.addView(layer);
		// With a 100 menu, it starts at scroll 100 with the menu closed; dragging right opens it
		// to 0, and a tap closes it again.
		sv.setMenuWidth(100);
		show(sv, 320, 100);
		assertEquals(100, sv.getScrollX());
		touch(sv, 50, 150, 200, 250);
		assertEquals(0, sv.getScrollX());
		assertTrue(sv.isOpened());
		touch(sv, 250, 250);
		assertEquals(100, sv.getScrollX());
		assertFalse(sv.isOpened());
	}

	@Test
	public void simpleSlidingMenu() {
		SimpleSlidingMenu m = new SimpleSlidingMenu(a);
		LinearLayout row = new LinearLayout(a);
		row.addView(new View(a), 100, 100);
		row.addView(new View(a), 320, 100);
		m.addView(row);
		m.setMenuWidth(100);
		show(m, 320, 100);
		assertEquals(View.VISIBLE, m.getVisibility());
		// Closed at the menu width.
		assertEquals(100, m.getScrollX());
		touch(m, 50, 150, 200, 250);
		assertEquals(0, m.getScrollX());
		touch(m, 250, 250);
		assertEquals(100, m.getScrollX());
		// From closed, toggleMenu opens to 0.
		m.toggleMenu();
		frames(1000);
		assertEquals(0, m.getScrollX());
	}

	@Test
	public void oldSimpleSlidingMenu() {
		com.p.lib.widget.scroller.old.SimpleSlidingMenu m = new com.p.lib.widget.scroller.old.SimpleSlidingMenu(a);
		m.addView(new View(a));
		m.addView(new View(a));
		m.setMenuWidth(100);
		show(m, 320, 100);
		touch(m, 150, 200, 250);
		// This SimpleSlidingMenu opens to -100 and closes at 0, the opposite sign from the one
		// above.
		assertEquals(-100, m.getScrollX());
		assertTrue(m.isOpened());
		touch(m, 250, 250);
		assertEquals(0, m.getScrollX());
		assertFalse(m.isOpened());
	}

	@Test
	public void bilayerSlidingMenu() {
		BilayerSlidingMenu m = new BilayerSlidingMenu(a);
		TextView under = new TextView(a), top = new TextView(a);
		// Each setter returns the menu, so the chain configures it before it is shown.
		m.setUnderLayerContent(under).setTopLayerContent(top).setMenuOnRight().setMenuWidth(100);
		show(m, 320, 400);
		View layer = m.findViewById(R.id.sv_top_layer);
		assertEquals(0, layer.getScrollX());
		// The top content fills the full 320 width.
		assertEquals(320, top.getWidth());
		assertSame(m.findViewById(R.id.fl_under_layer), under.getParent());
		// With the menu on the right, toggling scrolls the top layer by the menu width to 100.
		m.toogleMenu();
		frames(1000);
		assertEquals(100, layer.getScrollX());
	}
}
