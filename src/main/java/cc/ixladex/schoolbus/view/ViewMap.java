/*
 * A LinearLayout, hosted in HomeActivity, that shows a school bus as a marker on a Baidu map, with
 * a row of dots for the stops on the current user's route. Loading starts in the constructors.
 * getSites fetches the route's stops, and its success callback calls getLocation. That call
 * fetches the bus position, converts it, draws the marker, works out which stop the bus has
 * reached, broadcasts an arrival text and redraws the dot row. Broadcast receivers registered on
 * the activity rerun getSites or refill the scrolling message strip. The host must forward
 * onPause, onResume and onDestroy, and onDestroy also stops the polling service started in
 * initView.
 */
package cc.ixladex.schoolbus.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.HomeActivity;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.dialog.MessageDialog;
import cc.ixladex.schoolbus.entity.Site;
import cc.ixladex.schoolbus.entity.res.LocationMapResponse;
import cc.ixladex.schoolbus.fragment.MenuFragment;
import cc.ixladex.schoolbus.service.LocationTool;
import cc.ixladex.schoolbus.service.MainService;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.entity.res.ArrayListResponse;
import com.p.lib.service.SimpleServiceCallback;
import com.p.lib.util.UITools;
import com.p.lib.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.Date;

public class ViewMap extends LinearLayout {

    /**
     * 消息所在界面中的位置
     */
    private int notePosition = 0;
    /* 站点总数 */
    public int totalSite = 0;
    /* 当前站点 */
    public int nowSite = 0;

    /**
     * The map view inflated from the layout; its lifecycle calls arrive through this view's
     * onPause, onResume and onDestroy.
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * ll_map_bottom holds one dot per stop and is emptied in getLocation before setbottom refills
     * it; ll_map_car holds iv_car, which slides along above the dots.
     */
    private LinearLayout ll_map_bottom, ll_map_car;
    /**
     * Rebuilt on every setbottom call, with one entry per stop.
     */
    private ImageView[] point;
    private ImageView iv_car, iv_station_detail;
    /**
     * The hosting activity: receivers are registered and unregistered on it, and its myHandler is
     * used to switch screens.
     */
    HomeActivity context;
    static final String TAG = ViewMap.class.getSimpleName();
    /**
     * Intent action that triggers myReceiver.
     */
    static final String ACTION = "cn.etzmico.broadcastreceiverregister.SENDBROADCAST";
    ProgressDialog dialog;
    private TextView tv_time;
    /**
     * Scrolling strip whose text msgReceiver builds from App's message list; clicking it opens
     * msgDialog.
     */
    private MarqueeTextView tv_msg;
    private MessageDialog msgDialog;

    /**
     * Stops of the current route in server order; list positions serve as stop indices for
     * nowSite, nextStation and myStation. getSites replaces the contents in place, so this list is
     * a separate copy from the one stored in App.
     */
    public ArrayList<Site> siteList = new ArrayList<Site>();
    /**
     * Set from the server's siteId whenever that is non-empty, and kept otherwise; public, and
     * within this class only logged.
     */
    public int stationId = 0; //站点编号
    /**
     * Together with startLongitude, holds the converted bus position; getLocation rewrites both on
     * each pass of its per-stop loop.
     */
    public double startLatitude = 0.0; //startLatitude   纬度
    public double startLongitude = 0.0; //startLongitude 经度
    /**
     * Last route id seen by myReceiver; starts at -1 so that no real route matches on the first
     * broadcast.
     */
    public int roadId = -1;

