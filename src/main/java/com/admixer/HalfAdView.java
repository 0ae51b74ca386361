/*
 * Runs one APAdHalf at a time for a HalfAd. setAdInfo must come before startLoad, which reads the
 * app key. startLoad stops the previous ad, creates a new APAdHalf, registers this object as its
 * listener and sends the load command with the options. APAdHalf reports back through
 * handleAdPackHalfAdEvent, which keeps the adapter-name state and forwards each event to the
 * listener; when loadOnly is false it also shows the ad once it arrives.
 */
package com.admixer;

import android.app.Activity;
import android.content.Context;

import com.admixer.core.APAdHalf;

import org.json.JSONObject;

// The half ad: drives the module's AdPack half ad (com.admixer.core.APAdHalf) and passes its events on.
public class HalfAdView {
	static final String ADAPTER_NAME = "adpack";

	// APAdHalf.sendCommand
	static final int AP_CMD_SET_LISTENER = 1;
	static final int AP_CMD_SET_LOAD_AD = 2;
	static final int AP_CMD_STOP = 3;
	static final int AP_CMD_DISPLAY_AD = 4;
	// APAdHalf.handleSingleEvent: close requested
	static final int SEVT_ID_STOP_HALF_AD = 4;

	/**
	 * With no listener every event is dropped, including the automatic show after a load.
	 */
	HalfAdListener listener;
	AdInfo adInfo;
	Activity activity;
	// this adapter's options, handed to APAdHalf with the app code
	JSONObject options = new JSONObject();
	APAdHalf halfAd;
	boolean loadOnly;
	/**
	 * Set when an ad arrives. loadingAdapterName runs from the load command until the ad arrives
	 * or fails, and stopHalfAd clears both.
	 */
	String currentAdapterName;
	String loadingAdapterName;

	// the ad is shown over the activity given with setAdInfo
	public HalfAdView(Context context) {
	}

	public void setAdViewListener(HalfAdListener listener) {
		this.listener = listener;
	}

	public void setAdInfo(AdInfo adInfo, Activity baseActivity) {
		this.adInfo = adInfo;
		this.activity = baseActivity;
	}

	/**
	 * Options for any other adapter name are ignored. Options persist across loads, and app_code
	 * is rewritten on each one.
	 */
	public void setAdapterOption(String adapter, String key, Boolean value) {
		try {
			if (ADAPTER_NAME.equals(adapter))
				options.put(key, value);
		} catch (Exception ignore) {
		}
	}

	// loadOnly: keep the ad for showHalfAd(), else show it once it arrives
	public void startLoad(boolean loadOnly) {
		stopHalfAd();
		this.loadOnly = loadOnly;
		try {
			options.put("app_code", adInfo.appKey);

			halfAd = new APAdHalf();
			halfAd.sendCommand(AP_CMD_SET_LISTENER, this, null);
			// Set before the load command, so that a failure reported during that call clears it
			// rather than being overwritten.
			loadingAdapterName = ADAPTER_NAME;
			halfAd.sendCommand(AP_CMD_SET_LOAD_AD, activity, options);
		} catch (Exception e) {
			Logger.writeLog(Logger.LogLevel.Warn, "HalfAd load failed : " + e);
		}
	}

	public void stopHalfAd() {
		if (halfAd != null) {
			halfAd.sendCommand(AP_CMD_STOP, null, null);
			halfAd = null;
		}
		currentAdapterName = null;
		loadingAdapterName = null;
	}

	public boolean showHalfAd() {
		return halfAd != null && (Boolean) halfAd.sendCommand(AP_CMD_DISPLAY_AD, null, null);
	}

	public void closeHalfAd() {
		if (halfAd != null)
			halfAd.handleSingleEvent(SEVT_ID_STOP_HALF_AD, 0, 0, null);
	}

	public String getCurrentAdapterName() {
		return currentAdapterName;
	}

	public String getLoadingAdapterName() {
		return loadingAdapterName;
	}

	// called by APAdHalf through reflection
	public void handleAdPackHalfAdEvent(Object sender, String event, Integer code, Object data) {
		// Events from an instance that stopHalfAd has replaced or dropped no longer match halfAd
		// and are ignored.
		if (sender != halfAd || listener == null)
			return;

		HalfAd owner = HalfAd.currentHalfAd;
		if ("onReceviedAd".equals(event)) {
			currentAdapterName = ADAPTER_NAME;
			loadingAdapterName = null;
			listener.onHalfAdReceived(ADAPTER_NAME, owner);
			if (!loadOnly)
				showHalfAd();
		} else if ("onFailedToReceiveAd".equals(event)) {
			loadingAdapterName = null;
			listener.onHalfAdFailedToReceive(code, (String) data, owner);
		} else if ("onDisplayedAd".equals(event)) {
			listener.onHalfAdShown(ADAPTER_NAME, owner);
		} else if ("onClosedAd".equals(event)) {
			listener.onHalfAdClosed(owner);
		} else if ("onLeftButtonClicked".equals(event)) {
			listener.onLeftClicked(ADAPTER_NAME, owner);
		} else if ("onRightButtonClicked".equals(event)) {
			listener.onRightClicked(ADAPTER_NAME, owner);
		}
	}
}
