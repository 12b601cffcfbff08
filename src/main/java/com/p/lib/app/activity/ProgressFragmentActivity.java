package com.p.lib.app.activity;

import android.support.v4.app.FragmentActivity;

import com.p.lib.widget.ProgressDialog;

/**
 * A FragmentActivity that shows one ProgressDialog while work is running.
 */
public class ProgressFragmentActivity extends FragmentActivity {
	private ProgressDialog progressDialog;

	/**
	 * Shows the dialog with this message, or changes the message of the one showing.
	 */
	public void progress(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		super.onDestroy();
	}
}
