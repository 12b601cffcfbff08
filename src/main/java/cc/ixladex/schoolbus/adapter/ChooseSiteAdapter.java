/*
 * Feeds Site objects into the shared text-row layout. Each row gets the site's name and a second
 * line that is made visible, holding its two times labelled 上学 and 放学, each formatted by the Site
 * itself.
 */
package cc.ixladex.schoolbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.entity.Site;

import java.util.ArrayList;

/**
 * Lists sites by name with their morning and afternoon times.
 */
public class ChooseSiteAdapter extends ArrayAdapter<Site> {

	public ChooseSiteAdapter(Context context, ArrayList<Site> data) {
		super(context, R.layout.item_list_text, R.id.tv_name, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses item_list_text and fills tv_name from the item's
		// toString, so the name is overwritten next. tv_time is made visible here whatever the
		// layout's default is.
		View view = super.getView(position, convertView, parent);
		Site site = getItem(position);
		((TextView) view.findViewById(R.id.tv_name)).setText(site.name);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		// For a site whose formatted times are 07:00 and 17:10 this reads "上学 07:00    放学 17:10",
		// with four spaces between the halves.
		tv_time.setText("上学 " + site.getFormatTime(site.goAm) + "    放学 " + site.getFormatTime(site.putPm));
		tv_time.setVisibility(View.VISIBLE);
		return view;
	}
}
