/*
 * Shows plain strings in the shared text-row layout. ArrayAdapter writes each string straight into
 * tv_name, so no getView override is needed.
 */
package cc.ixladex.schoolbus.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import cc.ixladex.schoolbus.R;

import java.util.ArrayList;

/**
 * Lists plain texts, one a row.
 */
public class StringListAdapter extends ArrayAdapter<String> {

	public StringListAdapter(Context context, ArrayList<String> data) {
		super(context, R.layout.item_list_text, R.id.tv_name, data);
	}
}
