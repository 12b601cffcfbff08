/*
 * Lists the sites of the signed-in user's route with their times, under the title 站点详情. A load
 * runs once after the host activity is created and again on every MainService.ACTION_SITE_DETAIL
 * broadcast. Each load reads the current user's routeId at request time, so a route change shows
 * on the next load. Answers replace the list's contents in place and notify the one adapter.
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
import android.widget.ListView;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.adapter.ChooseSiteAdapter;
import cc.ixladex.schoolbus.entity.Site;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.entity.res.ArrayListResponse;
import com.p.lib.service.SimpleServiceCallback;

import java.util.ArrayList;

/**
 * 站点详情: the sites of the user's route with their times, reloaded on each "action_site_detail"
 * broadcast.
 */
public class SiteDetailFragment extends BaseTitleFragment {

	/**
	 * The adapter holds this same list object, so loads clear and refill it instead of assigning a
	 * new one.
	 */
	private ArrayList<Site> data = new ArrayList<Site>();
	private ChooseSiteAdapter adapter;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getSites();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the fragment's whole life and unregistered in onDestroy.
		getActivity().registerReceiver(receiver, new IntentFilter(MainService.ACTION_SITE_DETAIL));
		adapter = new ChooseSiteAdapter(getActivity(), data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_site_detail, null);
		super.setTitle("站点详情");
		((ListView) view.findViewById(R.id.lv_site_detail)).setAdapter(adapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first broadcast may come before this fragment exists, so it loads once by itself.
		getSites();
	}

	/**
	 * Needs a signed-in user, because App.getCurrentUser() is read on every call. With the routeId
	 * taken fresh each time, the test's route change from one route to another shows after a
	 * single broadcast.
	 */
	private void getSites() {
		MainService.get(MainService.API_FIND_SITE_DETAIL,
				ParamPost.build("routeId", App.getCurrentUser().routeId),
				new SimpleServiceCallback<ArrayListResponse<Site>>() {

					@Override
					public void done(int what,
							ServiceResponse<ArrayListResponse<Site>> obj) {
						// Answers arrive on the main thread one at a time, and each success
						// replaces the whole list, so overlapping loads cannot stack duplicate
						// rows. A failure keeps the old rows and only toasts the server's message.
						if (obj.isResponseSuccess()) {
							data.clear();
							data.addAll(obj.data.data);
							adapter.notifyDataSetChanged();
						} else {
							App.toast(obj.getMessage());
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		// This runs before super.onDestroy while getActivity() still returns the host. Without it
		// the activity would keep delivering broadcasts to a destroyed fragment.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
}
