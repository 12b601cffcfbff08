/*
 * Registration step that collects a verification code, student name, password and email for the
 * phone carried in the ParamPost received as "data". The send button runs the same 60-second
 * countdown as the recovery screen, started at once when the screen opens. On submit, the fields
 * are appended to the received ParamPost and passed on to ChooseSchoolActivity. This screen stays
 * open until an ACTION_REGISTER_SUCCESS broadcast finishes it.
 */
package cc.ixladex.schoolbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request parameters from the previous step; must contain "mobile", which sendCode reads.
	 */
	private ParamPost paramPost = null;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private BroadcastReceiver registerSuccessReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	private Button btn_send_code;
	private Button btn_submit;

	private EditText tv_code;
	private EditText tv_user_name;
	private EditText tv_password;
	private EditText tv_email;

	private TextView tv_msg;

	private int deCount = 60;

	private Handler handler = new Handler();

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
		contentView(R.layout.ac_register);
		initView();
		setTitleName("注册账号");
		// A missing extra leaves paramPost null, and both sendCode and next() read it.
		paramPost = (ParamPost) getIntent().getSerializableExtra("data");
		registerReceiver(registerSuccessReciever, new IntentFilter(
				MainService.ACTION_REGISTER_SUCCESS));
		// Starts the countdown on open, so the user must wait before asking for a new code.
		handler.post(deCountRun);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(registerSuccessReciever);
		handler.removeCallbacks(deCountRun);
		super.onDestroy();
	}

	private void initView() {
		tv_code = (EditText) findViewById(R.id.tv_code);
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		tv_user_name = (EditText) findViewById(R.id.tv_user_name);
		tv_password = (EditText) findViewById(R.id.tv_password);
		tv_email = (EditText) findViewById(R.id.tv_email);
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

	/**
	 * All four fields must be non-empty; the code is only checked for presence and is not added to
	 * the forwarded parameters.
	 */
	private void verifyCode() {
		if (UITools.isEmpty(tv_code)) {
			App.toast("请输入验证码");
		} else if (UITools.isEmpty(tv_user_name)) {
			App.toast("请输入学生姓名");
		} else if (UITools.isEmpty(tv_password)) {
			App.toast("请输入密码");
		} else if (UITools.isEmpty(tv_email)) {
			App.toast("请输入邮箱");
		} else {
			next();
		}
	}

	private void next() {
		// The received ParamPost instance is extended in place and sent on to the next screen as
		// the "data" extra.
		paramPost.add("password", tv_password.getText());
		paramPost.add("name", tv_user_name.getText());
		paramPost.add("email", tv_email.getText());
		Intent intent = new Intent(this, ChooseSchoolActivity.class);
		intent.putExtra("data", paramPost);
		startActivity(intent);
	}

	private void sendCode() {
		tv_msg.setText("请稍候，正在发送验证码...");
		BaseService.post(MainService.API_SEND_VERIFY_CODE,
				ParamPost.build("mobile", paramPost.get("mobile")),new SimpleServiceCallback<BaseResponse>(){
					@Override
					public void done(int what, ServiceResponse<BaseResponse> result) {
						hideProgress();
						if(result.isResponseSuccess()){
							tv_msg.setText("验证码已发送到你的手机，请查收");
						} else {
							tv_msg.setText("验证码发送失败，请重试");
							App.toast(result.getMessage());
						}
					}
				});
	}
}
