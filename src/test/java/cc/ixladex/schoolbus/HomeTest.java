/*
 * Robolectric tests that drive HomeActivity after a real login against the local server that
 * Harness starts. They cover the sliding menu and back handling, receiver cleanup on destroy, the
 * notice marquee and its dialog, the site list and its refresh, the about screen, the version
 * check, and a test fragment's number picker. Timed behaviour is stepped with idleMainLooper on
 * the paused main looper. waitFor keeps polling until answers posted from the HTTP threads have
 * arrived.
 */
package cc.ixladex.schoolbus;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.ixladex.schoolbus.fragment.BaseTitleFragment;
import cc.ixladex.schoolbus.fragment.TestFragment;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.util.UITools;
import com.p.lib.widget.scroller.BilayerSlidingMenu;

import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends Harness {

	/** The view of the one top fragment on screen. */
	static View shown(HomeActivity home) {
		ArrayList<View> shown = new ArrayList<View>();
		// Only visible BaseTitleFragment instances count, so screens hidden by a menu switch are
		// ignored. The assert below fails the test when none or more than one are shown.
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f.isVisible() && f instanceof BaseTitleFragment)
				shown.add(f.getView());
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The menu opens and closes, each item switches the top fragment, back returns to the map and a second back within 2 s leaves. */
	@Test
	public void menuSwitchesScreensAndBackLeaves() {
		HomeActivity home = login("13800000001", "123456");
		// The sliding menu's top layer. Its scrollX tells whether the menu is open.
		View top = home.findViewById(com.p.lib.R.id.sv_top_layer);
		int[] items = {R.id.tv_btn_site, R.id.tv_btn_setting, R.id.tv_btn_feedback, R.id.tv_btn_about, R.id.tv_btn_location};
		String[] titles = {"站点详情", "系统设置", "用户反馈", "关于", "位置查看"};
		for (int i = 0; i < items.length; i++) {
			shown(home).findViewById(R.id.ib_menu).performClick();
			idleMainLooper(500, MILLISECONDS);
			// Open means the top layer is scrolled by 220 dp, converted with the app's rounding,
			// e.g. 440 px at density 2.
			assertEquals(UITools.dip2px(220), top.getScrollX());
			home.findViewById(items[i]).performClick();
			idleMainLooper(600, MILLISECONDS);
			// Picking an item closes the menu and puts that item's screen on top. The screen is
			// identified by the title at the same index in titles.
			assertEquals(0, top.getScrollX());
			assertEquals(titles[i], text(shown(home), R.id.tv_title));
		}
		home.findViewById(R.id.tv_btn_feedback).performClick();
		idleMainLooper(600, MILLISECONDS);
		// From the feedback screen, back returns to the map screen titled 位置查看 instead of leaving.
		home.onBackPressed();
		idleMainLooper(600, MILLISECONDS);
		assertEquals("位置查看", text(shown(home), R.id.tv_title));
		home.onBackPressed();
		// On the map screen the first back only shows the press-again toast.
		assertEquals("再次点击一次退出", toast());
		// Waiting 2100 ms goes past the 2 s window, so the next back counts as a fresh first press
		// and does not finish. The back right after it does finish.
		idleMainLooper(2100, MILLISECONDS);
		home.onBackPressed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	/** HomeActivity destroyed without finish, as on rotation: its receivers go, and a tab's user refresh answering after that is dropped. */
	@Test
	public void destroyedHomeLetsGo() {
		login("13800000001", "123456");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Intent expired = new Intent("action_token_invalid");
		// The count drops from 2 to 1 after this activity is destroyed, so one of the two
		// registrations belongs to it.
		assertEquals(2, shadowOf(home.get().getApplication()).getReceiversForIntent(expired).size());
		// Waits for the dialog shown during setup to close before starting the next request.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The cleared name is a marker: it turns non-null again only when the refresh started by
		// the cb_station click answers.
		App.getCurrentUser().name = null;
		home.get().findViewById(R.id.cb_station).performClick();
		// The activity is destroyed with that request still in flight and without finish(). Its
		// answer therefore lands after destroy and must be handled without an exception on the
		// main looper.
		home.pause().stop().destroy();
		waitFor(() -> App.getCurrentUser().name != null);
		assertEquals(1, shadowOf(home.get().getApplication()).getReceiversForIntent(expired).size());
	}

	/** Notices load 5 s after start and every 30 s into the marquee; a tap opens them with previous, next and exit. */
	@Test
	public void noticesScrollAndOpen() {
		HomeActivity home = login("13800000001", "123456");
		TextView marquee = home.findViewById(R.id.tv_msg);
		// At 4900 ms the marquee is still empty. The next 100 ms reach the 5 s mark, when the
		// first notice load is sent.
		idleMainLooper(4900, MILLISECONDS);
		assertEquals("", marquee.getText().toString());
		idleMainLooper(100, MILLISECONDS);
		waitFor(() -> marquee.length() > 0);
		String first = "停运通知:本周五下午因学校活动提前一小时放学，校车15:40发车。", second = "安全提示:请家长提前5分钟在站点等候，勿让孩子独自横穿马路。";
		// Each notice is followed by four spaces, the last one included.
		assertEquals(first + "    " + second + "    ", marquee.getText().toString());
		// Emptying the text and advancing 30 s shows the repeat, since only the next periodic load
		// can fill it again.
		marquee.setText("");
		idleMainLooper(30000, MILLISECONDS);
		waitFor(() -> marquee.length() > 0);
		marquee.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View window = dialog.getWindow().getDecorView();
		assertEquals("重要信息通知（共2条）", text(window, R.id.tv_title));
		// The dialog shows the first notice with its first ASCII colon changed to a full-width
		// one.
		assertEquals(first.replaceFirst(":", "："), text(window, R.id.tv_message));
		// Next is pressed twice. On the last notice it stays there rather than wrapping to the
		// first.
		for (int id : new int[] {R.id.btn_2, R.id.btn_2}) {
			window.findViewById(id).performClick();
			assertEquals(second.replaceFirst(":", "："), text(window, R.id.tv_message));
		}
		// btn_1 steps back to the first notice, and btn_3 then closes the dialog.
		window.findViewById(R.id.btn_1).performClick();
		assertEquals(first.replaceFirst(":", "："), text(window, R.id.tv_message));
		window.findViewById(R.id.btn_3).performClick();
		assertFalse(dialog.isShowing());
	}

	static String row(ListView list, int i) {
		return text(list.getChildAt(i), R.id.tv_name) + " " + text(list.getChildAt(i), R.id.tv_time);
	}

	/** Menu "site" lists the route's sites with times; the map's detail icon refreshes them through "action_site_detail". */
	@Test
	public void siteDetailListsAndRefreshes() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		home.findViewById(R.id.tv_btn_site).performClick();
		idleMainLooper(600, MILLISECONDS);
		ListView list = shown(home).findViewById(R.id.lv_site_detail);
		// This user's route has five sites in the server data. idleMainLooper then lets the
		// ListView lay out its rows so getChildAt returns them.
		waitFor(() -> list.getCount() == 5);
		idleMainLooper();
		assertEquals("文三路口 上学 07:00    放学 17:10", row(list, 0));
		// Moves the user to site 302 on the server directly, bypassing the app. Opening the map
		// screen then refreshes the current user until its routeId is 3.
		new URL(MainService.API_UPDATE_STUDENT + "?mobile=13800000001&siteId=302").openStream().close();
		home.findViewById(R.id.tv_btn_location).performClick();
		waitFor(() -> App.getCurrentUser().routeId == 3);
		// The detail icon's broadcast makes the existing site fragment reload with the new
		// routeId, giving four rows that start with 江南大道.
		home.findViewById(R.id.iv_station_detail).performClick();
		waitFor(() -> list.getCount() == 4);
		idleMainLooper(600, MILLISECONDS);
		assertEquals("江南大道 上学 07:00    放学 17:00", row(list, 0));
	}

	/** Menu "about" shows the about screen; its back button returns to the map. */
	@Test
	public void aboutShowsAndGoesBack() {
		HomeActivity home = login("13800000001", "123456");
		home.findViewById(R.id.tv_btn_about).performClick();
		idleMainLooper(600, MILLISECONDS);
		View about = shown(home);
		assertEquals("关于", text(about, R.id.tv_title));
		ArrayList<View> found = new ArrayList<View>();
		about.findViewsWithText(found, "校车为家长提供校车的实时位置、站点信息、线路通知和短信提醒。", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		about.findViewById(R.id.ib_left).performClick();
		idleMainLooper(600, MILLISECONDS);
		assertEquals("位置查看", text(shown(home), R.id.tv_title));
	}

	/** A newer version asks to download and opens its URL; a failed check and the same number toast. */
	@Test
	public void versionCheck() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		home.findViewById(R.id.tv_btn_update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，是否下载更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleMainLooper();
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/schoolbus/download/schoolbus-1.1.apk", view.getDataString());
		// After a restart on unchanged data, the same check must now end in the failure toast.
		restartServer(d -> {});
		home.findViewById(R.id.tv_btn_update).performClick();
		waitFor(() -> "检查版本更新失败！".equals(toast()));
		// The server's android number becomes 1.0. After a fresh login, the check then reports
		// that the app is up to date.
		restartServer(d -> d.getAsJsonObject("android").addProperty("number", "1.0"));
		App.setTokenId("");
		HomeActivity again = login("13800000001", "123456");
		again.findViewById(R.id.tv_btn_update).performClick();
		waitFor(() -> "已经是最新版本了！".equals(toast()));
	}

	/** TestFragment hosted by HomeActivity shows its notice, which exit hides, and steps its number picker. */
	@Test
	public void testFragmentPicksNumbers() {
		HomeActivity home = login("13800000001", "123456");
		BilayerSlidingMenu bilayer = home.findViewById(R.id.bilayer);
		bilayer.setHideTopLayerContentAndClose(home.getSupportFragmentManager(), new TestFragment());
		idleMainLooper(600, MILLISECONDS);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View window = dialog.getWindow().getDecorView();
		// The test fragment opens its notice dialog as soon as it is shown.
		assertEquals("第一条消息:尊进的用户你好，当前还未到校车运营时间", text(window, R.id.tv_message));
		window.findViewById(R.id.btn_3).performClick();
		assertFalse(dialog.isShowing());
		ListView list = shown(home).findViewById(R.id.list);
		String picked = "";
		// 0 means no click, so the first read is the starting pick, followed by down, down and up.
		for (int id : new int[] {0, R.id.ib_number_down, R.id.ib_number_down, R.id.ib_number_up}) {
			if (id != 0)
				shown(home).findViewById(id).performClick();
			idleMainLooper(1000, MILLISECONDS);
			// The item under the list's centre is the picked number, read after 1 s of settling.
			// The reads 1, 2, 3, 2 show that down moves to the next higher number.
			picked += list.getItemAtPosition(list.pointToPosition(list.getWidth() / 2, list.getHeight() / 2));
		}
		assertEquals("1232", picked);
	}
}
