/*
 * Screen for choosing the current user's SMS notice setting: notice 0 turns it off, 1 counts
 * stations ahead and 2 counts minutes ahead. Each count is picked on a wheel-like ListView whose
 * value is the row under the list's centre point. The time list is fixed at 1–30. The station list
 * is built by getSite from the route's sites once the server answers. Submitting opens a confirm
 * dialog that summarises the choice. Confirming fills notice and noticeContent and posts them. On
 * success the user record is updated and ACTION_CHANGE_NOTICE is broadcast.
 */
package cc.ixladex.schoolbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.BaseActivity;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.dialog.MessageDialog;
import cc.ixladex.schoolbus.entity.Site;
import cc.ixladex.schoolbus.entity.User;
import cc.ixladex.schoolbus.service.LocationTool;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.entity.res.ArrayListResponse;
import com.p.lib.entity.res.BaseResponse;
import com.p.lib.service.BaseService;
import com.p.lib.service.SimpleServiceCallback;

import java.util.ArrayList;

public class ShortMsgActivity extends BaseActivity implements
View.OnClickListener {
	private TextView btn_submit;
	private ImageButton ib_number_up_time;
	private ListView list_time;
	private ImageButton ib_number_down_time;
	private ImageButton ib_number_up_station;
	private ListView list_station;
	private ImageButton ib_number_down_station;
	private RadioButton rb_close;
	private RadioButton rb_station;
	private RadioButton rb_time;
	private LinearLayout ll_time;
	private LinearLayout ll_station;
	/**
	 * allSite receives the route's sites. amSite and pmSite keep those with a non-empty goAm or
	 * putPm, sorted by LocationTool, and am and pm take the first of each sorted list.
	 */
	private ArrayList<Site> allSite = new ArrayList<Site>();
	private ArrayList<Site> amSite = new ArrayList<Site>();
	private ArrayList<Site> pmSite = new ArrayList<Site>();
	private Site am = null;
	private Site pm = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.contentView(R.layout.ac_short_msg);

		initView();
		// Built once and reused; confirm() only swaps its message. The second button turns the
		// checked radio into a notice code and converts the centred row to a value by adding one:
		// centred row 4 (text "5") gives noticeContent 5.
		dialog = new MessageDialog(this).setMessage("通知类型:")
				.setFirstButtonText("取消").setSecondButtonText("确认")
				.setFirstBtnListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.hide();
					}

				}).setSecondBtnListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.hide();
						if (rb_close.isChecked()) {
							// Turning notices off leaves noticeContent at its last value,
							// initially 1, and that value is still sent.
							notice = 0;

							submit();

						} else if (rb_station.isChecked()) {
							notice = 1;
							noticeContent = pointToPosition(list_station) + 1;

							submit();
						} else if (rb_time.isChecked()) {
							notice = 2;
							noticeContent = pointToPosition(list_time) + 1;

							submit();
						}

					}
				});
		
	}

	private void initView() {
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		ib_number_up_time = (ImageButton) findViewById(R.id.ib_number_up_time);
		list_time = findListViewById(R.id.list_time);
		ib_number_down_time = (ImageButton) findViewById(R.id.ib_number_down_time);
		ib_number_up_station = (ImageButton) findViewById(R.id.ib_number_up_station);
		list_station = findListViewById(R.id.list_station);
		ib_number_down_station = (ImageButton) findViewById(R.id.ib_number_down_station);
		rb_close = (RadioButton) findViewById(R.id.rb_close);
		rb_station = (RadioButton) findViewById(R.id.rb_station);
		rb_time = (RadioButton) findViewById(R.id.rb_time);

		ll_time = findLinearLayoutById(R.id.ll_time);
		ll_station = findLinearLayoutById(R.id.ll_station);
		setTitleName("短信通知");
		btn_submit.setOnClickListener(this);
		ib_number_up_station.setOnClickListener(this);
		ib_number_down_station.setOnClickListener(this);
		ib_number_up_time.setOnClickListener(this);
		ib_number_down_time.setOnClickListener(this);
		// Off is the default until the posted runnable below applies the user's saved setting.
		rb_close.setChecked(true);
		rb_close.setOnClickListener(this);
		rb_station.setOnClickListener(this);
		rb_time.setOnClickListener(this);
		
		// getSite answers asynchronously, so list_station has no adapter until its callback runs;
		// the down-button handler for stations guards against that.
		getSite();
		// Row i shows the text i+1, so a row index plus one is the value that gets sent.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,
				R.layout.list_item_number,
				new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9",
						"10", "11", "12", "13", "14", "15", "16", "17", "18",
						"19", "20", "21", "22", "23", "24", "25", "26", "27",
						"28", "29", "30" });
		list_time.setAdapter(adapter);
		// snap the list to the item in the middle when the finger lifts
		list_time.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					list_time.smoothScrollToPosition(list_time
							.pointToPosition(list_time.getMeasuredWidth() / 2,
									list_time.getMeasuredHeight() / 2));
	            }
	            return false;
			}
		});
		
		// The station list snaps to its centre row the same way.
		list_station.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					list_station.smoothScrollToPosition(list_station
							.pointToPosition(list_station.getMeasuredWidth() / 2,
									list_station.getMeasuredHeight() / 2));
	            }
	            return false;
			}
		});
		

		// Posting defers the restore until after onCreate returns. performClick goes through
		// onClick, so the panel visibility and radio states match the saved notice. setSelection
		// maps the stored value back to its row.
		rb_time.post(new Runnable() {

			@Override
			public void run() {

				User user = App.getCurrentUser();
				if (user.notice == 0) {
					rb_close.performClick();
				} else if (user.notice == 1) {
					
					rb_station.performClick();
					list_station.setSelection(user.noticeContent-1);
				} else if (user.notice == 2) {
					rb_time.performClick();
					list_time.setSelection(user.noticeContent-1);
				}
			}
		});
	}
	
	/**
	 * Sends the notice and noticeContent fields as last set by the confirm button. Only a
	 * successful reply copies them into the current user, saves the user with App.setUser and
	 * notifies listeners.
	 */
	private void submit() {
		progress("正在修改...");
		MainService.post(MainService.API_UPDATE_NOTICE,
				ParamPost.build("id", App.getCurrentUser().id, "notice", notice,
						"noticeContent", noticeContent),
				new SimpleServiceCallback<BaseResponse>() {

					@Override
					public void done(int what, ServiceResponse<BaseResponse> obj) {
						hideProgress();
						if (obj.isResponseSuccess()) {
							App.toast("修改通知成功！");
							User user = App.getCurrentUser();
							user.notice = notice;
							user.noticeContent = noticeContent;
							App.setUser(user);
							ShortMsgActivity.this
									.sendBroadcast(new Intent(
											MainService.ACTION_CHANGE_NOTICE));
						} else {
							App.toast(obj.getMessage());
						}
					}

				});

	}

	/**
	 * dialog is created in onCreate, so every finish path expects it to exist.
	 */
	@Override
	public void finish() {
		dialog.dismiss();
		super.finish();
	}

	@Override
	public void clickLeft() {
		this.finish();
		super.clickLeft();
	}

	/**
	 * notice holds the mode code (0 off, 1 stations, 2 minutes). noticeContent holds the 1-based
	 * count. Both are written only by the confirm button and read by submit and its callback.
	 */
	int notice = 0;
	int noticeContent = 1;
	private MessageDialog dialog;
	private MessageDialog wrongDialog;
	/**
	 * Returns the row under the list's centre, which these wheel-style lists treat as the current
	 * choice.
	 */
	private int pointToPosition(ListView list) {
		return list.pointToPosition(list.getMeasuredWidth() / 2,
				list.getMeasuredHeight() / 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:

			confirm();

			break;

		// 选中关闭消息通知
		case R.id.rb_close:
			// The radios are kept exclusive by hand: each case sets all three checked states and
			// shows only the matching picker panel.
			ll_station.setVisibility(View.GONE);
			ll_time.setVisibility(View.GONE);
			rb_close.setChecked(true);
			rb_station.setChecked(false);
			rb_time.setChecked(false);

			break;
		// 选中按站点通知
		case R.id.rb_station:
			ll_station.setVisibility(View.VISIBLE);
			ll_time.setVisibility(View.GONE);
			rb_close.setChecked(false);
			rb_station.setChecked(true);
			rb_time.setChecked(false);

			break;
		// 选中按时间通知
		case R.id.rb_time:
			ll_station.setVisibility(View.GONE);
			ll_time.setVisibility(View.VISIBLE);
			
			rb_close.setChecked(false);
			rb_station.setChecked(false);
			rb_time.setChecked(true);
			break;

		// The up and down buttons move the centred row by one and stop at the first row and the
		// last row. For the 30-row time list, the last row index is 29.
		case R.id.ib_number_up_time:

			int currentPos = list_time.pointToPosition(
					list_time.getMeasuredWidth() / 2,
					list_time.getMeasuredHeight() / 2);
			if (currentPos > 0) {
				list_time.smoothScrollToPosition(currentPos - 1);
			}

			break;
		case R.id.ib_number_down_time:
			currentPos = list_time.pointToPosition(
					list_time.getMeasuredWidth() / 2,
					list_time.getMeasuredHeight() / 2);
			if (currentPos < list_time.getAdapter().getCount() - 1) {
				list_time.smoothScrollToPosition(currentPos + 1);
			}

			break;
		case R.id.ib_number_up_station:
			currentPos = list_station.pointToPosition(
					list_station.getMeasuredWidth() / 2,
					list_station.getMeasuredHeight() / 2);
			if (currentPos > 0) {
				list_station.smoothScrollToPosition(currentPos - 1);
			}
			break;
		case R.id.ib_number_down_station:
			currentPos = list_station.pointToPosition(
					list_station.getMeasuredWidth() / 2,
					list_station.getMeasuredHeight() / 2);
			// The station list may still lack an adapter here, because getSite's callback sets it.
			if (list_station.getAdapter() != null
					&& currentPos < list_station.getAdapter().getCount() - 1) {
				list_station.smoothScrollToPosition(currentPos + 1);
			}

			break;
		}

	}

	/**
	 * Only builds the summary and shows a dialog; the actual submit happens from the confirm
	 * dialog's second button. The time case shows the App.numberBigMap value without a null check.
	 */
	private void confirm() {
		String msg = "";
		if (rb_close.isChecked()) {
			msg = "通知类型: 关闭消息通知\n设置详情: 将不会有短信通知";
			dialog.setMessage(msg);
			dialog.show();
			
		} else if (rb_station.isChecked()) {
			// A null App.numberBigMap entry for the centred station row shows a fresh error dialog
			// instead, naming the user's site; confirming is then impossible.
			if (App.numberBigMap.get(pointToPosition(list_station)) != null) {
				msg = "通知类型: 按站点通知\n设置详情: 提前"
						+ App.numberBigMap
								.get(pointToPosition(list_station)) + "站\n"
						+ "短信提醒可能有网络延迟，请以车辆在地图上的实际位置为准";
				dialog.setMessage(msg);
				dialog.show();
			}
			else {
				wrongDialog = new MessageDialog(context).setTitle("温馨提示")
				.setMessage("错误信息：您关注的" + App.getCurrentUser().siteName + "站点是起始站，无法设置站点通知。")
						.setFirstButtonText("取消")
						.setFirstBtnListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								wrongDialog.dismiss();
							}
						});
			
			wrongDialog.show();
			}

		} else if (rb_time.isChecked()) {
			msg = "通知类型: 按时间通知\n设置详情: 提前"
					+ App.numberBigMap.get(pointToPosition(list_time)) + "分钟\n"
					+ "短信提醒可能有网络延迟，请以车辆在地图上的实际位置为准";
			dialog.setMessage(msg);
			dialog.show();
		}
	}

	/**
	 * Loads the sites of the user's route and builds the station list from them. It then restores
	 * the saved selection on both lists.
	 */
	private void getSite() {
		progress("加载中...");
		BaseService.get(MainService.API_FIND_SITE_DETAIL, ParamPost.build("routeId",
				App.getCurrentUser().routeId),
				new SimpleServiceCallback<ArrayListResponse<Site>>() {

					@Override
					public void done(int what,
							ServiceResponse<ArrayListResponse<Site>> obj) {
						hideProgress();
						if (obj.isResponseSuccess()) {

							// Added without clearing, which relies on getSite being called once,
							// from initView, while the lists are still empty.
							allSite.addAll(obj.data.data);
							if (allSite.size() != 0) {
								for (int i = 0; i < allSite.size(); i++) {
									if (!allSite.get(i).goAm.equals("")) {
										amSite.add(allSite.get(i));
									}
									if (!allSite.get(i).putPm.equals("")) {
										pmSite.add(allSite.get(i));
									}
								}
								amSite = LocationTool.amMinToMax(amSite);
								pmSite = LocationTool.pmMinToMax(pmSite);
								if (amSite.size() > 0) {
									am = amSite.get(0);
								}
								if (pmSite.size() > 0) {
									pm = pmSite.get(0);
								}
								// index stays 0 when the user's site is in neither list. The
								// station list then gets no rows.
								int index = 0;
								for (int i = 0; i < amSite.size(); i++) {
									System.out.println(amSite.get(i).id+"111111111111");
									if (amSite.get(i).id == App.getCurrentUser().siteId) {
										index = i;
									}
								}
								for (int i = 0; i < pmSite.size(); i++) {
									System.out.println(pmSite.get(i).id+"000000000");
									if (pmSite.get(i).id == App.getCurrentUser().siteId) {
										// i counts the sites sorted before the user's site, and
										// the larger count of the two lists wins. For example, am
										// position 3 and pm position 1 give index 3, so the rows
										// are "1", "2" and "3".
										if(i>index)
										{
											index = i;
											System.out.println(App.getCurrentUser().siteId);
										}
										
									}
								}
								System.out.println(index+"jjjjjjjjjjjjjjjjj");
								System.out.println(App.getCurrentUser().siteId);
								// Capped so the station list never has more than 5 rows; a
								// position of 8 yields rows "1" to "5".
								if (index > 5) {
									index = 5;
								}
								String[] siteString = new String[index];
								for (int i = 0; i < siteString.length; i++) {
									siteString[i] = i + 1 + "";
								}

								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										ShortMsgActivity.this,
										R.layout.list_item_number, siteString);
								list_station.setAdapter(adapter);
								// 设置listview的位置
								User user = App.getCurrentUser();
								// Saved counts above the row limit are clamped to the last row:
								// row 4 for stations and row 29 for time.
								if (user.notice == 1) {
									if(user.noticeContent <= 5){
										list_station.setSelection(user.noticeContent - 1);
									}else{
										list_station.setSelection(4);
									}
									
									
								} else if (user.notice == 2) {
									if(user.noticeContent<=30)
									{
										list_time.setSelection(user.noticeContent - 1);
									}else{
										list_time.setSelection(29);
									}
								}
							}else{
								// A route with no sites only shows a toast. The station list keeps
								// no adapter, and no saved selection is restored.
								App.toast("当前线路没有站点");
								
							}
						} else {
							// When the request fails, the station list falls back to a single row
							// "1". Only a saved time selection is restored.
							String[] siteString = new String[1];
					for (int i = 0; i < 1; i++) {
							siteString[i] = i + 1 + "";
							}

							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									ShortMsgActivity.this,
									R.layout.list_item_number, siteString);
							list_station.setAdapter(adapter);
							// 设置listview的位置
							User user = App.getCurrentUser();
								if (user.notice == 2) {
							if(user.noticeContent<=30)
							{
								list_time.setSelection(user.noticeContent - 1);
							}else{
								list_time.setSelection(29);
							}
						}
					}
					}
			

				});
	}
}
