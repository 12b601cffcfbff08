/*
 * Second step of password recovery for the phone number passed in the "data" extra: the user can
 * request a verification code, then submit it. A Handler-driven countdown on the send button
 * blocks repeat requests, because clicks only send when the label reads exactly "重新获取". Submitting
 * verifies the code with the server, broadcasts ACTION_FORGET_PWD_SUCCESS and finishes. It then
 * asks the server to retrieve the password for the same phone.
 */
package cc.ixladex.schoolbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.BaseActivity;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.entity.res.BaseResponse;
import com.p.lib.service.BaseService;
import com.p.lib.service.SimpleServiceCallback;
import com.p.lib.util.UITools;

public class ForgotPwdSecondActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_send_code;
	private Button btn_submit;

	private EditText tv_code;

	private TextView tv_msg;

	private String phone;

	/**
	 * Seconds left before another code can be requested; reset to 60 on each accepted send click
	 * and counted down by deCountRun.
	 */
	private int deCount = 60;

	private Handler handler = new Handler();

	/**
	 * Runs once per second on the main thread. Example: a click sets 60 and posts it, so the first
	 * run shows 59s; the run about 59 seconds later reaches 0, stops re-posting and restores the
	 * plain label that onClick checks for.
	 */
	private Runnable deCountRun = new Runnable() {
		@Override
		public void run() {
			deCount--;
			if (deCount == 0) {
				btn_send_code.setText("重新获取");
			} else {
				btn_send_code.setText("重新获取\n(" + deCount + "s)");
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_forgot_pwd_2);
		initView();
		setTitleName("忘记密码");
		// Phone number entered on the previous screen; every request here sends it as "mobile".
		phone = getIntent().getStringExtra("data");
	}

	@Override
	protected void onDestroy() {
		// Removes pending ticks so the runnable does not touch the button after the activity is
		// gone.
		handler.removeCallbacks(deCountRun);
		super.onDestroy();
	}

	private void initView() {
		tv_code = (EditText) findViewById(R.id.tv_code);
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_msg = findTextViewById(R.id.tv_msg);
		btn_send_code.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			verifyCode();
			break;
		case R.id.btn_send_code:
			// The text comparison acts as the enabled flag: while a countdown label such as
			// "重新获取\n(42s)" is showing, clicks do nothing.
			if (btn_send_code.getText().toString().equals("重新获取")) {
				deCount = 60;
				btn_send_code.setText("重新获取\n(" + deCount + "s)");
				handler.post(deCountRun);
				sendCode();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void clickLeft() {
		finish();
		super.clickLeft();
	}

	private void verifyCode() {
		if (UITools.isEmpty(tv_code)) {
			App.toast("请输入验证码");
		} else {
			progress("正在验证...");
			// The entered code is sent under the "password" key together with the phone.
			ParamPost param = ParamPost.build("mobile", phone, "password",
					tv_code.getText());
			BaseService.post(MainService.API_VERIFY_CODE, param,
					new SimpleServiceCallback<BaseResponse>() {
						@Override
						public void done(int what,
								ServiceResponse<BaseResponse> result) {
							hideProgress();
							if (result.isResponseSuccess()) {
								sendBroadcast(new Intent(MainService.ACTION_FORGET_PWD_SUCCESS));
								finish();
								next();
							} else {
								App.toast(result.getMessage());
							}
						}
					});
		}
	}

	/**
	 * Asks the server to retrieve the password for the phone. Code 1023 in the response body, on
	 * success or on failure, is reported as an unregistered account; any other result shows the
	 * server message.
	 */
	private void next() {
		ParamPost param = ParamPost.build("mobile", phone);
		BaseService.post(MainService.API_RETRIEVE_PASSWORD, param,
				new SimpleServiceCallback<BaseResponse>() {
					@Override
					public void done(int what,
							ServiceResponse<BaseResponse> result) {
						if (result.isResponseSuccess()) {
							if (result.data.code == 1023) {
								App.toast("帐号未注册，请先注册帐号");
							} else {
								App.toast(result.getMessage());
								sendBroadcast(new Intent(MainService.ACTION_FORGET_PWD_SUCCESS));
								finish();
							}
						} else {
							if (result.data.code == 1023) {
								App.toast("帐号未注册，请先注册帐号");
							} else {
								App.toast(result.getMessage());
							}
						}
					}

				});
	}

	private void sendCode() {
		// The status text stays until the callback replaces it with a sent or failed message.
		tv_msg.setText("请稍候，正在发送验证码...");
		BaseService.post(MainService.API_SEND_VERIFY_CODE,
				ParamPost.build("mobile", phone),
				new SimpleServiceCallback<BaseResponse>() {
					@Override
					public void done(int what,
							ServiceResponse<BaseResponse> result) {
						hideProgress();
						if (result.isResponseSuccess()) {
							tv_msg.setText("验证码已发送到你的手机，请查收");
						} else {
							tv_msg.setText("验证码发送失败，请重试");
							App.toast(result.getMessage());
						}
					}
				});
	}
}
