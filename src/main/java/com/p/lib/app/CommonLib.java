package com.p.lib.app;

import android.app.Application;

import com.p.lib.service.BaseService;
import com.p.lib.util.SharedPreferencesHelper;

public class CommonLib {
	/**
	 * Must run before the library is used: BaseService's get and post and SharedPreferencesHelper
	 * need the application. debug is the caller's build flag; nothing here depends on it.
	 */
	public static void init(Application app, boolean debug) {
		BaseService.init(app);
		SharedPreferencesHelper.init(app);
	}
}
