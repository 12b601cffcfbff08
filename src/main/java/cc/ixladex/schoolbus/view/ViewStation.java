/*
 * Shows a route's stations in a side panel: a list of the intermediate stops between a start
 * header and an end footer, plus a marker icon placed along the list to show where the bus is.
 * getstation fills the header, footer and list from a station list. setmargin works out the
 * marker's top margin from the current station index and position and scrolls to it, and action
 * animates the marker and scrolls to the same point. While attached to a window, the view listens
 * for arrival-time broadcasts that set the time text and the marker's visibility.
 */
package cc.ixladex.schoolbus.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.ixladex.schoolbus.HomeActivity;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.adapter.SiteAdapter;
import cc.ixladex.schoolbus.entity.Site;
import cc.ixladex.schoolbus.fragment.MenuFragment;
import cc.ixladex.schoolbus.service.LocationTool;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.util.UITools;

import java.util.ArrayList;

/**
 * 主界面-右边栏，站点
 * @see HomeActivity
 */ 
public class ViewStation extends LinearLayout {
	
	static final String TAG = ViewStation.class.getSimpleName();
	private FuListView lv_station;
	private SiteAdapter adapter;
	private View headView, endView;
	private ImageView iv_car_start, iv_car_end, iv_station_detail, iv_address;
	private TextView tv_station_start, tv_station_end, tv_time, tv_end_pos;
	/**
	 * Holds only the intermediate stops, from the second station to the second-to-last; getstation
	 * refills it and binds a new adapter each time.
	 */
	private ArrayList<Site> data = new ArrayList<Site>();
	private int totalStation = 0;//站点总数
	private int nowStation = 0;//当前站点
	private ScrollView sv_site;
	private ArrayList<Site> stationList = new ArrayList<Site>();//站点集合
	/**
	 * Margin in dp from the last setmargin call; action reuses it, so call setmargin first.
	 */
	private int marginTop = 0;
	private float startx, starty, endx, endy;
	/**
	 * The host activity, used for its handler, for broadcasts and for registering the receiver.
	 */
	HomeActivity context;

	public ViewStation(HomeActivity context) {
		super(context);
		this.context = context;
		init();
	}

	public ViewStation(HomeActivity context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	public ViewStation(HomeActivity context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		// attachToRoot is true, so the layout's children become children of this view; initView's
		// findViewById calls depend on this and must run after it.
		LayoutInflater.from(getContext()).inflate(R.layout.v_station, this,
				true);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		lv_station = (FuListView) findViewById(R.id.lv_station);
		// Header and footer are inflated without a parent and stay hidden until a list of more
		// than one station arrives.
		headView = LayoutInflater.from(context).inflate(
				R.layout.v_station_head, null);
		endView = LayoutInflater.from(context).inflate(R.layout.v_station_end,
				null);
		headView.setVisibility(View.GONE);
		endView.setVisibility(View.GONE);
		iv_car_start = (ImageView) headView.findViewById(R.id.iv_car_start);
		iv_car_end = (ImageView) endView.findViewById(R.id.iv_car_end);
		tv_station_start = (TextView) headView
				.findViewById(R.id.tv_station_start);
		tv_station_end = (TextView) endView.findViewById(R.id.tv_station_end);
		iv_station_detail = (ImageView) findViewById(R.id.iv_station_detail);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_end_pos = (TextView) endView.findViewById(R.id.tv_end_pos);
		iv_address = (ImageView) findViewById(R.id.iv_address);
		sv_site = (ScrollView) findViewById(R.id.sv_site);
		startx = iv_address.getX();
		starty = 0;
		endx = iv_address.getX();
		endy = 0;
		lv_station.addHeaderView(headView);
		lv_station.addFooterView(endView);
		// The first adapter starts with the empty list and nowStation 0; getstation replaces it.
		adapter = new SiteAdapter(context, data, nowStation);
		lv_station.setAdapter(adapter);

		iv_station_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tells the activity's handler to switch to site detail, then broadcasts
				// ACTION_SITE_DETAIL.
				context.myHandler.sendEmptyMessage(MenuFragment.MSG_SWITCH_TO_SITE_DETAIL);
				context.sendBroadcast(new Intent(MainService.ACTION_SITE_DETAIL));
			}//点击查看站点详细信息
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.i(TAG, "onAttachedToWindow>>>>>>>>>>>");
		// Paired with the unregister call in onDetachedFromWindow, so arrival times are received
		// only while the view is attached.
		context.registerReceiver(setArriveTimeReceiver, new IntentFilter(
				MainService.ACTION_SITE_ARRIVE_TIME));
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.i(TAG, "onDetachedFromWindow>>>>>>>>>>>");
		context.unregisterReceiver(setArriveTimeReceiver);
		super.onDetachedFromWindow();
	}

