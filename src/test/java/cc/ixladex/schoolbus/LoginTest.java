/*
 * Robolectric tests of the login flow against the test server. Each test builds LoginActivity,
 * fills both fields through submit and clicks login, then checks the toast, the next started
 * activity, the stored preferences or the expiry dialog. prefs opens the preference file the app
 * keeps tokenId in, so a test can seed a token before the screen starts or check that one was
 * written. The last two tests reach HomeActivity through Harness's login and then use
 * restartServer to change the server's state in the middle of a test.
 */
package cc.ixladex.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cc.ixladex.schoolbus.activity.LoginActivity;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.entity.res.BaseResponse;
import com.p.lib.service.SimpleServiceCallback;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends Harness {

	private static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE; the file name must be the one the app reads tokenId
		// from, or the token seeded in start would not send the second login screen home.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.p.lib.preferences", 0);
	}

	private static void submit(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.tv_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.tv_pwd)).setText(password);
		// Both fields are overwritten before the click on every call, so text left from an earlier
		// submit never carries into the next attempt.
		login.findViewById(R.id.btn_login).performClick();
	}

	/** The manifest's App starts, the login screen shows; a stored tokenId goes straight home. */
	@Test
	public void start() {
		// Later assertions read App's static user and token, so the manifest's application class
		// must be the one running.
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("登录", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
		assertEquals("手机号", ((TextView) login.findViewById(R.id.tv_phone)).getHint().toString());
		// With no stored token, the login screen starts nothing.
		assertNull(shadowOf(login).getNextStartedActivity());

		// commit writes the preference at once, so the value is on disk before the second
		// activity's setup reads it.
		prefs().edit().putString("tokenId", "stored").commit();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	/** Empty fields, a refused and a suspended login toast; success stores user and token and opens home. */
	@Test
	public void logIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The two empty-field checks toast without a server call, so they are asserted at once;
		// the refused logins below need waitFor because their replies arrive later.
		submit(login, "", "123456");
		assertEquals("请输入用户名！", toast());
		submit(login, "13800000001", "");
		assertEquals("请输入密码！", toast());
		submit(login, "13800000001", "654321");
		waitFor(() -> "登录失败手机号或密码错误!".equals(toast()));
		submit(login, "13800000003", "123456");
		waitFor(() -> "登录失败，您的账号已被暂停使用！".equals(toast()));
		// None of the four refused attempts may have opened home.
		assertNull(shadowOf(login).getNextStartedActivity());

		submit(login, "13800000001", "123456");
		// peek leaves the intent queued, because getNextStartedActivity on the next line removes
		// it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("张小明", App.getCurrentUser().name);
		// The default of "" makes a missing token count as empty, so this passes only if a real
		// token was written.
		assertFalse(prefs().getString("tokenId", "").isEmpty());
	}

	/** After the server forgets the token, the notice poll brings the expiry dialog, whose button opens login. */
	@Test
	public void expiredLogin() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		// The lambda edits nothing, so the server comes back with its data unchanged.
		restartServer(data -> {});
		// Advancing the main looper clock by five seconds lets the scheduled notice poll run
		// against the restarted server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已过期，请重新登录!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button click before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	/** Other refusals, and a 1002 while home is paused, raise no expiry dialog. */
	@Test
	public void expiryDialogOnlyFor1002OnShownHome() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		// One flag per request; answer sets its flag to true only when the reply is a refusal, so
		// a successful reply would leave waitFor spinning.
		boolean[] done = new boolean[2];
		// A wrong old password is refused, but not as an expired login, so no dialog may follow.
		MainService.post(MainService.API_UPDATE_PASSWORD, ParamPost.build("id", App.getCurrentUser().id, "password", "1", "oldPassword", "x"), answer(done, 0));
		waitFor(() -> done[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Pausing home before the next refusal checks that an expired-login reply is ignored while
		// home is not shown.
		new Instrumentation().callActivityOnPause(home);
		restartServer(data -> {});
		MainService.get(MainService.API_FIND_NOTICE, ParamPost.build("routeId", 1), answer(done, 1));
		waitFor(() -> done[1]);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Builds a callback that records, at index i, whether the reply was refused; for example, a
	 * refused reply sets done[i] to true.
	 */
	private static SimpleServiceCallback<BaseResponse> answer(boolean[] done, int i) {
		return new SimpleServiceCallback<BaseResponse>() {
			@Override
			public void done(int what, ServiceResponse<BaseResponse> obj) {
				done[i] = !obj.isResponseSuccess();
			}
		};
	}
}
