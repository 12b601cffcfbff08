package cc.ixladex.schoolbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.entity.Route;

import java.util.ArrayList;

/**
 * Lists routes by name.
 */
public class RouteAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Route> data;

	public RouteAdapter(Context context, ArrayList<Route> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return (data != null ? data.size() : 0);
	}

	@Override
	public Route getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_list_text, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).name);
		convertView.findViewById(R.id.tv_time).setVisibility(View.GONE);
		return convertView;
	}
}