    /**
     * Popup built by the marker click listener; it is replaced on each click.
     */
    private InfoWindow mInfoWindow;
    //定义点标记的图标
    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.car3);
    /**
     * Marker most recently added by initOverlay; it is replaced each time the overlay is redrawn.
     */
    private Marker mMarkerA;
    /**
     * Bus details shown in the marker popup; they are empty until the first successful location
     * response, and a null field in a later response leaves the previous value in place.
     */
    private String cardId = "", mileage = "", time = "", speed = "";

    public ViewMap(Context context) {
        super(context);
        // The cast means this view can only be created inside a HomeActivity; any other Context
        // throws ClassCastException. The other two constructors do the same.
        this.context = (HomeActivity) context;
        init();
    }

    public ViewMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (HomeActivity) context;
        init();
    }

    @SuppressLint("NewApi")
    public ViewMap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = (HomeActivity) context;
        init();
    }

    private void init() {
        // Attaching to this view makes the layout's children its own children, which initView's
        // findViewById calls depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.v_map, this, true);
        initView();
        // 注册广播
        context.registerReceiver(siteChangeReceiver, new IntentFilter(MainService.ACTION_CHANGE_SITE));
    }

    private BroadcastReceiver siteChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // A site change reloads the stop list, and that reload in turn refreshes the bus
            // position.
            getSites();
        }
    };

    /***
     * 动态注册广播
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both branches call getSites; the else branch only records the new route id first.
            // getSites reads the route from the current user, not from roadId.
            if (roadId == App.getCurrentUser().routeId) {
                getSites();
            } else {
                roadId = App.getCurrentUser().routeId;
                getSites();
            }
        }
    };

    /**
     * 动态注册广播
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds "name:content" for each message, separated by four spaces; with an empty list
            // the strip is cleared to empty text.
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < App.getInstance().getList().size(); i++) {
                sb.append(App.getInstance().getList().get(i).name + ":");
                sb.append((App.getInstance().getList().get(i)).content);
                sb.append("    ");
            }
            tv_msg.setText(sb.toString());
        }
    };


    private void initView() {
        dialog = new ProgressDialog(context);
        msgDialog = new MessageDialog(context);
        context.registerReceiver(this.myReceiver, new IntentFilter(ACTION));
        context.registerReceiver(msgReceiver, new IntentFilter(MainService.ACTION_MESSAGE));
        mMapView = (MapView) findViewById(R.id.bmapView);
        ll_map_bottom = (LinearLayout) findViewById(R.id.ll_map_bottom);
        ll_map_car = (LinearLayout) findViewById(R.id.ll_map_car);
        iv_car = (ImageView) findViewById(R.id.iv_car);
        iv_station_detail = (ImageView) findViewById(R.id.iv_station_detail);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_msg = (MarqueeTextView) findViewById(R.id.tv_msg);
        //跑马灯
        tv_msg.setText("");
        tv_msg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing when there are no messages. notePosition is kept between openings,
                // so the dialog reopens at the last message viewed.
                if (App.getInstance().getList().size() != 0) {
                    msgDialog.show();
                    msgDialog.setTitle("重要信息通知（共" + App.getInstance().getList().size() + "条）").setMessage(App.getInstance().getList().get(notePosition).name + "："
                            + App.getInstance().getList().get(notePosition).content)
                            //这里的text 其实就是button名字，如果直接写上汉字，如果进行了国际化操作，其他语言显示的就是汉字啦
                            .setFirstButtonText("上一条").setSecondButtonText("下一条").setThirdButtonText("退出");
                    msgDialog.setFirstBtnListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Keeps notePosition at 0 or above; on the first message this button
                            // does nothing.
                            if (notePosition > 0) {
                                notePosition--;
                                msgDialog.setMessage(App.getInstance().getList().get(notePosition).name + "："
                                        + App.getInstance().getList().get(notePosition).content);
                            }
                        }
                    });
                    msgDialog.setSecondBtnListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Keeps notePosition at size-1 or below; on the last message this
                            // button does nothing.
                            if (notePosition < App.getInstance().getList().size() - 1) {
                                notePosition++;
                                msgDialog.setMessage(App.getInstance().getList().get(notePosition).name + "："
                                        + App.getInstance().getList().get(notePosition).content);
                            }
                        }
                    });
                    msgDialog.setThridBtnListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            msgDialog.dismiss();
                        }
                    });
                }
            }
        });
        // 调整地图自带控件（比例尺、缩放按钮等）的底部边距
        try {
            // Reaches the map's built-in controls by child index and raises each by 50dp so it
            // clears the bottom bar. If the child order or types differ, the cast or null access
            // lands in the catch, which only logs, and the controls keep their default padding.
            ZoomControls zoomControls = (ZoomControls) mMapView.getChildAt(2);
            zoomControls.setPadding(0, 0, 0, UITools.dip2px(50.0F));
            ImageView iv = (ImageView) mMapView.getChildAt(1);
            iv.setPadding(0, 0, 0, UITools.dip2px(50.0F));
            View v2 = mMapView.getChildAt(3);
            v2.setPadding(0, 0, 0, UITools.dip2px(50.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取地图控制器
        mBaiduMap = mMapView.getMap();
        // Starting zoom level; later updates in initOverlay recenter the map but keep this zoom.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
        mBaiduMap.setMapStatus(msu);
        // 获取站点信息
        getSites();
        // 启动轮询服务
        PollingUtils.startPollingService(context, 1, PollingService.class, "com.ryantang.service.PollingService");
        // Stop detail needs two signals: a message to the activity's handler to switch screens,
        // and a broadcast for listeners of ACTION_SITE_DETAIL.
        iv_station_detail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                context.myHandler.sendEmptyMessage(MenuFragment.MSG_SWITCH_TO_SITE_DETAIL);
                context.sendBroadcast(new Intent(MainService.ACTION_SITE_DETAIL));
            }
        });
        // 点击地图某个点标记，弹出标注文字
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // Places the popup above the car icon by projecting the marker to screen pixels,
            // moving it up 47 px and converting back to a map position. A marker at screen (300,
            // 500), for example, anchors the popup at (300, 453). Returning true consumes the
            // click.
            public boolean onMarkerClick(final Marker marker) {
                final Button button = new Button(context);
                button.setBackgroundResource(R.drawable.map_popu);
                LatLng ll = marker.getPosition();
                Point p = mBaiduMap.getProjection().toScreenLocation(ll);
                p.y -= 47;
                LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
                button.setText("车牌号：" + cardId + "\n速度：" + speed + "km/h" + "\n里程：" + mileage + "km" + "\n时间：" + time);
                button.setTextColor(getResources().getColor(R.color.u_gou_topcolor));

                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 点击弹窗后隐藏
                        mBaiduMap.hideInfoWindow();
                    }
                });
                // The y offset is 0 because the upward shift was already applied to llInfo.
                mInfoWindow = new InfoWindow(button, llInfo, 0);
                // 显示infowindow
                mBaiduMap.showInfoWindow(mInfoWindow);
                return true;
            }
        });
    }

    /**
     * Releases the icon bitmap and all three receivers registered on the activity; without
     * unregistering, the activity would keep sending broadcasts to a detached view.
     */
    protected void onDetachedFromWindow() {
        bdA.recycle();
        context.unregisterReceiver(myReceiver);
        context.unregisterReceiver(siteChangeReceiver);
        context.unregisterReceiver(msgReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Draws one gray dot per stop and colors dots 0 to goingNum orange, where goingNum is
     * nowSite-1, or 0 when nowSite is 0. With totalSite 5 and nowSite 3, dots 0 to 2 turn orange
     * and the car sits 2*18 = 36dp from the left. getLocation only calls this when siteList is
     * non-empty, which keeps point[goingNum] inside the array.
     */
    private void setbottom() {
        int num = totalSite;
        int goingNum = nowSite;
        if (goingNum != 0) {
            goingNum = goingNum - 1;
        }
        point = new ImageView[num];
        Log.i(TAG, "站点总数: " + totalSite + " 当前站点:" + nowSite);
        for (int i = 0; i < num; i++) {
            point[i] = new ImageView(context);
            point[i].setBackgroundResource(R.drawable.point_gray);
            LayoutParams params = new LinearLayout.LayoutParams(UITools.dip2px(10.0F), UITools.dip2px(10.0F));
            int padding = UITools.dip2px(4.0F);
            point[i].setLayoutParams(params);
            // Each dot is 10dp plus 4dp margins on each side, so 18dp wide. That matches the 18dp
            // per stop used for the car strip's width and the car's left margin, so the car lines
            // up over a dot.
            params.setMargins(padding, padding, padding, padding);
            ll_map_bottom.addView(point[i]);
        }
        // 计算到当前站点了
        for (int i = 0; i <= goingNum; i++) {
            point[i].setBackgroundResource(R.drawable.point_orange);
        }
        LayoutParams param = new LinearLayout.LayoutParams(UITools.dip2px(18.0F) * num, LayoutParams.WRAP_CONTENT);
        ll_map_car.setLayoutParams(param);
        LayoutParams lp = new LinearLayout.LayoutParams(UITools.dip2px(18.0F), UITools.dip2px(18.0F));
        lp.setMargins(UITools.dip2px(18.0F) * goingNum, 0, 0, 0);
        iv_car.setLayoutParams(lp);
    }

    /***
     * 发送到达时间
     *
     * @param arrive
     */
    private void sendSiteArriveTime(String arrive) {
        // Shows the text locally, then broadcasts it under the extra "data". When getLocation
        // calls this several times in one pass, the last text wins on screen.
        tv_time.setText(arrive);
        Intent intent = new Intent(MainService.ACTION_SITE_ARRIVE_TIME);
        intent.putExtra("data", arrive);
        context.sendBroadcast(intent);
    }

    /**
     * 获取车辆位置
     */
    private void getLocation() {
        // The route comes from the current user at call time, so a route change is picked up on
        // the next call.
        ParamPost params = new ParamPost().add("routeId", App.getCurrentUser().routeId);
        MainService.get(
                MainService.API_LOCATION_MAP,
                params, new SimpleServiceCallback<LocationMapResponse>() {
                    @Override
                    public void done(int what, ServiceResponse<LocationMapResponse> obj) {
                        // Nothing happens unless the response, its data and its gps part are all
                        // present; isResponseSuccess is checked only after that.
                        if (obj != null && obj.data != null && obj.data.gps != null) {
                            if (obj.isResponseSuccess()) {
                                if (obj.data.siteId != null && !obj.data.siteId.equals("")) {
                                    stationId = Integer.parseInt(obj.data.siteId);
                                }
                                time = LocationTool.dateToString(obj.data.gps.created);
                                if (obj.data.gps.speed != null) {
                                    speed = obj.data.gps.speed;
                                }
                                if (obj.data.bus.license != null) {
                                    cardId = obj.data.bus.license;
                                }
                                if (obj.data.bus.mileage != null) {
                                    mileage = obj.data.bus.mileage;
                                }
                                Log.i(TAG, "校车位置获取成功>>>>>");
                                // The computed status has no effect on the result, because the
                                // switch has only a default branch and every value takes the same
                                // path.
                                int status = LocationTool.getCarStatus(new Date(System.currentTimeMillis()), obj.data.gps.longitude, obj.data.gps.latitude, 50.0);
                                switch (status) {
                                    default:
                                        // 处理ＧＰＳ原始坐标
                                        CoordinateConverter converter = new CoordinateConverter();
                                        // Converts the raw GPS fix into the map's coordinate
                                        // system before it is drawn. LatLng takes latitude first,
                                        // while initOverlay takes longitude first.
                                        converter.from(CoordinateConverter.CoordType.GPS);
                                        // 待转换坐标
                                        converter.coord(new LatLng(Double.parseDouble(obj.data.gps.latitude), Double.parseDouble(obj.data.gps.longitude)));
                                        LatLng desLatLng = converter.convert();
                                        // The marker is drawn once here and drawn again after the
                                        // move state picks the icon, unless the stop list is
                                        // empty; in that case this first drawing stays.
                                        initOverlay(String.valueOf(desLatLng.longitude), String.valueOf(desLatLng.latitude));
                                        // 移除上一次
                                        ll_map_bottom.removeAllViews();
                                        float[] s = new float[siteList.size()];
                                        float[] results = new float[1];
                                        int nextStation = 0;
                                        int myStation = 0;
                                        // 先判当前车走到了哪里
                                        for (int i = 0; i < siteList.size(); i++) {
                                            if (obj.data.siteId != null && !obj.data.siteId.equals("")
                                                    && siteList.get(i).id == Integer.parseInt(obj.data.siteId)) {
                                                nextStation = i;
                                            }
                                            if (siteList.get(i).id == App.getCurrentUser().siteId) {
                                                myStation = i;
                                            }
                                            startLatitude = desLatLng.latitude;
                                            startLongitude = desLatLng.longitude;
                                            double endLatitude = siteList.get(i).latitude;
                                            double endLongitude = siteList.get(i).longitude;
                                            Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
                                            s[i] = results[0];
                                        }

                                        // nowSite takes the first index matching the server's
                                        // siteId, or 0 when siteId is empty or unmatched. With ids
                                        // [11, 12, 13] and siteId "12", nowSite is 1.
                                        for (int i = 0; i < siteList.size(); i++) {
                                            if (obj.data.siteId == null || obj.data.siteId.equals("")) {
                                                nowSite = 0;
                                                break;
                                            } else if (Integer.parseInt(obj.data.siteId) == siteList.get(i).id) {
                                                nowSite = i;
                                                break;
                                            }
                                            nowSite = 0;
                                        }
                                        // With no stops, only the not-operating text is sent; the
                                        // move state, setbottom and the second marker drawing are
                                        // skipped.
                                        if (siteList.size() == 0) {
                                            String arrive = "该线路站点未运营";
                                            sendSiteArriveTime(arrive);
                                        } else {
                                            // 上午 true  下午 false
                                            if (siteList.get(0).am()) {
                                                // 早晨通勤
                                                if (nextStation <= myStation) {// 校车还未通过自家站点
                                                    // Morning: while nextStation <= myStation, the
                                                    // estimate uses the straight-line distance to the
                                                    // user's stop and the reported speed. With
                                                    // nextStation 2 and myStation 4 an estimate is
                                                    // shown; with nextStation 5 the passed text is
                                                    // shown. If the user's stop is not in the list, no
                                                    // text is sent.
                                                    for (int i = 0; i < siteList.size(); i++) {
                                                        if (siteList.get(i).id == App.getCurrentUser().siteId) {
                                                            double endLatitude = siteList.get(i).latitude;
                                                            double endLongitude = siteList.get(i).longitude;
                                                            float[] ss = new float[1];
                                                            Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, ss);
                                                            String minute = LocationTool.getTime(ss[0], obj.data.gps.speed);
                                                            String arrive = minute + App.getCurrentUser().siteName;
                                                            sendSiteArriveTime(arrive);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    // 校车已通过自己家
                                                    String arrive = "校车已通过" + App.getCurrentUser().siteName;
                                                    sendSiteArriveTime(arrive);
                                                }
                                            } else {
                                                // 下午
                                                boolean going = false;
                                                // Afternoon: same test as the morning branch, but
                                                // going records whether any text was sent, so a user
                                                // whose stop is not on the list gets the
                                                // does-not-pass message.
                                                if (nextStation <= myStation) {// 校车还未通过自家站点
                                                    for (int i = 0; i < siteList.size(); i++) {
                                                        if (siteList.get(i).id == App.getCurrentUser().siteId) {
                                                            double endLatitude = siteList.get(i).latitude;
                                                            double endLongitude = siteList.get(i).longitude;
                                                            float[] ss = new float[1];
                                                            Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, ss);
                                                            String minute = LocationTool.getTime(ss[0], obj.data.gps.speed);
                                                            String arrive = minute + App.getCurrentUser().siteName;
                                                            sendSiteArriveTime(arrive);
                                                            going = true;
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    // 校车已通过自己家
                                                    String arrive = "校车已通过" + App.getCurrentUser().siteName;
                                                    sendSiteArriveTime(arrive);
                                                    going = true;
                                                }
                                                if (!going) {
                                                    String arrive = "校车下午不经过" + App.getCurrentUser().siteName;
                                                    sendSiteArriveTime(arrive);
                                                }
                                            }
                                            // The move state overrides the earlier text and icon.
                                            // 0 shows not started and resets nowSite to 0; 1 shows
                                            // ended and sets nowSite to totalSite so that every
                                            // dot turns orange; 2 keeps the estimate and uses
                                            // car1. Any other value leaves both icon and text
                                            // unchanged. Each branch recycles the old descriptor
                                            // before creating a new one.
                                            if (obj.data.move == 0) {
                                                sendSiteArriveTime("运营未开始");
                                                bdA.recycle();
                                                bdA = BitmapDescriptorFactory.fromResource(R.drawable.car2);
                                                iv_car.setBackgroundResource(R.drawable.car2);
                                                nowSite = 0;
                                            } else if (obj.data.move == 1) {
                                                sendSiteArriveTime("运营已结束");
                                                nowSite = totalSite;
                                                bdA.recycle();
                                                bdA = BitmapDescriptorFactory.fromResource(R.drawable.car3);
                                                iv_car.setBackgroundResource(R.drawable.car3);
                                            } else if (obj.data.move == 2) {
                                                bdA.recycle();
                                                bdA = BitmapDescriptorFactory.fromResource(R.drawable.car1);
                                                iv_car.setBackgroundResource(R.drawable.car1);
                                            }
                                            // setbottom runs after the move state has adjusted
                                            // nowSite, so the dots match the final state.
                                            setbottom();
                                            initOverlay(String.valueOf(desLatLng.longitude), String.valueOf(desLatLng.latitude));
                                        }
                                        Log.i(TAG, "显示底部数据");
                                        Log.i(TAG, "下一站的id是多少？" + stationId);
                                        // Sent after every processed position, including when the
                                        // stop list is empty.
                                        context.sendBroadcast(new Intent(MainService.ACTION_ADDRESS));
                                        break;
                                }
                            } else {
                                // A failed response only logs; the marker, dots and texts keep
                                // their previous values.
                                Log.i(TAG, "校车位置获取失败>>>>>");
                            }
                        }
                    }
                });
    }

    /**
     * 获取站点信息
     */
    private void getSites() {
        // Each successful call replaces the stop list and then chains into getLocation, so a
        // position is always matched against a freshly loaded list.
        ParamPost params = new ParamPost().add("routeId", App.getCurrentUser().routeId);
        MainService.get(
                MainService.API_FIND_SITE,
                params, new SimpleServiceCallback<ArrayListResponse<Site>>() {
                    @Override
                    public void done(int what, ServiceResponse<ArrayListResponse<Site>> obj) {
                        if (obj.isResponseSuccess()) {
                            // totalSite and siteList are set from the same response so that they
                            // stay in step for setbottom.
                            totalSite = obj.data.data.size();
                            siteList.clear();
                            siteList.addAll(obj.data.data);
                            // App receives the server's list object itself, while siteList holds
                            // its own copy of the items.
                            App.getInstance().sites = obj.data.data;
                            getLocation();
                        }
                    }
                });
    }

    /**
     * 加载覆盖物
     *
     * @param lng 经度
     * @param lat 纬度
     */
    public void initOverlay(String lng, String lat) {
        // 清除所有覆盖物
        mBaiduMap.clear();
        // add marker overlay
        LatLng llA = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        // The map is cleared first, so only this one marker exists at a time; it uses the current
        // bdA, so the icon follows the last move state.
        OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).zIndex(9);
        mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
        // Recenters on the bus at every update, which replaces any pan the user made.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
        mBaiduMap.setMapStatus(u);
    }

    public void onPause() {
        // The host calls this from its own onPause so the map pauses with the screen.
        mMapView.onPause();
    }

    public void onResume() {
        // The host calls this from its own onResume so the map resumes with the screen.
        mMapView.onResume();
    }

    public void onDestroy() {
        // Shuts down the map and the polling service started in initView; the receivers are
        // released separately in onDetachedFromWindow.
        mMapView.onDestroy();
        bdA.recycle();
        // 删除轮询
        PollingUtils.stopPollingService(context, PollingService.class, "com.ryantang.service.PollingService");
    }
}
