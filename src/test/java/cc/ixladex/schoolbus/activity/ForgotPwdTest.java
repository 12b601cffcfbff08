/*
 * Drives the two-screen password reset in Robolectric. The first screen takes a mobile number and
 * starts the second. The second screen's code field and submit button are then exercised against
 * the harness's server. forgotPassword captures standard output to read the new password from the
 * printed message, then logs in with it. forgotPasswordChecks walks through the refusals, the
 * resend with its countdown, and an unregistered number. Each test builds its own first screen
 * through second, which keeps it in a field so the finishing check can reach both screens.
 */
package cc.ixladex.schoolbus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.Harness;
import cc.ixladex.schoolbus.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgotPwdTest extends Harness {
	/**
	 * Kept after second returns so that forgotPassword can also assert that the first screen
	 * finished.
	 */
	private ForgotPwdFirstActivity first;

	/** Sends a code for the mobile from the first screen and opens the second screen it starts. */
	private ForgotPwdSecondActivity second(String mobile) {
		first = Robolectric.buildActivity(ForgotPwdFirstActivity.class).setup().get();
		((EditText) first.findViewById(R.id.txt_phone)).setText(mobile);
		first.findViewById(R.id.btn_submit).performClick();
		// The click's work completes asynchronously, so this polls until an intent is queued
		// instead of reading an empty queue.
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		// peek leaves the intent queued, and getNextStartedActivity removes it. The second screen
		// is built from that intent, so it gets whatever extras the first screen put in.
		return Robolectric.buildActivity(ForgotPwdSecondActivity.class,
				shadowOf(first).getNextStartedActivity()).setup().get();
	}

	private static void submit(ForgotPwdSecondActivity s, String code) {
		((EditText) s.findViewById(R.id.tv_code)).setText(code);
		s.findViewById(R.id.btn_submit).performClick();
	}

	/** addVerifyCode, verifyCode, retrievePassword; both screens close and the new password logs in. */
	@Test
	public void forgotPassword() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		// The new password is read from what gets printed. Autoflush and UTF-8 let the Chinese
		// pattern match the decoded bytes.
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			ForgotPwdSecondActivity s = second("13800000001");
			submit(s, server.verifyCode("13800000001"));
			waitFor(() -> toast() != null);
			assertEquals("新密码已发送到您的手机，请查收", toast());
			assertTrue(first.isFinishing() && s.isFinishing());
		} finally {
			// Restored in finally so that a failed assertion does not leave System.out redirected
			// for later tests.
			System.setOut(out);
		}
		// Group 1 is the run of digits after the marker text, which is then used as the login
		// password.
		Matcher m = Pattern.compile("新密码是 (\\d+)").matcher(sms.toString("UTF-8"));
		assertTrue(m.find());
		login("13800000001", m.group(1));
		assertEquals("张小明", App.getCurrentUser().name);
	}

	/** An empty or wrong code is refused, resend sends a new code, an unregistered number (1023) is told to register. */
	@Test
	public void forgotPasswordChecks() {
		ForgotPwdSecondActivity s = second("13900000077");
		// Read before the resend so that the later inequality check can show the resend replaced
		// it.
		String code = server.verifyCode("13900000077");
		submit(s, "");
		// Asserted without waiting, so the empty code is refused at once, before any request.
		assertEquals("请输入验证码", toast());
		submit(s, "000000");
		waitFor(() -> "验证码错误!".equals(toast()));
		TextView msg = s.findViewById(R.id.tv_msg);
		s.findViewById(R.id.btn_send_code).performClick();
		// This message is set synchronously on the click, before the send request returns.
		assertEquals("请稍候，正在发送验证码...", msg.getText().toString());
		waitFor(() -> msg.getText().toString().equals("验证码已发送到你的手机，请查收"));
		assertEquals("重新获取\n(59s)", ((TextView) s.findViewById(R.id.btn_send_code)).getText().toString());
		assertTrue(!code.equals(server.verifyCode("13900000077")));
		submit(s, server.verifyCode("13900000077"));
		waitFor(() -> "帐号未注册，请先注册帐号".equals(toast()));
	}
}
