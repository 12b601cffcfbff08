/*
 * Base for screens with a shared title bar: it keeps the title text, binds the bar's views once
 * the host activity exists, and routes the left button to back navigation and the menu button to
 * the activity's menu toggle. Subclasses call setTitle from onCreateView, before the bar is bound,
 * so the text waits in a field until onActivityCreated applies it.
 */
package cc.ixladex.schoolbus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.ixladex.schoolbus.HomeActivity;
import cc.ixladex.schoolbus.R;

public class BaseTitleFragment extends Fragment {

	HomeActivity activity;

	// im
	private ImageButton ib_menu;
	private ImageButton ib_left;
	// tv
	private TextView tv_title;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be HomeActivity; back and onMenuClick both rely on this
		// field.
		activity = (HomeActivity) getActivity();

		// Each subclass layout must contain tv_title, ib_menu and ib_left, or the listener calls
		// below fail on a null view.
		tv_title = (TextView) getView().findViewById(R.id.tv_title);
		ib_menu = (ImageButton) getView().findViewById(R.id.ib_menu);
		ib_left = (ImageButton) getView().findViewById(R.id.ib_left);

		ib_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		ib_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMenuClick();
			}
		});
		tv_title.setText(title);

	}





	public void back() {
		activity.onBackPressed();
	}

	String title = "标题";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void setTitle(String title) {
		this.title = title;
		// Before onActivityCreated tv_title is still null, so only the field is stored and the
		// title is applied later by onActivityCreated.
		if (tv_title != null) {
			tv_title.setText(title);
		}

	}

	public void onMenuClick() {
		activity.toogleMenu();
	}

}
