package com.admixer.core;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

/** Robolectric's WebView keeps its HTML but never loads it: this plays the WebView's part. */
public class WebViewHost {
	/** The house ad view whose page the banner is waiting for, or null. */
	public static WebView loading(BaseAdView adView) {
		return (WebView) adView.loadingAdView;
	}

	/** The page has loaded. */
	public static void finishLoading(WebView view) {
		shadowOf(view).getWebViewClient().onPageFinished(view, "http://localhost");
	}

	/** The user tapped a link of the page. */
	public static boolean tapLink(WebView view, String url) {
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	/** The HTML the view was given. */
	public static String html(WebView view) {
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}
}
