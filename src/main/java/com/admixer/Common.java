/*
 * Supplies device, network and app facts for ad requests, and the server endpoints built from one
 * base address. Text read from the system goes through encode, which URL-encodes it as UTF-8 and
 * turns null into an empty string. getAndroidAdId reaches Play services by reflection and, on
 * success, also stores the limit-ad-tracking flag in a static field, so getAdIdLimited stays false
 * until an id lookup has read it.
 */
package com.admixer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

public class Common {
	// the ad server's address
	static final String AD_SERVER = "http://ad.admixer.co.kr";

	public static final String HOUSE_AD_IMPRESS_URL = AD_SERVER + "/house/impress";
	public static final String HOUSE_AD_CLICK_URL = AD_SERVER + "/house/click";
	public static final String AP_AD_REQUEST_URL = AD_SERVER + "/adpack/request";
	public static final String AP_AD_NCPI_REQUEST_URL = AD_SERVER + "/adpack/ncpi";

	public static final String PLATFORM = "android";

	static boolean adIdLimited = false;

	public static String getDeviceModel() {
		// URL-encoded, so a model "Model X 1" is sent as "Model+X+1".
		return encode(Build.MODEL);
	}

	public static String getOSVersion() {
		return encode(Build.VERSION.RELEASE);
	}

	// Google Play services' advertising id; null where Play services can't give it
	public static String getAndroidAdId(Context context) {
		try {
			Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			// invoke gets null as the receiver because getAdvertisingIdInfo is static; a missing
			// class or method lands in the catch below and yields null.
			Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
			// The flag is stored before getId runs, so it is updated even if reading the id then
			// fails.
			adIdLimited = (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
			return (String) info.getClass().getMethod("getId").invoke(info);
		} catch (Throwable e) {
			return null;
		}
	}

	// whether the user limited ad tracking, as last read by getAndroidAdId
	public static boolean getAdIdLimited() {
		return adIdLimited;
	}

	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return "none";
		// Any connected type other than Wi-Fi, such as mobile data or ethernet, is reported as
		// "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static String getCarrier(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : encode(tm.getNetworkOperatorName());
	}

	public static String getPacakageName(Context context) {
		return context.getPackageName();
	}

	static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
