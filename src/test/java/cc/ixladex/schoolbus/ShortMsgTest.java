/*
 * Robolectric tests of ShortMsgActivity, the SMS notice screen opened from settings, using
 * SettingsTest's navigation helpers. open logs in again and waits until the station picker holds
 * the expected number of choices. click taps a view and advances the main looper a second so the
 * picker can settle. centred reads the item under the list's centre as the picker's current value.
 * submit returns the confirm dialog's message after confirming and waiting for the success toast.
 * Tests that need different server data call restartServer before open, so the fresh login picks
 * up the new data.
 */
package cc.ixladex.schoolbus;

import static cc.ixladex.schoolbus.SettingsTest.dialog;
import static cc.ixladex.schoolbus.SettingsTest.list;
import static cc.ixladex.schoolbus.SettingsTest.menu;
import static cc.ixladex.schoolbus.SettingsTest.next;
import static cc.ixladex.schoolbus.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import cc.ixladex.schoolbus.activity.ShortMsgActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ShortMsgTest extends Harness {

	/**
	 * Every confirm message for station or time notices ends with this line; the off message does
	 * not.
	 */
	private static final String DELAY = "短信提醒可能有网络延迟，请以车辆在地图上的实际位置为准";

	/** Opens the SMS notice screen from a fresh login's settings and waits for its station choices. */
	private static ShortMsgActivity open(int stations) {
		// The stored token is cleared before logging in again, so each call starts from a new
		// login.
		App.setTokenId("");
		HomeActivity home = login("13800000001", "123456");
		ShortMsgActivity sms = next(home, menu(home, R.id.tv_btn_setting).findViewById(R.id.ll_btn_sms_notification), ShortMsgActivity.class);
		list(sms, R.id.list_station, stations);
		// Runs the list's posted positioning before centred reads the middle item.
		ShadowLooper.idleMainLooper();
		return sms;
	}

	private static String centred(ShortMsgActivity sms, int list) {
		ListView view = (ListView) sms.findViewById(list);
		// pointToPosition maps the list's centre pixel to an adapter position, whose item is a
		// String.
		int position = view.pointToPosition(view.getWidth() / 2, view.getHeight() / 2);
		return (String) view.getAdapter().getItem(position);
	}

	private static void click(ShortMsgActivity sms, int id) {
		sms.findViewById(id).performClick();
		// One second of looper time lets the click's posted scrolling and visibility changes
		// finish.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** SMS notices by stations, by minutes and off, set through the pickers and the confirm dialog, reach the server. */
	@Test
	public void smsNotices() {
		ShortMsgActivity sms = open(2);
		assertTrue(((RadioButton) sms.findViewById(R.id.rb_station)).isChecked());
		// The user starts with a station notice of 2; one tap on the up arrow lowers it to 1, so
		// up means fewer stations.
		assertEquals("2", centred(sms, R.id.list_station));
		click(sms, R.id.ib_number_up_station);
		assertEquals("1", centred(sms, R.id.list_station));
		assertEquals("通知类型: 按站点通知\n设置详情: 提前一站\n" + DELAY, submit(sms));
		// After confirming, App's refreshed user holds the saved noticeContent of 1.
		assertEquals(1, App.getCurrentUser().noticeContent);
		click(sms, R.id.rb_time);
		assertEquals(View.GONE, sms.findViewById(R.id.ll_station).getVisibility());
		// Two taps of the time picker's down arrow reach three minutes.
		click(sms, R.id.ib_number_down_time);
		click(sms, R.id.ib_number_down_time);
		assertEquals("通知类型: 按时间通知\n设置详情: 提前三分钟\n" + DELAY, submit(sms));
		assertEquals(2, App.getCurrentUser().notice);
		assertEquals(3, App.getCurrentUser().noticeContent);
		click(sms, R.id.rb_close);
		assertEquals("通知类型: 关闭消息通知\n设置详情: 将不会有短信通知", submit(sms));
		App.setTokenId("");
		// A fresh login shows that the off setting was saved on the server, not only on the
		// screen.
		login("13800000001", "123456");
		assertEquals(0, App.getCurrentUser().notice);
	}

	/** ShortMsgActivity: at most five stations ahead are offered; a user at the first site is refused station notices; a route with no stations offers none, and its arrows do nothing. */
	@Test
	public void stationChoices() throws Exception {
		// Three new route 1 sites with ids 91 to 93 are added, and the student moves to site 104,
		// so more stations lie ahead than the picker offers; the list stops at five.
		restartServer(d -> {
			for (int i = 1; i <= 3; i++) {
				JsonObject site = new JsonObject();
				site.addProperty("id", 90 + i);
				site.addProperty("routeId", 1);
				site.addProperty("name", "新站" + i);
				site.addProperty("goAm", "06:" + i + "0");
				site.addProperty("putPm", "");
				d.getAsJsonArray("sites").add(site);
			}
			d.getAsJsonArray("students").get(0).getAsJsonObject().addProperty("siteId", 104);
		});
		assertEquals("5", ((ListView) open(5).findViewById(R.id.list_station)).getAdapter().getItem(4));
		restartServer(d -> {
			// The student moves to site 101, the route's start station, and that site's afternoon
			// time is blanked.
			d.getAsJsonArray("sites").get(0).getAsJsonObject().addProperty("putPm", "");
			d.getAsJsonArray("students").get(0).getAsJsonObject().addProperty("siteId", 101);
		});
		// A user at the start station gets no station choices, so open waits for an empty list.
		ShortMsgActivity sms = open(0);
		click(sms, R.id.rb_station);
		click(sms, R.id.btn_submit);
		assertEquals("温馨提示", text(dialog(), R.id.tv_title));
		assertEquals("错误信息：您关注的文三路口站点是起始站，无法设置站点通知。", text(dialog(), R.id.tv_message));
		restartServer(d -> {
			// Moving every route 1 site to route 2 leaves the student's route with no stations.
			for (JsonElement site : d.getAsJsonArray("sites"))
				if (site.getAsJsonObject().get("routeId").getAsInt() == 1)
					site.getAsJsonObject().addProperty("routeId", 2);
		});
		App.setTokenId("");
		HomeActivity home = login("13800000001", "123456");
		sms = next(home, menu(home, R.id.tv_btn_setting).findViewById(R.id.ll_btn_sms_notification), ShortMsgActivity.class);
		waitFor(() -> "当前线路没有站点".equals(toast()));
		click(sms, R.id.rb_station);
		click(sms, R.id.ib_number_down_station);
		// The adapter is still null after the down arrow, so the arrow changed nothing.
		assertEquals(null, ((ListView) sms.findViewById(R.id.list_station)).getAdapter());
	}

	private static String submit(ShortMsgActivity sms) {
		// Resetting the toasts makes waitFor match only the success toast from this submit.
		ShadowToast.reset();
		click(sms, R.id.btn_submit);
		String message = text(dialog(), R.id.tv_message);
		dialog().findViewById(R.id.btn_2).performClick();
		waitFor(() -> "修改通知成功！".equals(toast()));
		return message;
	}
}
