/*
 * First step of password recovery. A non-empty phone number is posted to the verify-code API, and
 * on success ForgotPwdSecondActivity opens with the number as a String under "data". This screen
 * stays in the back stack after that. An ACTION_FORGET_PWD_SUCCESS broadcast finishes it.
 */
package cc.ixladex.schoolbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class ForgotPwdFirstActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText txt_phone;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_forgot_pwd_1);
		setTitleName("忘记密码");

		txt_phone = (EditText) findViewById(R.id.txt_phone);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		// Registered once in onCreate and removed in onDestroy, so the receiver lives as long as
		// this screen, including while later steps sit on top of it.
		registerReceiver(registerSuccessReciever, new IntentFilter(
				MainService.ACTION_FORGET_PWD_SUCCESS));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_submit:
			sendCode();
			break;

		default:
			break;
		}

	}

	/**
	 * Finishes this screen whenever the forgot-password success action is broadcast, so the user
	 * does not land back on the phone entry after recovery.
	 */
	private BroadcastReceiver registerSuccessReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// Must stay paired with the registration in onCreate; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(registerSuccessReciever);
		super.onDestroy();
	}

	@Override
	public void clickLeft() {

		finish();
		super.clickLeft();
	}

	private void sendCode() {
		// An empty phone field sends nothing and shows no message.
		if (!UITools.isEmpty(txt_phone)) {

			progress("正在发送验证码...");
			BaseService.post(MainService.API_SEND_VERIFY_CODE, ParamPost.build("mobile",
					txt_phone.getText()), new SimpleServiceCallback<BaseResponse>() {

				@Override
				public void done(int what, ServiceResponse<BaseResponse> obj) {
					hideProgress();
					if (obj.isResponseSuccess()) {
						Intent intent = new Intent(ForgotPwdFirstActivity.this,
								ForgotPwdSecondActivity.class);
						// Passed as a String rather than the live Editable, so the next screen
						// gets the number as it was when the code was sent.
						intent.putExtra("data", txt_phone.getText().toString());
						startActivity(intent);
					} else {
						App.toast(obj.getMessage());
					}
				}

			});
		}
	}
}
