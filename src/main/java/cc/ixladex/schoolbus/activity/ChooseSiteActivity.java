/*
 * Lists the stops of one route and handles a tap in one of two ways, chosen by what arrived under
 * "data". With a Route, a tap asks for confirmation, then updateStudent posts the current user's
 * new route and site and broadcasts ACTION_CHANGE_SITE on success. With a ParamPost, the tapped
 * Site is returned as result code 2. register adds the site and a mobileSequence to that
 * ParamPost, posts it as a registration and broadcasts ACTION_REGISTER_SUCCESS. The field site
 * holds the last tapped stop for these later steps.
 */
package cc.ixladex.schoolbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.BaseActivity;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.adapter.ChooseSiteAdapter;
import cc.ixladex.schoolbus.dialog.MessageDialog;
import cc.ixladex.schoolbus.entity.Route;
import cc.ixladex.schoolbus.entity.Site;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.entity.res.ArrayListResponse;
import com.p.lib.entity.res.BaseResponse;
import com.p.lib.service.BaseService;
import com.p.lib.service.SimpleServiceCallback;
import com.p.lib.util.Tools;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选择站点
 */
public class ChooseSiteActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView lv_choose_station;
	private ChooseSiteAdapter adapter;
	private ArrayList<Site> data = new ArrayList<Site>();
	private MessageDialog dialog;
	private Route route;
	ParamPost paramPost;
	/**
	 * Set on every tap, before the dialog or the result, and read later by updateStudent and
	 * register, which run only after a button press.
	 */
	Site site;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_choose_station);
		// initView must come before the request so that adapter exists when done() calls
		// notifyDataSetChanged.
		initView();
		// The caller must pass either a Route or a ParamPost carrying routeId; the request below
		// reads routeId from whichever one was set.
		Serializable obj = getIntent().getSerializableExtra("data");
		if (obj instanceof Route) {
			route = (Route) obj;
		}
		if (obj instanceof ParamPost) {
			paramPost = (ParamPost) obj;
		}

		dialog = new MessageDialog(this);

		progress("加载中...");

		BaseService.get(MainService.API_FIND_SITE_DETAIL,
				ParamPost.build("routeId", route != null ? route.id : paramPost
						.get("routeId")),
				new SimpleServiceCallback<ArrayListResponse<Site>>() {

					@Override
					public void done(int what,
							ServiceResponse<ArrayListResponse<Site>> obj) {
						hideProgress();
						if (obj.isResponseSuccess()) {
							data.addAll(obj.data.data);
							adapter.notifyDataSetChanged();

						} else {
							App.toast(obj.getMessage());
						}
					}
				});
	}

	private void initView() {
		setTitleName("选择站点");
		lv_choose_station = findListViewById(R.id.lv_choose_station);
		adapter = new ChooseSiteAdapter(context, data);
		lv_choose_station.setAdapter(adapter);
		lv_choose_station.setOnItemClickListener(this);
	}

	@Override
	public void clickLeft() {

		finish();
		super.clickLeft();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		site = data.get(position);

		// Each mode is checked through its own field rather than an else, so the dialog path and
		// the result path are chosen separately.
		if (route != null) {

			dialog.setMessage(
					"是否把" + site.name + "设置为关注站点？（修改关注站点需要审核才能生效）")
					.setFirstButtonText("取消")
					.setSecondButtonText("确认")
					.setFirstBtnListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.hide();

						}
					}).setSecondBtnListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The dialog is hidden rather than dismissed because the same instance
							// is reused later by register for its success message.
							dialog.hide();
							updateStudent();

						}
					});
			dialog.show();
		}
		if (paramPost != null) {
			Intent intent = new Intent();
			intent.putExtra("data", site);
			setResult(2, intent);
			finish();
		}

	}

	private void register() {
		// Needs paramPost and site, so this path applies only in the ParamPost mode after a tap
		// has set site.
		paramPost.add("siteId", site.id);
		paramPost.add("siteName", site.name);
		paramPost.add("mobileSequence", Tools.getUniqueId(this));
		progress("注册中...");
		BaseService.post(MainService.API_REGISTER, paramPost,
				new SimpleServiceCallback<BaseResponse>() {

					@Override
					public void done(int what,
							ServiceResponse<BaseResponse> obj) {
						hideProgress();
						if (obj.isResponseSuccess()) {

							dialog.setMessage("已注册成功，请等待审批")
									.setFirstButtonText("取消")
									.setSecondButtonText("确认")
									.setFirstBtnListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											finish();
										}
									})
									.setSecondBtnListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											finish();
										}
									});
							// Sent before the dialog shows, so a ChooseLineActivity opened with a
							// ParamPost closes behind this screen; either dialog button then
							// finishes this one too.
							sendBroadcast(new Intent(
									MainService.ACTION_REGISTER_SUCCESS));
							dialog.show();
						} else {
							App.toast(obj.getMessage());
						}

					}
				});
	}

	private void updateStudent() {
		ParamPost param = ParamPost.build();
		param.add("mobile", App.getCurrentUser().mobile);
		// Both the route and the tapped site are sent with the user's mobile, so this path needs
		// the Route mode, where route is non-null.
		param.add("routeId", route.id);
		param.add("routeName", route.name);
		param.add("siteId", site.id);
		param.add("siteName", site.name);

		progress("加载中...");
		BaseService.post(MainService.API_UPDATE_STUDENT, param,
				new SimpleServiceCallback<BaseResponse>() {

					@Override
					public void done(int what,
							ServiceResponse<BaseResponse> obj) {
						hideProgress();
						if (obj.isResponseSuccess()) {
							// ChooseLineActivity opened without a ParamPost listens for this
							// action, so on success both the line screen and this one close.
							sendBroadcast(new Intent(
									MainService.ACTION_CHANGE_SITE));
							finish();
						} else {
							App.toast(obj.getMessage("站点修改失败"));
						}

					}
				});

	}

}
