package com.p.lib.util;

/**
 * The application's end calls destroy(); this library keeps no update download or dialog, so there is nothing to release.
 */
public class VersionUpdateManager {
	public static void destroy() {
	}
}
