/*
 * Single-screen registration: phone, student name, password and email fields, plus a school, route
 * and site picked in separate chooser activities. One ParamPost gathers the campus and route
 * values as each chooser opens, and the remaining fields just before posting to the register API.
 * Choices are ordered: a route needs a school, a site needs a route, and a new upper choice clears
 * the lower ones. On success a dialog reports pending approval, and either button closes the
 * screen.
 */
package cc.ixladex.schoolbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.BaseActivity;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.dialog.MessageDialog;
import cc.ixladex.schoolbus.entity.Route;
import cc.ixladex.schoolbus.entity.School;
import cc.ixladex.schoolbus.entity.Site;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.entity.res.BaseResponse;
import com.p.lib.service.BaseService;
import com.p.lib.service.SimpleServiceCallback;
import com.p.lib.util.Tools;
import com.p.lib.util.UITools;

/**
 * 注册：手机号+姓名+密码+邮箱 (+学校+线路+站点)
 */
public class RegisterNewActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText tv_phone;
	private EditText tv_user_name;
	private EditText tv_password;
	private EditText tv_email;

	private Button btn_school;
	private Button btn_road;
	private Button btn_site;
	private Button btn_submit;

	/**
	 * Used both as request codes and as the result codes that onActivityResult switches on.
	 */
	private static final int SCHOOL = 0;
	private static final int ROAD = 1;
	private static final int SITE = 2;

	/**
	 * Current selections; null means not chosen yet, and each is reset when a choice above it
	 * changes.
	 */
	private School school = null;
	private Route road = null;
	private Site site = null;

	private MessageDialog dialog;

	/**
	 * Accumulates every registration parameter. It is also passed to the route and site choosers
	 * so they see the chosen campus or route.
	 */
	private ParamPost paramPost = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_register_new);
		dialog = new MessageDialog(this);
		initView();
		setTitleName("注册账号");
		paramPost = new ParamPost();
	}

	private void initView() {
		tv_phone = findEditTextById(R.id.tv_phone);
		tv_user_name = (EditText) findViewById(R.id.tv_user_name);
		tv_password = (EditText) findViewById(R.id.tv_password);
		tv_email = (EditText) findViewById(R.id.tv_email);
		btn_school = findButtonById(R.id.btn_school);
		btn_road = findButtonById(R.id.btn_road);
		btn_site = findButtonById(R.id.btn_site);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_school.setOnClickListener(this);
		btn_road.setOnClickListener(this);
		btn_site.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_submit:
			verifyCode();
			break;
		case R.id.btn_school:
			intent.setClass(context, ChooseSchoolActivity.class);
			startActivityForResult(intent, SCHOOL);
			break;
		case R.id.btn_road:
			// The route list depends on the school, so the chooser is not opened without one.
			if (school == null) {
				App.toast("请先选择学校");
				break;
			}
			// Campus fields are added here rather than at submit so that ChooseLineActivity
			// receives them.
			paramPost.add("campusId", school.id);
			paramPost.add("campusName", school.name);
			intent.setClass(context, ChooseLineActivity.class);
			intent.putExtra("data", paramPost);
			startActivityForResult(intent, ROAD);
			break;
		case R.id.btn_site:
			if (road == null) {
				App.toast("请先选择线路");
				break;
			}
			// Route fields are added before opening ChooseSiteActivity, which receives paramPost
			// holding both campus and route.
			paramPost.add("routeId", road.id);
			paramPost.add("routeName", road.name);
			intent.setClass(context, ChooseSiteActivity.class);
			intent.putExtra("data", paramPost);
			startActivityForResult(intent, SITE);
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
	 * Checks run in a fixed order and stop at the first missing item, so each tap shows only one
	 * message.
	 */
	private void verifyCode() {
		if (UITools.isEmpty(tv_phone)) {
			App.toast("请输入手机号");
		} else if (UITools.isEmpty(tv_user_name)) {
			App.toast("请输入学生姓名");
		} else if (UITools.isEmpty(tv_password)) {
			App.toast("请输入密码");
		} else if (UITools.isEmpty(tv_email)) {
			App.toast("请输入邮箱");
		} else if (school == null) {
			App.toast("请选择学校");
		} else if (road == null) {
			App.toast("请选择路线");
		} else if (site == null) {
			App.toast("请选择站点");
		} else {
			register();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// Branches on resultCode, not requestCode, so each chooser must finish with SCHOOL, ROAD
		// or SITE as its result code. A null Intent, as when the user backs out without a result,
		// is ignored above.
		switch (resultCode) {
		case SCHOOL:
			school = (School) data.getSerializableExtra("data");
			btn_school.setText(school.name);
			// A new school invalidates route and site, so both are cleared and their buttons
			// blanked.
			road = null;
			site = null;
			btn_road.setText("");
			btn_site.setText("");
			break;
		case ROAD:
			road = (Route) data.getSerializableExtra("data");
			btn_road.setText(road.name);
			// Example: picking route B after route A and a site leaves site null, so submit asks
			// for a site again.
			site = null;
			btn_site.setText("");
			break;
		case SITE:
			site = (Site) data.getSerializableExtra("data");
			btn_site.setText(site.name);
			break;

		default:
			break;
		}
	}

	private void register() {
		paramPost.add("mobile", tv_phone.getText());
		paramPost.add("password", tv_password.getText());
		paramPost.add("name", tv_user_name.getText());
		paramPost.add("email", tv_email.getText());
		paramPost.add("siteId", site.id);
		paramPost.add("siteName", site.name);
		paramPost.add("mobileSequence", Tools.getUniqueId(this));// 验证设备唯一性
		progress("注册中...");
		BaseService.post(MainService.API_REGISTER, paramPost,
				new SimpleServiceCallback<BaseResponse>() {
					@Override
					public void done(int what,
							ServiceResponse<BaseResponse> result) {
						hideProgress();
						if (result.isResponseSuccess()) {
							// The dialog only tells the user the account awaits approval; both of
							// its buttons close the screen.
							dialog.setMessage("已注册成功，请等待审批")
									.setFirstButtonText("取消")
									.setSecondButtonText("确认")
									.setFirstBtnListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													finish();
												}
											})
									.setSecondBtnListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													finish();
												}
											});
							dialog.show();
						} else {
							App.toast(result.getMessage());
						}
					}
				});
	}
}
