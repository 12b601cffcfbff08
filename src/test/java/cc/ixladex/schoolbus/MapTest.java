package cc.ixladex.schoolbus;

import static cc.ixladex.schoolbus.HomeTest.text;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ixladex.schoolbus.fragment.SiteMapFragment;
import cc.ixladex.schoolbus.view.PollingService;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.p.lib.util.UITools;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapTest extends Harness {

	static String time(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.tv_time)).getText().toString();
	}

	/** The progress dots, as "o" (orange) and "-" (gray). */
	static String dots(HomeActivity home) {
		ViewGroup bottom = home.findViewById(R.id.ll_map_bottom);
		String s = "";
		for (int i = 0; i < bottom.getChildCount(); i++)
			s += shadowOf(bottom.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.point_orange ? "o" : "-";
		return s;
	}

	/** Zhang's home once the map shows, the server restarted with route 1's bus at BD-09 "lat,lng" heading for the run's site next, and 西溪花园's afternoon time. */
	HomeActivity home(String at, boolean am, int move, int next, String pm) throws Exception {
		restartServer(d -> {
			JsonObject bus = d.getAsJsonArray("buses").get(0).getAsJsonObject();
			bus.addProperty("latitude", at.split(",")[0]);
			bus.addProperty("longitude", at.split(",")[1]);
			bus.addProperty("am", am);
			bus.addProperty("move", move);
			bus.addProperty("next", next);
			d.getAsJsonArray("sites").get(2).getAsJsonObject().addProperty("putPm", pm);
		});
		App.setTokenId("");
		HomeActivity home = login("13800000001", "123456");
		waitFor(() -> time(home).length() > 0);
		return home;
	}

	/** The bus marker at its BD-09 position, the arrival text, the dots and the tap card; PollingService reloads it. */
	@Test
	public void busOnMap() {
		HomeActivity home = login("13800000001", "123456");
		waitFor(() -> time(home).length() > 0);
		assertTrue(time(home).matches("预计\\d+分钟到达西溪花园"));
		assertEquals("oo---", dots(home));
		assertEquals(R.drawable.car1, shadowOf(home.findViewById(R.id.iv_car).getBackground()).getCreatedFromResId());
		MapView map = home.findViewById(R.id.bmapView);
		View marker = map.getChildAt(0);
		// the server's bus at BD-09 30.285, 120.1175, answered as a GPS fix that the map converts back
		LatLng at = map.getMap().getProjection().fromScreenLocation(new Point((marker.getLeft() + marker.getRight()) / 2, marker.getBottom()));
		assertEquals(30.285, at.latitude, 3e-4);
		assertEquals(120.1175, at.longitude, 3e-4);
		marker.performClick();
		String card = "车牌号：浙A·D1234\n速度：30km/h\n里程：%skm\n时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
		assertTrue(((TextView) map.getChildAt(map.getChildCount() - 1)).getText().toString().matches(String.format(card, "12345.6")));
		AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		Intent poll = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 1);
		waitFor(() -> map.getChildAt(0) != marker);
		map.getChildAt(0).performClick();
		assertTrue(((TextView) map.getChildAt(map.getChildCount() - 1)).getText().toString().matches(String.format(card, "12346.0")));
	}

	/** The station tab shows start, interior and end stations, the address icon between its stations by distance, and the arrival text. */
	@Test
	public void stations() {
		// Li's afternoon bus halfway from 滨江校区 to 滨盛路
		HomeActivity home = login("13800000002", "123456");
		waitFor(() -> time(home).length() > 0);
		SiteMapFragment fragment = (SiteMapFragment) home.getSupportFragmentManager().getFragments().get(1);
		home.findViewById(R.id.cb_station).performClick();
		idleMainLooper(1000, MILLISECONDS);
		View station = fragment.viewStation;
		ViewGroup list = station.findViewById(R.id.lv_station);
		String shown = text(station, R.id.tv_station_start) + " ";
		for (int i = 1; i < list.getChildCount() - 1; i++)
			shown += text(list.getChildAt(i), R.id.tv_pos) + text(list.getChildAt(i), R.id.tv_station) + " ";
		assertEquals("滨江校区 2滨盛路 3长河路 4江南大道", shown + text(station, R.id.tv_end_pos) + text(station, R.id.tv_station_end));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_car).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.iv_car).getVisibility());
		assertEquals(time(home), text(station, R.id.tv_time));
		assertTrue(time(home).matches("预计\\d+分钟到达长河路"));
		int top = ((LinearLayout.LayoutParams) station.findViewById(R.id.iv_address).getLayoutParams()).topMargin;
		assertTrue(top > UITools.dip2px(26) && top < UITools.dip2px(56));
		home.onBackPressed();
		assertTrue(((CheckBox) home.findViewById(R.id.cb_map)).isChecked());
	}

	/** ViewMap's arrival text through the bus's run: morning arriving then passed on the next poll, not started, ended; afternoon coming, passed and not passing. */
	@Test
	public void arrivalText() throws Exception {
		HomeActivity home = home("30.287,120.112", true, 2, 2, "16:55");
		assertTrue(time(home).matches("预计\\d+分钟到达西溪花园"));
		Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		waitFor(() -> time(home).equals("校车已通过西溪花园"));
		assertEquals("运营未开始", time(home("30.278,120.135", true, 0, 0, "16:55")));
		HomeActivity ended = home("30.29,120.1", true, 1, 5, "16:55");
		assertEquals("运营已结束", time(ended));
		assertEquals("ooooo", dots(ended));
		assertTrue(time(home("30.295,120.105", false, 2, 2, "16:55")).matches("预计\\d+分钟到达西溪花园"));
		assertEquals("校车已通过西溪花园", time(home("30.283,120.123", false, 2, 4, "16:55")));
		assertEquals("校车下午不经过西溪花园", time(home("30.29,120.1", false, 2, 0, "")));
	}
}
