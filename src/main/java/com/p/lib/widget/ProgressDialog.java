/*
 * A Dialog whose layout is built in code: a spinner with a message text beside it, in a padded
 * row. The message TextView is created in the constructor, so setMessage works before the dialog
 * is first shown and onCreate runs.
 */
package com.p.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinner and a message; an empty message shows the spinner alone.
 */
public class ProgressDialog extends Dialog {
	private final TextView tv_message;

	public ProgressDialog(Context context) {
		super(context);
		tv_message = new TextView(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels, rounded. For example, at density 2.0: 16 × 2 + 0.5 = 32.5, truncated to
		// 32.
		int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density + 0.5f);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(getContext()));
		tv_message.setPadding(padding, 0, 0, 0);
		layout.addView(tv_message);
		setContentView(layout);
		// Touches outside the dialog don't close it. The back key still can, since setCancelable
		// is left at its default.
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		tv_message.setText(message);
		tv_message.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
