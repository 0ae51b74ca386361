/*
 * Shows full-screen HTML text from an ad in a WebView and reports the outcome to an
 * AdItemViewListener. setAdInfo wraps the ad's full_screen_text in a page with a device-width and
 * device-height viewport and zero body margins. It must run before startLoad, which configures the
 * WebView, installs a client and loads the page. Only the first page-finished or error event is
 * reported, and every navigation goes to the listener.
 */
package com.admixer.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.admixer.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RichAdView extends WebView implements AdItemView {

    AdItemViewListener listener;
    JSONObject adInfo;
    boolean isEventFired;
    String htmlText;
    public RichAdView(Context context) {
        super(context);
    }

    public void setAdInfo(JSONObject config, JSONObject ad) {
        adInfo = ad;
        try {
            // A missing key prints the exception and leaves htmlText as before, which is null on
            // the first call.
            String content = ad.getString("full_screen_text");
            String header =
                    "<!DOCTYPE html><html><head>" +
                            "<meta name=\"HandheldFriendly\" content=\"true\"/>" +
                            "<meta name=\"viewport\" content=\"width=device-width, height=device-height, user-scalable=no\"/>" +
                            "<style type=\"text/css\"> body { margin-left: 0px; margin-top: 0px; margin-right: 0px; margin-bottom: 0px; } </style>" +
                            "</head><body>";
            String footer = "</body></html>";
            htmlText = header + content + footer;
        }catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void startLoad() {
        Logger.writeLog(Logger.LogLevel.Debug, "Initial House Ad Contents");
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        // With the wide viewport off, the page's viewport tag is not honored and the page is laid
        // out at the WebView's own width.
        getSettings().setUseWideViewPort(false);
        getSettings().setDomStorageEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setSupportZoom(false);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);
        getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setAppCacheEnabled(false);

        WebViewClient wvc = new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (! isEventFired) {
                    isEventFired = true;
                    if (listener != null) listener.onAdLoaded(RichAdView.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (! isEventFired) {
                    isEventFired = true;
                    if (listener != null) listener.onAdLoadFailed(RichAdView.this, errorCode, description);
                }
            }

            // Returning true keeps the WebView on the page; the listener handles opening the URL.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) listener.onNeedOpenUrl(RichAdView.this, url);
                return true;
            }
        };
        setWebViewClient(wvc);
        // The http base URL resolves relative links and resources in the text and gives the page
        // an http origin.
        loadDataWithBaseURL("http://localhost", htmlText, "text/html", "utf-8", null);
    }

    public void stopLoad() {
        // The blank page replaces the ad's content before loading stops. With the client and
        // listener then detached, no load event from it or the ad reaches the listener.
        loadUrl("about:blank");
        stopLoading();
        setWebViewClient(null);
        listener = null;
    }

    public View getView() {
        return this;
    }

    public void setAdItemViewListener(AdItemViewListener listener) {
        this.listener = listener;
    }

    public JSONObject getAdInfo() {
        return adInfo;
    }

}
