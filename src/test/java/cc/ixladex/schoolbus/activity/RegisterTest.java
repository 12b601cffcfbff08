/*
 * Drives the registration screens in Robolectric along two paths. The first is
 * RegisterNewActivity, with four text fields and three pickers. The second is
 * RegisterPhoneActivity, then RegisterActivity, which hands its fields on to ChooseSchoolActivity.
 * pick builds the picker from the intent the screen queued, clicks a row, and feeds the result
 * back through receiveResult. Because of this, every click that starts a picker must be followed
 * by exactly one pick, in the same order. checks steps through the validation toasts, filling one
 * more field after each one.
 */
package cc.ixladex.schoolbus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.ixladex.schoolbus.Harness;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.dialog.MessageDialog;

import com.p.lib.entity.post.ParamPost;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends Harness {
	/**
	 * Same order in which the screen's submit asks for them in registerNewChecks: phone, name,
	 * password, email.
	 */
	private static final int[] FIELDS = {R.id.tv_phone, R.id.tv_user_name, R.id.tv_password, R.id.tv_email};

	/** Opens the picker the screen started, clicks a row of its list and hands its result back. */
	@SuppressWarnings("unchecked")
	private static void pick(Activity screen, int list, int row) throws Exception {
		// Removes the queued intent, so a second pick without a new click would read the next
		// intent or null.
		Intent started = shadowOf(screen).getNextStartedActivity();
		// The class is loaded from the intent's component name, so one helper serves both the line
		// list and the station list.
		Activity picker = Robolectric.buildActivity((Class<Activity>) Class.forName(
				started.getComponent().getClassName()), started).setup().get();
		ListView lv = picker.findViewById(list);
		// The list fills asynchronously. This waits until the adapter holds more than row items;
		// for example, row 1 needs a count of at least 2.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row);
		// row is passed as both the position and the id of the clicked item.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		assertTrue(picker.isFinishing());
		// Returns the picker's result code and intent as the system would, which lets the screen
		// update its button text.
		shadowOf(screen).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * The order matters: a route before a school, or a site before a route, is refused with a
	 * toast.
	 */
	private static void pickAll(Activity a, int school, int road, int site) throws Exception {
		a.findViewById(R.id.btn_school).performClick();
		pick(a, R.id.lv_choose_line, school);
		a.findViewById(R.id.btn_road).performClick();
		pick(a, R.id.lv_choose_line, road);
		a.findViewById(R.id.btn_site).performClick();
		pick(a, R.id.lv_choose_station, site);
	}

	/** Clicks submit, expecting each toast in turn, filling the next field after each. */
	private static void checks(Activity a, int[] ids, String[] values, String... toasts) {
		// Round i clicks submit and expects toasts[i], then fills field i so the next click passes
		// that check. Extra toasts beyond ids.length are checked with nothing filled; for example,
		// the fifth, "请选择学校", comes after all four fields. values is never read when ids is empty,
		// so it may be null.
		for (int i = 0; i < toasts.length; i++) {
			a.findViewById(R.id.btn_submit).performClick();
			assertEquals(toasts[i], toast());
			if (i < ids.length)
				((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** School, route and site picked, addStudent, the approval dialog; the account now awaits approval. */
	@Test
	public void registerNew() throws Exception {
		RegisterNewActivity a = Robolectric.buildActivity(RegisterNewActivity.class).setup().get();
		String[] values = {"13900000099", "孙小新", "abc123", "sun@example.com"};
		for (int i = 0; i < 4; i++)
			((EditText) a.findViewById(FIELDS[i])).setText(values[i]);
		// Picks the second school, the first route and the second site; their names are asserted
		// below.
		pickAll(a, 1, 0, 1);
		assertEquals("明德学校滨江校区", text(a, R.id.btn_school));
		assertEquals("滨江1号线", text(a, R.id.btn_road));
		assertEquals("长河路", text(a, R.id.btn_site));
		// The device id is set before submit; the server is later expected to hold it for this
		// mobile.
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		a.findViewById(R.id.btn_submit).performClick();
		// Submitting is asynchronous, so this waits until the latest dialog is a MessageDialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("已注册成功，请等待审批", ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
		// btn_2 on the dialog finishes the registration screen.
		d.findViewById(R.id.btn_2).performClick();
		assertTrue(a.isFinishing());
		assertEquals("a1b2c3d4", server.mobileSequence(values[0]));

		// A fresh login with the new credentials shows the account as awaiting approval instead of
		// logging in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.tv_phone)).setText(values[0]);
		((EditText) login.findViewById(R.id.tv_pwd)).setText(values[2]);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> toast() != null);
		assertEquals("登录失败账号正在审批中，请等待审批!", toast());
	}

	/** The toasts for each missing field and pick, route after school, site after route, a new school clears both, a taken number refused. */
	@Test
	public void registerNewChecks() throws Exception {
		RegisterNewActivity a = Robolectric.buildActivity(RegisterNewActivity.class).setup().get();
		// Refused synchronously: no school has been picked yet.
		a.findViewById(R.id.btn_road).performClick();
		assertEquals("请先选择学校", toast());
		checks(a, FIELDS, new String[] {"13800000001", "张小明", "654321", "z@example.com"},
				"请输入手机号", "请输入学生姓名", "请输入密码", "请输入邮箱", "请选择学校");
		a.findViewById(R.id.btn_school).performClick();
		pick(a, R.id.lv_choose_line, 0);
		a.findViewById(R.id.btn_site).performClick();
		assertEquals("请先选择线路", toast());
		// With an empty ids array this is a single submit; all fields and the school are already
		// set.
		checks(a, new int[0], null, "请选择路线");
		a.findViewById(R.id.btn_road).performClick();
		pick(a, R.id.lv_choose_line, 0);
		checks(a, new int[0], null, "请选择站点");
		a.findViewById(R.id.btn_site).performClick();
		pick(a, R.id.lv_choose_station, 0);
		// Picking a school again clears both the route and the site, so their joined text is empty
		// and submit asks for a route again.
		a.findViewById(R.id.btn_school).performClick();
		pick(a, R.id.lv_choose_line, 0);
		assertEquals("", text(a, R.id.btn_road) + text(a, R.id.btn_site));
		checks(a, new int[0], null, "请选择路线");
		// Everything is now valid, but 13800000001 is already registered, so the server answer is
		// the refusal toast and no success dialog appears.
		pickAll(a, 0, 1, 0);
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "该手机号码已存在！".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);
	}

	/** countByMobile refuses a known number and passes a new one on; the countdown, resend through addVerifyCode, the field checks, then ChooseSchoolActivity. */
	@Test
	public void registerByPhone() throws Exception {
		RegisterPhoneActivity p = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		EditText phone = p.findViewById(R.id.tv_phone);
		phone.setText("13800000002");
		// The known number is refused asynchronously, and the screen stays open.
		p.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> toast() != null);
		assertEquals("该手机号码已存在！", toast());
		assertFalse(p.isFinishing());
		phone.setText("13900000088");
		p.findViewById(R.id.btn_submit).performClick();
		// A new number starts the next screen, and this screen finishes.
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		assertTrue(p.isFinishing());
		p.findViewById(R.id.tv_btn_login).performClick();

		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(p).getNextStartedActivity()).setup().get();
		// The countdown is already running at 59s when the screen opens, without pressing send.
		assertEquals("重新获取\n(59s)", text(r, R.id.btn_send_code));
		// After 58 s of looper time it reads 1s, one step per second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		assertEquals("重新获取\n(1s)", text(r, R.id.btn_send_code));
		r.findViewById(R.id.btn_send_code).performClick();
		// Pressing during the countdown does nothing: the button still reads 1s and tv_msg stays
		// empty, so the joined text equals the button text alone.
		assertEquals("重新获取\n(1s)", text(r, R.id.btn_send_code) + text(r, R.id.tv_msg));
		// The last second elapses, so the next press sends again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		r.findViewById(R.id.btn_send_code).performClick();
		assertEquals("请稍候，正在发送验证码...", text(r, R.id.tv_msg));
		waitFor(() -> text(r, R.id.tv_msg).equals("验证码已发送到你的手机，请查收"));
		assertEquals("重新获取\n(59s)", text(r, R.id.btn_send_code));
		String code = server.verifyCode("13900000088");
		// Four submits, one per missing field, with the code filled first.
		checks(r, new int[] {R.id.tv_code, R.id.tv_user_name, R.id.tv_password, R.id.tv_email},
				new String[] {code, "周小亮", "abc123", "zhou@example.com"},
				"请输入验证码", "请输入学生姓名", "请输入密码", "请输入邮箱");
		// With every field set, submit starts ChooseSchoolActivity with a ParamPost under "data"
		// rather than calling the server.
		r.findViewById(R.id.btn_submit).performClick();
		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(ChooseSchoolActivity.class.getName(), next.getComponent().getClassName());
		ParamPost post = (ParamPost) next.getSerializableExtra("data");
		assertEquals("13900000088 周小亮 abc123 zhou@example.com", post.get("mobile") + " " + post.get("name")
				+ " " + post.get("password") + " " + post.get("email"));
	}
}
