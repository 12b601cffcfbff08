/*
 * Feeds Route objects into the shared text-row layout, one route name per row.
 */
package cc.ixladex.schoolbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.entity.Route;

import java.util.ArrayList;

/**
 * Lists routes by name.
 */
public class RouteAdapter extends ArrayAdapter<Route> {

	public RouteAdapter(Context context, ArrayList<Route> data) {
		super(context, R.layout.item_list_text, R.id.tv_name, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView has already filled tv_name from the Route's toString, so the name is set
		// again from the field. tv_time is left as the layout has it.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.tv_name)).setText(getItem(position).name);
		return view;
	}
}
