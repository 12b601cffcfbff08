/*
 * Shows a static about screen; the title is set in onCreateView and appears once the base class
 * binds the title bar.
 */
package cc.ixladex.schoolbus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.ixladex.schoolbus.R;

public class AboutFragment extends BaseTitleFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_about, null);
		super.setTitle("关于");
		return view;
	}
	
}
