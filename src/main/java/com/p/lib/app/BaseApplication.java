/*
 * Keeps the running Application in a static field when it is created, initializes CommonLib and,
 * on terminate, destroys VersionUpdateManager. Static toast helpers reuse one Toast, so a new
 * message replaces the text of the current one.
 */
package com.p.lib.app;

import android.app.Application;
import android.widget.Toast;

import com.p.lib.util.VersionUpdateManager;

public class BaseApplication extends Application {

	/**
	 * Null until onCreate runs.
	 */
	private static BaseApplication instance;

	private static Toast toast;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CommonLib.init(this, true);
	}

	@Override
	public void onTerminate() {
		VersionUpdateManager.destroy();
		super.onTerminate();
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * Same as toastShort.
	 */
	public static void toast(int resId) {
		toast(getInstance().getString(resId), Toast.LENGTH_SHORT);
	}

	public static void toastShort(int resId) {
		toast(getInstance().getString(resId), Toast.LENGTH_SHORT);
	}

	public static void toastLong(int resId) {
		toast(getInstance().getString(resId), Toast.LENGTH_LONG);
	}

	public static void toast(String s) {
		toast(s, Toast.LENGTH_SHORT);
	}

	public static void toastShort(String s) {
		toast(s, Toast.LENGTH_SHORT);
	}

	public static void toastLong(String s) {
		toast(s, Toast.LENGTH_LONG);
	}

	/**
	 * length takes effect only when the first Toast is created; later calls change only its text.
	 * Any exception is swallowed, so a failed toast shows nothing.
	 */
	private static void toast(String s, int length) {
		try {
			if (toast != null) {
				toast.setText(s);
			} else {
				toast = Toast.makeText(getInstance(), s, length);
			}
			toast.show();
		} catch (Exception e) {

		}
	}
}
