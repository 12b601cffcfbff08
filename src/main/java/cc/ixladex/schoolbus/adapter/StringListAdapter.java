package cc.ixladex.schoolbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.ixladex.schoolbus.R;

import java.util.ArrayList;

/**
 * Lists plain texts, one a row.
 */
public class StringListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> data;

	public StringListAdapter(Context context, ArrayList<String> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return (data != null ? data.size() : 0);
	}

	@Override
	public String getItem(int i) {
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
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position));
		convertView.findViewById(R.id.tv_time).setVisibility(View.GONE);
		return convertView;
	}
}
