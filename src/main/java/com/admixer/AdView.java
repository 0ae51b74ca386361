/*
 * Puts a core house banner view inside this layout and forwards its results: setAdInfo builds a
 * config from the app key and adapter name, adds the core view and starts it with eventHandler.
 * Each message from the core view is handled on the main thread, where it sets this layout's
 * visibility and calls the listener. Both the listener and the always-show flag are read at that
 * moment, so either may be set after setAdInfo as long as it is set before a result is handled.
 */
package com.admixer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.admixer.core.AdEvent;

import org.json.JSONObject;

// The banner: runs the module's house banner (com.admixer.core.AdView) and passes its events on.
public class AdView extends RelativeLayout {
	static final String ADAPTER_NAME = "admixer";

	AdViewListener listener;
	boolean alwaysShowAdView;
	com.admixer.core.AdView houseAdView;

	final Handler eventHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AdEvent.EVT_AD_RECEIVED:
				setVisibility(VISIBLE);
				if (listener != null)
					listener.onReceivedAd(ADAPTER_NAME, AdView.this);
				break;
			// arg1 carries the error code and obj the message, e.g. 101 and "Unknown key :
			// NO_SUCH_APP" for an unknown key.
			case AdEvent.EVT_AD_RECEIVE_FAILED:
				if (!alwaysShowAdView)
					setVisibility(GONE);
				if (listener != null)
					listener.onFailedToReceiveAd(msg.arg1, (String) msg.obj, AdView.this);
				break;
			case AdEvent.EVT_AD_CLICKED:
				if (listener != null)
					listener.onClickedAd(ADAPTER_NAME, AdView.this);
				break;
			}
		}
	};

	public AdView(Context context) {
		super(context);
	}

	public void setAdInfo(AdInfo adInfo, Activity baseActivity) {
		JSONObject config = new JSONObject();
		try {
			config.put("app_code", adInfo.appKey);
			config.put("name", ADAPTER_NAME);
		} catch (Exception ignore) {
		}
		houseAdView = new com.admixer.core.AdView(baseActivity);
		houseAdView.setAdConfig(config);
		addView(houseAdView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		houseAdView.start(eventHandler);
	}

	public void setAlwaysShowAdView(boolean alwaysShowAdView) {
		this.alwaysShowAdView = alwaysShowAdView;
	}

	public void setAdViewListener(AdViewListener listener) {
		this.listener = listener;
	}
}
