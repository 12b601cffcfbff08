/*
 * Screen where a user enters a phone number to begin registering. Submitting a non-empty field
 * asks the server through API_USER_IS_HAVE whether the number is known. If the reply flags a
 * student, a toast reports the number as taken. Otherwise RegisterActivity opens with the number
 * and this screen closes. A receiver registered in onCreate also closes the screen when an
 * ACTION_REGISTER_SUCCESS broadcast arrives.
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
import android.widget.TextView;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.BaseActivity;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.entity.res.RegistPhoneHaveResponse;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.service.BaseService;
import com.p.lib.service.SimpleServiceCallback;
import com.p.lib.util.UITools;

public class RegisterPhoneActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText tv_phone;
	private Button btn_submit;
	private TextView tv_btn_login;
	/**
	 * Any broadcast matching the filter set up in onCreate simply finishes this screen; the intent
	 * contents are ignored.
	 */
	private BroadcastReceiver registerSuccessReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_register_phone);
		initView();
		registerReceiver(registerSuccessReciever, new IntentFilter(MainService.ACTION_REGISTER_SUCCESS));
	}
	@Override
	protected void onDestroy()
	{
		// The receiver registered in onCreate is released here, once, however the screen goes:
		// the login link, next(), the success broadcast or the system destroying it.
		unregisterReceiver(registerSuccessReciever);
		super.onDestroy();
	}

	private void initView() {

		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_phone = findEditTextById(R.id.tv_phone);
		tv_btn_login = findTextViewById(R.id.tv_btn_login);

		btn_submit.setOnClickListener(this);
		tv_btn_login.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_login:
			finish();
			break;
		
		case R.id.btn_submit:

			sendCode();
			break;

		}

	}

	private void sendCode() {
		// When UITools.isEmpty reports the field empty, nothing happens: no request is sent and no
		// message is shown.
		if (!UITools.isEmpty(tv_phone)) {
			userHave();
		}
	}
	private void next()
	{
		Intent intent = new Intent();
		intent.setClass(context, RegisterActivity.class);
		// The number goes under the "data" extra as a ParamPost keyed "mobile". This screen then
		// finishes, so going back from RegisterActivity skips it.
		intent.putExtra("data", ParamPost.build("mobile",tv_phone.getText()));
		startActivity(intent);
		this.finish();
	}
	
	private void userHave() {
		// hideProgress is the first step of done, so the indicator clears on success and on
		// failure alike.
		progress("");
		BaseService.get(MainService.API_USER_IS_HAVE, ParamPost.build("mobile",
				tv_phone.getText()),
				new SimpleServiceCallback<RegistPhoneHaveResponse>() {

					@Override
					public void done(int what,
							ServiceResponse<RegistPhoneHaveResponse> result) {
						hideProgress();
						if (result.isResponseSuccess()) {
							// Only a successful reply with isStudent false lets the flow continue
							// to next().
							if (result.data.isStudent) {
								App.toast("该手机号码已存在！");
							} else {
								next();
							}
						}else{
							// The failure text is read from result.data, so this branch depends on
							// the reply carrying a data body.
							App.toast(result.data.getMessage());
						}

					}

				});
	}
}
