package cc.ixladex.schoolbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.entity.Site;

import java.util.ArrayList;

/**
 * Lists sites by name with their morning and afternoon times.
 */
public class ChooseSiteAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Site> data;

	public ChooseSiteAdapter(Context context, ArrayList<Site> data) {
		this.mContext = context;
		this.data = data;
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
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_list_text, null);
		}
		Site site = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(site.name);
		((TextView) convertView.findViewById(R.id.tv_time)).setText("上学 "
				+ site.getFormatTime(site.goAm) + "    放学 " + site.getFormatTime(site.putPm));
		return convertView;
	}
}
