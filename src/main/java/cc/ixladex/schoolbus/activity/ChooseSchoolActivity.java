/*
 * Lets the user pick a school from a list fetched from the server, then returns the picked School
 * under "data" with result code 0 and closes. The request asks for page 0 with Integer.MAX_VALUE
 * as the page size, so one page holds every school. The list gets its adapter only once the
 * request succeeds, so a failed load leaves it empty and shows a toast.
 */
package cc.ixladex.schoolbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.BaseActivity;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.adapter.StringListAdapter;
import cc.ixladex.schoolbus.entity.School;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.entity.res.ArrayListResponse;
import com.p.lib.service.BaseService;
import com.p.lib.service.SimpleServiceCallback;

import java.util.ArrayList;

/**
 * 选择校区
 */
public class ChooseSchoolActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private ListView lv_choose_line;
	private TextView tv_choose;
	/**
	 * Kept index-aligned with the adapter's name list, because onItemClick maps a row position
	 * straight back into this list.
	 */
	private ArrayList<School> data = new ArrayList<School>();
	ParamPost paramPost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_choose_line);
		paramPost = (ParamPost) getIntent().getSerializableExtra("data");
		setTitleName("选择学校");
		
		lv_choose_line = findListViewById(R.id.lv_choose_line);
		tv_choose = findTextViewById(R.id.tv_choose);
		tv_choose.setText("请选择学校");
		
		lv_choose_line.setOnItemClickListener(this);
		progress("加载中...");
		
		BaseService.get(
				MainService.API_FIND_CAMPUSS,
				ParamPost.build("pageSize",Integer.MAX_VALUE,"pageIndex",0),
				new SimpleServiceCallback<ArrayListResponse<School>>() {

					@Override
					public void done(
							int what,
							ServiceResponse<ArrayListResponse<School>> obj) {
						hideProgress();
						if (obj.isResponseSuccess()) {
							// Names are copied in data order, so row n shows data.get(n).name; for
							// example, schools A and B give rows "A" and "B", and a tap on row 1
							// returns B.
							ArrayList<String> schoolNames = new ArrayList<String>();
							data.addAll(obj.data.data);
							for(School school : data){
								schoolNames.add(school.name);
							}
							lv_choose_line.setAdapter(new StringListAdapter(context, schoolNames));
							
						} else {
							App.toast("获取数据失败"+obj.getMessage());
						}

					}

				});
	}
	@Override
	public void clickLeft() {
		
		finish();
		super.clickLeft();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent();
		intent.setClass(context, ChooseLineActivity.class);
		// setResult does not launch anything, so the class set above only rides along; the intent
		// just carries the School back to the caller.
		intent.putExtra("data", data.get(position));
		setResult(0,intent);
		finish();
		
	}

}