	private BroadcastReceiver setArriveTimeReceiver = new BroadcastReceiver() {//处理预计到达下一站时间
		@Override
		public void onReceive(Context ctx, Intent intent) {
			Log.i(TAG, "setArriveTimeReceiver 收到<<<");
			tv_time.setText(intent.getStringExtra("data"));
			// The marker is hidden only when the received text equals the operation-not-started
			// message; any other text, including null, shows it.
			if (tv_time.getText().equals("运营未开始")) {
				iv_address.setVisibility(GONE);
			} else {
				iv_address.setVisibility(VISIBLE);
			}
		}
	};

	// 设置地址图标所在的位置。两个站点间的长度，距下一个站点的距离，当前的站点
	public void setmargin(ArrayList<Site> stationList, int nowStationId,
			double nowlog, double nowlat) {
		// Unlike getstation, a list of one or zero stations here does not hide the header and
		// footer.
		if (stationList.size() > 1) {// 表示站点集合中有两个站点。起点和终点
			headView.setVisibility(View.VISIBLE);
			endView.setVisibility(View.VISIBLE);
		}
		// Reset first, so a nowStationId outside 0 to size-1 matches nothing and leaves the marker
		// at margin 0.
		marginTop = 0;//margin-top
		for (int i = 0; i < stationList.size(); i++) {
			System.out.println("进入了方法+。。。。" + nowStationId);
			if (i == nowStationId) {// 假如站点的编号和当前的站点的编号是同一个。就设置图标移动到相应的站点
				System.out.println("进入了方法+。。站点中有这个站。。");
				if (i == 0) {// 当前站点编号是0，返回距上面的距离为0
					marginTop = LocationTool.marginTop(0, 0, 0);
				} else {// 计算经度和纬度距下一站的距离
					// distance is from the current position to station i, and linelength is the
					// segment from station i-1 to i, both in metres; e.g. a segment of 800 m with
					// 200 m still to go at i = 3 becomes LocationTool.marginTop(800, 200, 3).
					double nowSitelatitude = stationList.get(i).latitude;
					double nowSiteLongitude = stationList.get(i).longitude;
					float[] distance = new float[1];
					Location.distanceBetween(nowlat, nowlog, nowSitelatitude,
							nowSiteLongitude, distance);
					float[] linelength = new float[1];// 两个站点的距离
					Location.distanceBetween(stationList.get(i - 1).latitude,
							stationList.get(i - 1).longitude,
							nowSitelatitude, nowSiteLongitude, linelength);
					
					System.out.println(nowlat + "纬度，当前的" + nowlog + "经度，当前的"
							+ linelength[0] + "两个站点的距离" + distance[0]
							+ "当前位置到下一站的距离");
					marginTop = LocationTool.marginTop(linelength[0], distance[0], i);
				}
				break;
			}
		}
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The new LayoutParams replace the icon's existing ones; marginTop is in dp and converted
		// to pixels.
		lp.setMargins(0, UITools.dip2px(marginTop), 0, 0);
		iv_address.setLayoutParams(lp);
		// Scrolls so the marker sits 200 px below the top; ScrollView clamps a negative target to
		// the top.
		sv_site.scrollTo(0, UITools.dip2px(marginTop) - 200);//listview显示到几何位置上
	}

	// 拿到站点信息数据
	public void getstation(int totalStation, int nowStation,
			ArrayList<Site> stationList) {
		System.out.println("===站点长度===" + stationList.size());
		if (stationList.size() > 1) {// 表示站点集合中有两个站点。起点和终点
			headView.setVisibility(View.VISIBLE);
			endView.setVisibility(View.VISIBLE);
		} else {
			headView.setVisibility(View.GONE);
			endView.setVisibility(View.GONE);
		}
		if (stationList.size() == 0) {
			data.clear();
			adapter = new SiteAdapter(context, data, nowStation);
			lv_station.setAdapter(adapter);

		} else {
			System.out.println("===站点名===" + stationList.get(0).name);
			tv_station_start.setText(stationList.get(0).name);
			// totalStation indexes the end station, so it must be at most the list size; when it
			// is 1, the end labels keep their old text.
			if (totalStation != 1) {
				tv_station_end.setText(stationList.get(totalStation - 1).name);
				// 终点序号 = 中间站点数 + 起点 + 终点
				tv_end_pos.setText(Math.max(stationList.size() - 2, 0) + 2 + "");
			}
			data.clear();
			// The first and last stations appear in the header and footer, so with 2 stations the
			// list is empty.
			for (int i = 1; i < stationList.size() - 1; i++) {
				data.add(stationList.get(i));
			}
			adapter = new SiteAdapter(context, data, nowStation);
			lv_station.setAdapter(adapter);

		}

	}

	// 播放地址图标的平移动画，并滚动到当前位置
    @SuppressLint("NewApi")
	public void action() {
        // 绘制动画
    	TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -iv_address.getY(), 0);//从上问下平移
        // 设置一个3秒钟的动画持续时间
    	translateAnimation.setDuration(3000);
        // 开启动画
    	iv_address.startAnimation(translateAnimation);
    	// The animation starts the icon shifted up by its current Y and moves it to its place over
    	// 3 seconds.
    	sv_site.scrollTo(0, UITools.dip2px(marginTop) - 200);
    }
}
