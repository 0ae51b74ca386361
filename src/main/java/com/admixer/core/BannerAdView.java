/*
 * Shows one image ad as a WebView that loads generated HTML: an image 50 px high wrapped in a link
 * to the landing URL. setAdInfo reads the ad fields, startLoad sizes and configures the view and
 * loads the page, and the installed WebViewClient reports to the listener. isEventFired makes the
 * first page-finished or error callback the only load result per startLoad, and link taps go to
 * the listener instead of navigating. stopLoad blanks the page and drops the client and listener
 * so no later callbacks arrive.
 */
package com.admixer.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.admixer.DisplayUtil;
import com.admixer.Logger;
import com.admixer.Logger.LogLevel;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdView extends WebView implements AdItemView {
	
	JSONObject adInfo;
	AdItemViewListener listener;
	String imageUrl;
	
	// mode 0: 320dp 고정 폭, 그 외: 전체 폭
	int imageMode = 0;
	boolean isEventFired;
	String landingUrl;
	
	public BannerAdView(Context context) {
		super(context);
	}
	
	@Override
	public void setAdInfo(JSONObject jsonObjectConf, JSONObject jsonObjectReq) {
		adInfo = jsonObjectReq;
		try {
			imageUrl = jsonObjectReq.getString("ad_url");
			imageMode = jsonObjectReq.getInt("image_mode");
			// A missing landing_url becomes an empty href rather than failing the whole setup. If
			// ad_url is missing, image_mode is skipped as well and stays 0.
			try { landingUrl = jsonObjectReq.getString("landing_url"); } catch (Exception e) { landingUrl = ""; }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startLoad() {
		Logger.writeLog(LogLevel.Debug, "Initial House Ad Contents");
		isEventFired = false;
		
		int width;
		
		if ( imageMode == 0 ) {
			width = DisplayUtil.PixelFromDP(getContext(), 320);		// 광고 규격을 적용할 경우 320
		} else {
			// MATCH_PARENT replaced FILL_PARENT after API 7, and both request the parent's full
			// width.
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
				width = LayoutParams.MATCH_PARENT;
			else
				width = LayoutParams.FILL_PARENT;
		}
			
		int height = DisplayUtil.PixelFromDP(getContext(), 50);
		RelativeLayout.LayoutParams webViewLayout = new RelativeLayout.LayoutParams(width, height);
		webViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		this.setLayoutParams(webViewLayout);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.getSettings().setJavaScriptEnabled(false);
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.getSettings().setAppCacheEnabled(false);
		this.getSettings().setDomStorageEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.getSettings().setBuiltInZoomControls(false);
		this.getSettings().setSupportZoom(false);
		
		this.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The flag is reset only in startLoad, so any page-finished or error callbacks
				// after the first are ignored.
				if (isEventFired == false) {
					isEventFired = true;
					if (listener != null)
						listener.onAdLoaded(BannerAdView.this);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (isEventFired == false) {
					isEventFired = true;
					if (listener != null) {
						listener.onAdLoadFailed(BannerAdView.this, errorCode, description);
					}
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (listener != null)
					listener.onNeedOpenUrl(BannerAdView.this, url);

				// Returning true keeps the WebView itself from navigating. Opening the URL is left
				// to the listener, and with no listener the tap does nothing.
				return true;
			}
		});
		
		String htmlStr = "<!DOCTYPE html><html><head><meta name=\"HandheldFriendly\" content=\"true\"/><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"/>"
				+ "<style type=\"text/css\"> body { margin:0;padding:0; } </style></head><body><div style=\"position:absolute;width:100%;height:50px;overflow:hidden;\"><a href=\""
				+ landingUrl + "\" target=\"_blank\"><img src=\"" + imageUrl + "\" style=\"width:100%;height:50px;margin:0;border:0;\" /></a></div></body></html>";
		
		this.loadDataWithBaseURL("http://localhost", htmlStr, "text/html", "utf-8", null);
	}

	@Override
	public void stopLoad() {
		// Loading about:blank before stopLoading clears the visible ad. Removing the client and
		// listener afterwards means no further callbacks reach the old listener.
		loadUrl("about:blank");
		stopLoading();
		setWebViewClient(null);
		listener = null;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setAdItemViewListener(AdItemViewListener listener) {
		this.listener = listener;
	}

	@Override
	public JSONObject getAdInfo() {
		return adInfo;
	}

}
