/*
 * Reads and writes string and int values in one private preferences file; each setter saves with
 * commit, which writes synchronously before it returns.
 */
package com.admixer;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
	static final String PREF_NAME = "admixer";

	static SharedPreferences getPref(Context context) {
		// MODE_PRIVATE keeps the file to this app.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getStrValue(Context context, String key, String defValue) {
		return getPref(context).getString(key, defValue);
	}

	public static void setStrValue(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}

	public static int getIntValue(Context context, String key, int defValue) {
		return getPref(context).getInt(key, defValue);
	}

	public static void setIntValue(Context context, String key, int value) {
		getPref(context).edit().putInt(key, value).commit();
	}
}
