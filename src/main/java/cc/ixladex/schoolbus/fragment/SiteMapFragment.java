/*
 * Switches between two pages, a map view and a station list, held in a ViewPager, and keeps the
 * pager, the two check boxes and the two indicator images in step through setMode. The station
 * page is fed from fields of the map view, both when SITE mode is entered and whenever an
 * ACTION_ADDRESS broadcast arrives. Clicking either check box also refetches the current user and
 * broadcasts ACTION_ROAD on success. The map view follows the fragment's pause, resume and
 * destroy, and the address receiver lives from onCreateView until onDestroy.
 */
package cc.ixladex.schoolbus.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.HomeActivity;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.entity.res.GetUserByIdResponse;
import cc.ixladex.schoolbus.service.MainService;
import cc.ixladex.schoolbus.view.ViewMap;
import cc.ixladex.schoolbus.view.ViewStation;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.service.SimpleServiceCallback;

import java.util.ArrayList;

/**
 * 站点和地图的切换
 */
public class SiteMapFragment extends BaseTitleFragment implements
		View.OnClickListener {
	private ViewPager vp_location;
	/**
	 * Index 0 is the map and 1 the station list; onPageSelected and setMode both rely on this
	 * order.
	 */
	private ArrayList<View> list = new ArrayList<View>(); //存放地图，站点两个View
	private ViewMap viewMap;
	public ViewStation viewStation;
	private CheckBox cb_map; //地图按钮
	private CheckBox cb_station; //站点按钮
	/**
	 * Root of the inflated layout, kept so initView can look up its children.
	 */
	View view;
	private ImageView iv_map, iv_site;
	public static enum SiteMode {
		MAP, SITE
	};

	/**
	 * Starts as MAP, matching initView, which shows iv_map and hides iv_site.
	 */
	public SiteMode currentMode = SiteMode.MAP;
	private ImageButton ib_left;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fg_site_map, null);
		this.initView();
		return view;
	}

	private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the map view's site list, current site and start coordinates directly, so the
			// station page shows whatever the map view holds when the broadcast arrives.
			viewStation.setmargin(viewMap.siteList, viewMap.nowSite,
					viewMap.startLongitude, viewMap.startLatitude);
		}
	};

	private void initView() {
		getActivity()
				.registerReceiver(addressReceiver,
						new IntentFilter(MainService.ACTION_ADDRESS));
		vp_location = (ViewPager) view.findViewById(R.id.vp_location);
		iv_map = (ImageView) view.findViewById(R.id.iv_map);
		iv_site = (ImageView) view.findViewById(R.id.iv_site);
		iv_map.setVisibility(View.VISIBLE);
		iv_site.setVisibility(View.GONE);
		 // Only stores the title; the base class applies it in onActivityCreated.
		 setTitle("位置查看");
		//不显示返回按钮
		ib_left = (ImageButton) view.findViewById(R.id.ib_left);
		ib_left.setVisibility(View.GONE);
		
		viewMap = new ViewMap(getActivity());
		viewStation = new ViewStation((HomeActivity) getActivity());
		cb_map = (CheckBox) view.findViewById(R.id.cb_map);
		cb_station = (CheckBox) view.findViewById(R.id.cb_station);
		cb_map.setOnClickListener(this);
		cb_station.setOnClickListener(this);
		// Added in pager order: map first, station second.
		list.add(viewMap);
		list.add(viewStation);
		vp_location.setAdapter(new pageAdapter());
		vp_location.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position 0 maps to MAP and 1 to SITE; any other position changes nothing.
				if (position == 0) {
					setMode(SiteMode.MAP);
				}
				if (position == 1) {
					setMode(SiteMode.SITE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			};

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public SiteMode getCurrentMode() {
		return this.currentMode;
	}

	/**
	 * Sets the given mode: the active box is checked and made unclickable, so it cannot be
	 * re-entered by tapping, while the other box is unchecked and clickable. The pager moves to
	 * the matching page and the indicator images swap.
	 */
	public void setMode(SiteMode siteMode) {
		if (siteMode == SiteMode.MAP) {
			cb_map.setChecked(true);
			cb_map.setClickable(false);
			cb_station.setChecked(false);
			cb_station.setClickable(true);
			vp_location.setCurrentItem(0, true);
			this.currentMode = SiteMode.MAP;
			//按钮切换
			iv_map.setVisibility(View.VISIBLE);
			iv_site.setVisibility(View.GONE);

		}
		if (siteMode == SiteMode.SITE) {
			// The station page is reloaded from the map view's total sites, current site and site
			// list each time SITE is entered, before the page is shown and before action is
			// called.
			viewStation.getstation(viewMap.totalSite, viewMap.nowSite,
					viewMap.siteList);
			cb_map.setChecked(false);
			cb_map.setClickable(true);
			cb_station.setChecked(true);
			cb_station.setClickable(false);
			vp_location.setCurrentItem(1, true);
			this.currentMode = SiteMode.SITE;
			viewStation.action();	
			//按钮切换
			iv_site.setVisibility(View.VISIBLE);
			iv_map.setVisibility(View.GONE);
		}
	}

	/**
	 * Serves the two fixed views from list; views are reused, not created per page.
	 */
	class pageAdapter extends PagerAdapter {// 适配器

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Identity comparison works because instantiateItem returns the view itself as the
			// page key.
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instance is added each time; destroyItem removes it so it can be added
			// again when the user pages back.
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_map:
			// Besides switching pages, each box click refetches the user.
			setMode(SiteMode.MAP);
			getUserById();
			break;
		case R.id.cb_station:
			setMode(SiteMode.SITE);
			getUserById();
			break;
		}

	}


	@Override
	public void onPause() {
		// The map view is paused and resumed together with the fragment.
		viewMap.onPause();
		System.out.println("onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		viewMap.onResume();
		System.out.println("onresume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		viewMap.onDestroy();
		// Matches the registration in initView.
		getActivity().unregisterReceiver(addressReceiver);
		super.onDestroy();
	}

	/**
	 * Same refetch as in MenuFragment but without a progress indicator; it broadcasts through
	 * App.getInstance() rather than the activity, so the callback does not depend on this
	 * fragment's host.
	 */
	private void getUserById() {
		ParamPost params = new ParamPost().add("id", App.getCurrentUser().id);
		MainService.get(MainService.API_GET_BYID, params,
				new SimpleServiceCallback<GetUserByIdResponse>() {

					@Override
					public void done(int what,
							ServiceResponse<GetUserByIdResponse> obj) {
						if (obj.isResponseSuccess()) {
							App.setUser(obj.data.data);
							App.getInstance().sendBroadcast(new Intent(MainService.ACTION_ROAD));
						}
					}
				});
	}

}
