/*
 * Login screen: with a stored token it goes straight to HomeActivity; otherwise it posts phone and
 * password to the login API. A successful login stores the returned student and token in App,
 * opens HomeActivity and closes this screen. Links open registration and the first
 * password-recovery screen.
 */
package cc.ixladex.schoolbus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.BaseActivity;
import cc.ixladex.schoolbus.HomeActivity;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.entity.res.GetUserByIdResponse;
import cc.ixladex.schoolbus.entity.res.LoginResponse;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.service.BaseService;
import com.p.lib.service.SimpleServiceCallback;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_login;
	private EditText tv_phone;
	private EditText tv_pwd;
	private TextView tv_btn_register;
	private TextView tv_btn_forgotpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// next() starts HomeActivity and finishes, but onCreate still continues and inflates the
		// layout below.
		if (!App.getTokenId().equals("")) {
			// 如果sp中存在id，则直接转跳homeactivity
			next();
		}
		setContentView(R.layout.ac_login);
		initView();
	}

	private void initView() {
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_phone = findEditTextById(R.id.tv_phone);
		tv_pwd = findEditTextById(R.id.tv_pwd);
		tv_btn_register = (TextView) findViewById(R.id.tv_btn_register);
		tv_btn_forgotpwd = (TextView) findViewById(R.id.tv_btn_forgotpwd);
		tv_btn_register.setOnClickListener(this);
		tv_btn_forgotpwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_btn_register:
			startActivity(new Intent(LoginActivity.this,
					RegisterNewActivity.class));
			break;
		case R.id.tv_btn_forgotpwd:
			startActivity(new Intent(LoginActivity.this,
					ForgotPwdFirstActivity.class));
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void login() {
		// Fields are checked in order, so only the first missing one is reported; values are not
		// trimmed, so text made only of spaces passes the check.
		if (tv_phone.getText().toString().isEmpty()) {
			App.toast("请输入用户名！");
		} else if (tv_pwd.getText().toString().isEmpty()) {
			App.toast("请输入密码！");
		} else {
			progress("登录中...");
			ParamPost params = new ParamPost();
			params.add("mobile", tv_phone.getText().toString());
			params.add("password", tv_pwd.getText().toString());

			BaseService.post(MainService.API_LOGIN, params,
					new SimpleServiceCallback<LoginResponse>() {
						@Override
						public void done(int what,
								ServiceResponse<LoginResponse> result) {
							hideProgress();
							if (result.isResponseSuccess()) {
								// User and token are stored before next() so HomeActivity can read
								// them from App.
								App.setUser(result.data.student);
								App.setTokenId(result.data.tokenId);
								next();
							} else {
								// A suspended account is recognised by the server message ending
								// in either an ASCII or a full-width exclamation mark. Other
								// failures show the server message, with "登录失败" passed to
								// getMessage.
								if (result.getMessage().equals("用户暂停使用!")
										|| result.getMessage().equals("用户暂停使用！")) {
									App.toast("登录失败，您的账号已被暂停使用！");
								} else {
									App.toast(result.getMessage("登录失败"));
								}
							}
						}
					});
		}
	}

	/**
	 * Reloads the current user by id with a GET request, replaces the stored user and then opens
	 * HomeActivity; suspension is handled the same way as in login.
	 */
	private void getUserById() {
		progress("");
		ParamPost params = new ParamPost();
		params.add("id", App.getCurrentUser().id);
		MainService.get(MainService.API_GET_BYID, params,
				new SimpleServiceCallback<GetUserByIdResponse>() {
					@Override
					public void done(int what,
							ServiceResponse<GetUserByIdResponse> result) {
						hideProgress();
						if (result.isResponseSuccess()) {
							App.setUser(result.data.data);
							next();
						} else {
							if (result.getMessage().equals("用户暂停使用!")
									|| result.getMessage().equals("用户暂停使用！")) {
								App.toast("登录失败，您的账号已被暂停使用！");
							} else {
								App.toast(result.getMessage("登录失败"));
							}
						}
					}
				});
	}

	/**
	 * Finishing after startActivity removes the login screen from the back stack, so Back from
	 * home does not return here.
	 */
	private void next() {
		Intent intent = new Intent();
		intent.setClass(context, HomeActivity.class);
		startActivity(intent);
		finish();
	}
}
