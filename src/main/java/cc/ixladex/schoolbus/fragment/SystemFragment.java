/*
 * Settings screen that shows the stored user's name, campus, route and notification mode, and
 * opens the route, SMS notification and password screens or logs out. The name, campus and route
 * labels are filled when the view is created and again on each ACTION_ROAD broadcast. The
 * notification label is refreshed in onResume. The ACTION_ROAD receiver is registered in
 * onCreateView and removed in onDestroy.
 */
package cc.ixladex.schoolbus.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.activity.ChooseLineActivity;
import cc.ixladex.schoolbus.activity.EditPwdActivity;
import cc.ixladex.schoolbus.activity.LoginActivity;
import cc.ixladex.schoolbus.activity.ShortMsgActivity;
import cc.ixladex.schoolbus.entity.User;
import cc.ixladex.schoolbus.service.MainService;

public class SystemFragment extends BaseTitleFragment implements View.OnClickListener {

	
	static final String TAG = SystemFragment.class.getSimpleName();
	//显示的信息
	private TextView tv_user_name;
	private TextView tv_school_name;
	private TextView tv_route_name;
	private TextView tv_notify_type;
	//可点击的按钮项目
	private LinearLayout ll_btn_route;
	private LinearLayout ll_btn_sms_notification;
	private TextView tv_btn_change_pwd;
	private Button btn_cancel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered before the labels are assigned; this is harmless because the receiver runs on
		// the main thread only after this method has returned.
		getActivity().registerReceiver(receiver, new IntentFilter(MainService.ACTION_ROAD));
		View view = inflater.inflate(R.layout.fg_system_setting, null);
		// Stored now and shown by the base class in onActivityCreated.
		super.setTitle("系统设置");
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		tv_school_name = (TextView) view.findViewById(R.id.tv_school_name);
		
		ll_btn_route = (LinearLayout) view.findViewById(R.id.ll_btn_route);
		tv_route_name = (TextView) view.findViewById(R.id.tv_route_name);
		
		ll_btn_sms_notification = (LinearLayout) view.findViewById(R.id.ll_btn_sms_notification);
		tv_notify_type = (TextView) view.findViewById(R.id.tv_notify_type);
		
		tv_btn_change_pwd = (TextView) view.findViewById(R.id.tv_btn_change_pwd);
		
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		
		ll_btn_route.setOnClickListener(this);
		ll_btn_sms_notification.setOnClickListener(this);
		tv_btn_change_pwd.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		// With no stored user the labels keep the text defined in the layout.
		if(App.getCurrentUser() != null) {
			tv_user_name.setText(App.getCurrentUser().name);
			tv_school_name.setText(App.getCurrentUser().campusName);
			tv_route_name.setText(App.getCurrentUser().routeName);
		}

		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		User user = App.getCurrentUser();
		// Re-read on every resume, so a change made in another screen shows on return. notice 0
		// means off, 1 means stations ahead, 2 means minutes ahead; any other value, or no stored
		// user, leaves the text unchanged.
		if (user == null) {
			return;
		}
		if (user.notice == 0) {
			tv_notify_type.setText("关闭");
		} else if(user.notice == 1) {
			// The lookup key is noticeContent minus one, so noticeContent 3 reads key 2.
			tv_notify_type.setText("提前" + App.numberBigMap.get(user.noticeContent-1) + "站通知");
		} else if(user.notice == 2) {
			tv_notify_type.setText("提前" + App.numberBigMap.get(user.noticeContent-1) + "分钟通知");
		}
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
				// Refreshes the three labels from the stored user each time ACTION_ROAD arrives,
				// for example after the menu or the site map screen refetches the user.
				tv_user_name.setText(App.getCurrentUser().name);
				tv_school_name.setText(App.getCurrentUser().campusName);
				tv_route_name.setText(App.getCurrentUser().routeName);
			
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_btn_route:
			// The route and SMS screens are started as separate activities; on return onResume
			// rereads only the notification label.
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChooseLineActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_btn_sms_notification:
			Intent smsIntent = new Intent();
			smsIntent.setClass(getActivity(), ShortMsgActivity.class);
			startActivity(smsIntent);
			break;
		case R.id.tv_btn_change_pwd:
			startActivity(new Intent(getActivity(), EditPwdActivity.class));
			break;

		case R.id.btn_cancel:
			// Logs out by storing an empty token, opening the login screen and finishing the host,
			// so back does not return to this screen.
			App.setTokenId("");
			startActivity(new Intent(getActivity(), LoginActivity.class));
			getActivity().finish();
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Matches the registration in onCreateView.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
}
