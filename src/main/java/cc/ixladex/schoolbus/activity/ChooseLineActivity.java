/*
 * Lists the bus routes of one campus and passes the tapped Route on. It runs in one of two modes,
 * set by whether a ParamPost arrives under "data". Without one, the campus comes from the current
 * user, and a tap opens ChooseSiteActivity with the Route. In that mode the screen closes itself
 * when a site-change broadcast arrives. With a ParamPost, the campus comes from its campusId, a
 * tap returns the Route as result code 1, and the screen listens for the registration-success
 * broadcast instead.
 */
package cc.ixladex.schoolbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.BaseActivity;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.adapter.RouteAdapter;
import cc.ixladex.schoolbus.entity.Route;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.entity.res.ArrayListResponse;
import com.p.lib.service.BaseService;
import com.p.lib.service.SimpleServiceCallback;

import java.util.ArrayList;

/**
 * 选择路线
 */
public class ChooseLineActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView lv_choose_line;
	private RouteAdapter adapter;
	/**
	 * Shared with RouteAdapter in initView, so the callback must add into this same list and then
	 * notify; assigning a new list would leave the adapter showing the old one.
	 */
	private ArrayList<Route> data = new ArrayList<Route>();
	ParamPost paramPost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before anything else here because both the campusId choice and the receiver action
		// below depend on whether it is null.
		paramPost = (ParamPost) getIntent().getSerializableExtra("data");
		contentView(R.layout.ac_choose_line);
		// initView must run before the request so that adapter is non-null when done() calls
		// notifyDataSetChanged.
		initView();
		progress("加载中...");
		BaseService.get(MainService.API_FIND_ROUTE, ParamPost.build(
						"campusId",
						paramPost != null ? paramPost.get("campusId") : App
								.getCurrentUser().campusId),
				new SimpleServiceCallback<ArrayListResponse<Route>>() {

					@Override
					public void done(int what,
							ServiceResponse<ArrayListResponse<Route>> obj) {
						hideProgress();
						if (obj.isResponseSuccess()) {
							data.addAll(obj.data.data);
							adapter.notifyDataSetChanged();
						} else {
							App.toast(obj.getMessage());
						}

					}
				});
		// The action must match the mode: ChooseSiteActivity broadcasts ACTION_CHANGE_SITE after
		// updateStudent succeeds and ACTION_REGISTER_SUCCESS after register succeeds, and either
		// one closes this screen behind it.
		if (paramPost == null) {
			registerReceiver(siteChangeReceiver, new IntentFilter(
					MainService.ACTION_CHANGE_SITE));
		} else {
			registerReceiver(siteChangeReceiver, new IntentFilter(
					MainService.ACTION_REGISTER_SUCCESS));
		}

	}

	private BroadcastReceiver siteChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}
	};

	private void initView() {
		setTitleName("选择线路");
		lv_choose_line = findListViewById(R.id.lv_choose_line);
		adapter = new RouteAdapter(context, data);
		lv_choose_line.setAdapter(adapter);
		lv_choose_line.setOnItemClickListener(this);
	}

	@Override
	public void clickLeft() {

		finish();
		super.clickLeft();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Both branches put the tapped Route under "data"; only the ParamPost mode hands it back
		// to the caller instead of moving forward.
		if (paramPost == null) {
			Intent intent = new Intent();
			intent.setClass(context, ChooseSiteActivity.class);
			intent.putExtra("data", data.get(position));
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(context, ChooseSiteActivity.class);
			intent.putExtra("data", data.get(position));
			setResult(1, intent);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the single registerReceiver in onCreate, which runs in both modes; removing
		// either side would leak the receiver or make this call throw IllegalArgumentException.
		unregisterReceiver(siteChangeReceiver);
		super.onDestroy();
	}

}
