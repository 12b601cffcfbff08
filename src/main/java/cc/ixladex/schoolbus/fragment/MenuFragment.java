/*
 * Side menu whose items ask HomeActivity to switch screens by posting one of the message codes
 * below to its myHandler. Two items do more: the location item also refetches the current user
 * and, on success, stores it and broadcasts ACTION_ROAD so other screens reread it. The site item
 * broadcasts ACTION_SITE_DETAIL after posting its switch message. The menu works only inside
 * HomeActivity, since every item casts the host to it.
 */
package cc.ixladex.schoolbus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.HomeActivity;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.entity.res.GetUserByIdResponse;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.service.SimpleServiceCallback;

public class MenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Message codes read by HomeActivity's handler; the handler tells the target screens apart
	 * only by these values, so they must stay distinct.
	 */
	public static final int MSG_SWITCH_TO_SITE_MAP = 1;
	public static final int MSG_SWITCH_TO_SITE_DETAIL = 2;
	public static final int MSG_SWITCH_TO_SYSTEM = 3;
	public static final int MSG_SWITCH_TO_FEED_BACK = 4;
	public static final int MSG_SWITCH_TO_ABOUT = 5;
	public static final int MSG_SWITCH_TO_UPDATE = 6;

	private TextView tv_btn_location;
	private TextView tv_btn_site;
	private TextView tv_btn_setting;
	private TextView tv_btn_feedback;
	private TextView tv_btn_about;
	private TextView tv_update;//版本更新

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_menu, null);

		tv_btn_location = (TextView) view.findViewById(R.id.tv_btn_location);
		tv_btn_site = (TextView) view.findViewById(R.id.tv_btn_site);
		tv_btn_setting = (TextView) view.findViewById(R.id.tv_btn_setting);
		tv_btn_feedback = (TextView) view.findViewById(R.id.tv_btn_feedback);
		tv_btn_about = (TextView) view.findViewById(R.id.tv_btn_about);
		tv_update = (TextView) view.findViewById(R.id.tv_btn_update);

		tv_btn_location.setOnClickListener(this);
		tv_btn_site.setOnClickListener(this);
		tv_btn_setting.setOnClickListener(this);
		tv_btn_feedback.setOnClickListener(this);
		tv_btn_about.setOnClickListener(this);
		tv_update.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by id; an id not listed falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.tv_btn_location:
			((HomeActivity) getActivity()).myHandler
					.sendEmptyMessage(MSG_SWITCH_TO_SITE_MAP);
			// The switch message is only queued, so the refetch starts before the handler switches
			// the screen.
			getUserById();
			break;
		//查看站点详情：用广播方式来查看站点
		case R.id.tv_btn_site:
			((HomeActivity) getActivity()).myHandler.sendEmptyMessage(MSG_SWITCH_TO_SITE_DETAIL);
			// The broadcast goes out after the switch message is queued; receivers of
			// ACTION_SITE_DETAIL decide what the site view shows.
			getActivity().sendBroadcast(new Intent(MainService.ACTION_SITE_DETAIL));
			break;
		case R.id.tv_btn_setting:
			((HomeActivity) getActivity()).myHandler
					.sendEmptyMessage(MSG_SWITCH_TO_SYSTEM);
			break;
		case R.id.tv_btn_feedback:
			((HomeActivity) getActivity()).myHandler
					.sendEmptyMessage(MSG_SWITCH_TO_FEED_BACK);
			break;
		case R.id.tv_btn_update:
			((HomeActivity) getActivity()).myHandler
					.sendEmptyMessage(MSG_SWITCH_TO_UPDATE);
			break;
		case R.id.tv_btn_about:
			((HomeActivity) getActivity()).myHandler
					.sendEmptyMessage(MSG_SWITCH_TO_ABOUT);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Refetches the stored user by id, shows a progress indicator while waiting, and on success
	 * replaces the stored user and broadcasts ACTION_ROAD.
	 */
	private void getUserById() {
		// Captured as final so the callback hides progress on, and broadcasts through, the
		// activity that started the request.
		final HomeActivity home = (HomeActivity) getActivity();
		home.progress("");
		ParamPost params = new ParamPost().add("id", App.getCurrentUser().id);
		MainService.get(MainService.API_GET_BYID, params,
				new SimpleServiceCallback<GetUserByIdResponse>() {

					@Override
					public void done(int what,
							ServiceResponse<GetUserByIdResponse> obj) {
						// Progress is hidden whatever the outcome.
						home.hideProgress();
						// On failure the stored user is kept, no broadcast is sent and nothing is
						// shown.
						if (obj.isResponseSuccess()) {
							// obj.data.data is the user payload inside the response body; storing
							// it before broadcasting means receivers such as SystemFragment read
							// the new values.
							App.setUser(obj.data.data);
							home.sendBroadcast(new Intent(MainService.ACTION_ROAD));
						}
					}
				});
	}
}
