package com.admixer.core;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

/** Robolectric's WebView keeps its HTML but never loads it: this plays the WebView's part. */
public class WebViewHost {
	/** The house ad view whose page the banner is waiting for, or null. */
	public static WebView loading(BaseAdView adView) {
		// Null until a house ad's answer has come. A loading view that isn't a WebView throws
		// ClassCastException.
		return (WebView) adView.loadingAdView;
	}

	/** Page index of an AdPack ad (APAdView, APAdInterstitial or APAdHalf) once its answer has come, or null. */
	public static WebView adPackPage(Object ad, int index) {
		// Any object that is neither APAdHalf nor APAdInterstitial is cast to APAdView, and
		// anything else throws ClassCastException.
		APAdLoader loader = ad instanceof APAdHalf ? ((APAdHalf) ad).adLoader
				: ad instanceof APAdInterstitial ? ((APAdInterstitial) ad).adLoader : ((APAdView) ad).adLoader;
		// Stays null until the loader exists and holds more than index pages.
		return loader == null || loader.webViewItems.size() <= index ? null : loader.webViewItems.get(index).webView;
	}

	/** The page has loaded. */
	public static void finishLoading(WebView view) {
		shadowOf(view).getWebViewClient().onPageFinished(view, "http://localhost");
	}

	/** The user tapped a link of the page. */
	public static boolean tapLink(WebView view, String url) {
		// Returns the client's answer. In these tests it is true only for a link tapped after a
		// touch.
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	/** The HTML the view was given. */
	public static String html(WebView view) {
		// Only HTML given through loadDataWithBaseURL is seen here.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}
}
