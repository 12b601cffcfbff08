package com.p.lib.util;

import android.widget.EditText;

import com.p.lib.app.BaseApplication;

public class UITools {
	/**
	 * dp to px at the application's display density, rounded to the nearest pixel as the widgets do.
	 */
	public static int dip2px(float dpValue) {
		final float scale = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * True when the text is empty or only blanks.
	 */
	public static boolean isEmpty(EditText editText) {
		return editText.getText().toString().trim().length() == 0;
	}
}
