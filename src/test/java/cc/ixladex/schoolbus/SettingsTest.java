/*
 * Robolectric tests of the settings menu of HomeActivity and the screens it leads to, run against
 * the test server after a login through Harness. The static helpers are shared with other test
 * classes, and together they drive navigation. menu taps an item and returns the view of the
 * fragment now on top of the BilayerSlidingMenu. next clicks a view, asserts which activity it
 * started and builds that activity from the recorded intent, so a test can step from screen to
 * screen. list waits until a ListView's adapter holds an exact count, because lists fill only
 * after an asynchronous reply.
 */
package cc.ixladex.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.ixladex.schoolbus.activity.ChooseLineActivity;
import cc.ixladex.schoolbus.activity.ChooseSiteActivity;
import cc.ixladex.schoolbus.activity.EditPwdActivity;
import cc.ixladex.schoolbus.activity.LoginActivity;
import cc.ixladex.schoolbus.entity.User;
import cc.ixladex.schoolbus.fragment.SiteMapFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.p.lib.widget.scroller.BilayerSlidingMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends Harness {

	static Fragment top(HomeActivity home) {
		// The top fragment is read from the bilayer sliding menu; menu depends on it reflecting
		// the item just tapped.
		return ((BilayerSlidingMenu) home.findViewById(R.id.bilayer)).getCurrentTopFragment();
	}

	/** Taps a menu item of the home screen and returns the view of the fragment it shows. */
	static View menu(HomeActivity home, int item) {
		home.findViewById(item).performClick();
		// Idling runs the fragment work posted by the click; without it, getView could return the
		// previous fragment's view.
		shadowOf(Looper.getMainLooper()).idle();
		return top(home).getView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the screen a click on the view starts. */
	static <T extends Activity> T next(Activity from, View click, Class<T> type) {
		click.performClick();
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity is built from the recorded intent so any extras the caller put in reach the
		// new screen.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static ListView list(Activity screen, int id, int size) {
		ListView list = (ListView) screen.findViewById(id);
		// The wait checks the exact count, not just a non-null adapter; for a size of 0 it still
		// needs an adapter, one that is empty.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == size);
		return list;
	}

	/** The settings screen shows the signed-in user, and keeps it on a resume with none stored; log out clears the token and opens login. */
	@Test
	public void settings() {
		HomeActivity home = login("13800000001", "123456");
		View settings = menu(home, R.id.tv_btn_setting);
		assertEquals("张小明", text(settings, R.id.tv_user_name));
		assertEquals("明德学校城西校区", text(settings, R.id.tv_school_name));
		assertEquals("城西1号线", text(settings, R.id.tv_route_name));
		assertEquals("提前二站通知", text(settings, R.id.tv_notify_type));
		// The test waits for the map's arrival text before clearing App's user and running a pause
		// and resume on home.
		waitFor(() -> MapTest.time(home).length() > 0);
		User user = App.getCurrentUser();
		App.setUser(null);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		shadowOf(Looper.getMainLooper()).idle();
		// With no user in App, the resumed settings must keep showing the notice text it already
		// had.
		assertEquals("提前二站通知", text(settings, R.id.tv_notify_type));
		App.setUser(user);
		next(home, settings.findViewById(R.id.btn_cancel), LoginActivity.class);
		assertTrue(home.isFinishing());
		// Logging out leaves the token as the empty string, not null.
		assertEquals("", App.getTokenId());
	}

	/** A new route and site chosen from settings reach the server; home returns to the map and the refreshed user shows them. */
	@Test
	public void changeRouteAndSite() {
		HomeActivity home = login("13800000001", "123456");
		View settings = menu(home, R.id.tv_btn_setting);
		ChooseLineActivity line = next(home, settings.findViewById(R.id.ll_btn_route), ChooseLineActivity.class);
		// Position 1 is the second of the two routes, which is why the route name later expected
		// is the second line.
		list(line, R.id.lv_choose_line, 2).performItemClick(null, 1, 0);
		Intent intent = shadowOf(line).getNextStartedActivity();
		// The intent is taken from the line screen, because ChooseLineActivity, not home, starts
		// the site chooser.
		ChooseSiteActivity site = Robolectric.buildActivity(ChooseSiteActivity.class, intent).setup().get();
		list(site, R.id.lv_choose_station, 4).performItemClick(null, 1, 0);
		assertEquals("是否把振华路设置为关注站点？（修改关注站点需要审核才能生效）", text(dialog(), R.id.tv_message));
		// btn_2 confirms the dialog; both choosers must then finish, and home must return to the
		// map fragment.
		dialog().findViewById(R.id.btn_2).performClick();
		waitFor(site::isFinishing);
		assertTrue(line.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(home) instanceof SiteMapFragment);
		menu(home, R.id.tv_btn_location);
		// Tapping the location item triggers the refresh that brings the server's new siteId of
		// 202 into App's user.
		waitFor(() -> App.getCurrentUser().siteId == 202);
		assertEquals("城西2号线", text(settings, R.id.tv_route_name));
	}

	/** Empty fields are refused, a wrong old password gets the server's message, the new one logs in. */
	@Test
	public void changePassword() {
		HomeActivity home = login("13800000001", "123456");
		EditPwdActivity edit = next(home, menu(home, R.id.tv_btn_setting).findViewById(R.id.tv_btn_change_pwd), EditPwdActivity.class);
		EditText old = (EditText) edit.findViewById(R.id.txt_old_pwd);
		EditText now = (EditText) edit.findViewById(R.id.txt_new_pwd);
		View submit = edit.findViewById(R.id.tv_btn_submit);
		submit.performClick();
		assertEquals("请输入旧密码!", toast());
		old.setText("654321");
		submit.performClick();
		assertEquals("请输入新密码!", toast());
		now.setText("abcdef");
		submit.performClick();
		waitFor(() -> "原密码错误!".equals(toast()));
		old.setText("123456");
		submit.performClick();
		waitFor(() -> "密码修改成功".equals(toast()));
		// The concatenation is empty only if both fields were cleared after the success toast.
		assertEquals("", old.getText().toString() + now.getText());
		// The stored token is cleared so that login signs in again, now with the new password.
		App.setTokenId("");
		login("13800000001", "abcdef");
	}

	/** Empty feedback sends nothing; sent feedback is thanked and the text cleared. */
	@Test
	public void feedback() {
		View feedback = menu(login("13800000001", "123456"), R.id.tv_btn_feedback);
		EditText text = (EditText) feedback.findViewById(R.id.txt_feedback);
		// Resetting the toasts first means a null result below can only come from this empty
		// submit.
		ShadowToast.reset();
		feedback.findViewById(R.id.tv_btn_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, toast());
		text.setText("司机很准时");
		feedback.findViewById(R.id.tv_btn_submit).performClick();
		waitFor(() -> "反馈成功".equals(toast()));
		assertEquals("", text.getText().toString());
	}

	/** SystemFragment's notice text: off, stations or minutes ahead, read from numberBigMap at noticeContent-1. */
	@Test
	public void noticeText() throws Exception {
		// Each row holds notice, noticeContent and the expected text; for example, notice 1 with
		// content 3 gives three stations ahead, while notice 0 reads as off whatever the content
		// is.
		String[][] cases = { { "0", "1", "关闭" }, { "1", "3", "提前三站通知" }, { "2", "10", "提前十分钟通知" } };
		for (String[] c : cases) {
			restartServer(d -> {
				JsonObject student = d.getAsJsonArray("students").get(0).getAsJsonObject();
				student.addProperty("notice", Integer.parseInt(c[0]));
				student.addProperty("noticeContent", Integer.parseInt(c[1]));
			});
			// The stored token is cleared so that each round logs in again and reads the student
			// from the restarted server.
			App.setTokenId("");
			assertEquals(c[2], text(menu(login("13800000001", "123456"), R.id.tv_btn_setting), R.id.tv_notify_type));
		}
	}
}
