/*
 * Feeds a ListView of route stops: each Site becomes a row showing its name, a number and a car
 * icon on the current stop's row only. Even and odd rows use two different layouts, and each newly
 * inflated row stores its child views in a ViewHolder tag so that recycled rows skip the lookups.
 */
package cc.ixladex.schoolbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.entity.Site;

import java.util.ArrayList;

public class SiteAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Site> data;
	/**
	 * Current stop counted from 1, so the car appears on row nowStation - 1; a value of 0 matches
	 * no row.
	 */
	int nowStation;

	public SiteAdapter(Context context, ArrayList<Site> data, int nowStation) {
		this.mContext = context;
		this.data = data;
		this.nowStation = nowStation;
	}

	@Override
	public int getCount() {
		return (data != null ? data.size() : 0);
	}

	@Override
	public Site getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Even rows are type 0 and odd rows are type 1, so a recycled row is only reused at a
		// position with the same layout.
		return position % 2;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	class ViewHolder {
		public TextView tv_station_name;
		public ImageView iv_car;
		public TextView tv_pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);

		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case 0:
				convertView = View.inflate(mContext,
						R.layout.item_list_station_1, null);
				break;
			case 1:
				convertView = View.inflate(mContext,
						R.layout.item_list_station_2, null);
				break;
			}
			holder.tv_station_name = (TextView) convertView
					.findViewById(R.id.tv_station);
			holder.iv_car = (ImageView) convertView.findViewById(R.id.iv_car);
			holder.tv_pos = (TextView) convertView.findViewById(R.id.tv_pos);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_station_name.setText(getItem(position).name);
		// The number shown is the position plus two, so the first row reads "2".
		holder.tv_pos.setText((position + 1 + 1) + "");
		if (position == nowStation - 1) {
			holder.iv_car.setVisibility(View.VISIBLE);
		} else {
			holder.iv_car.setVisibility(View.GONE);
		}
		return convertView;
	}
}
