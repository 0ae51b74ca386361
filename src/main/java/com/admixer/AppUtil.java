/*
 * Reads this app's version code from the package manager, giving 0 when the lookup throws.
 */
package com.admixer;

import android.content.Context;

public class AppUtil {
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
