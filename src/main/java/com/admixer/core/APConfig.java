/*
 * Holds the shared result codes and opens a URL in an external activity, returning whether
 * startActivity was reached without an exception.
 */
package com.admixer.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.admixer.Logger;
import com.admixer.Logger.LogLevel;

import java.util.List;

public class APConfig {
	public static final int ERR_SUCCESS = 0;
	public static final int ERR_PACKET_ERROR = 1;
	public static final int ERR_WEBVIEW_ERROR = 2;
	
	public static boolean openUrl(final Context context, String schemeUrl) {
		Logger.writeLog(LogLevel.Debug, "Opening Url : " + schemeUrl);
		String strUrl = null;
		if (!schemeUrl.contains(":"))
			strUrl = "http://" + schemeUrl;
		else
			strUrl = schemeUrl;
		
		boolean isOpened = false;
		
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
			// NEW_TASK is needed because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> listInfo = pm.queryIntentActivities(intent, 0);
			if (!listInfo.isEmpty()) {
				// Pinning the intent to the first resolved activity skips the chooser. If nothing
				// resolves, the plain intent is still started, and any exception is caught so
				// false is returned.
				intent.setClassName(listInfo.get(0).activityInfo.packageName, listInfo.get(0).activityInfo.name);
				Logger.writeLog(LogLevel.Debug, "Opening packageName :" + listInfo.get(0).activityInfo.packageName);
				context.startActivity(intent);
				isOpened = true;
			}
			else {
				context.startActivity(intent);
				isOpened = true;
			}
			
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return isOpened;
	}
	
}
