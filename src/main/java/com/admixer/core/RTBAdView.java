/*
 * Renders an ad's HTML snippet in a transparent WebView and reports the outcome to an
 * AdItemViewListener. setAdInfo must run before startLoad: it wraps the snippet at html.html_code
 * in a minimal page with a device-width viewport. startLoad then configures the WebView, installs
 * a client and loads that page. The client reports only the first of page-finished or error, and
 * every navigation is handed to the listener instead of loading in place.
 */
package com.admixer.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.admixer.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RTBAdView extends WebView implements AdItemView {

    AdItemViewListener listener;
    JSONObject adInfo;
    /**
     * Set by the first load result so a later finish or error is not reported again.
     */
    boolean isEventFired;
    String htmlText;
    public RTBAdView(Context context) {
        super(context);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setAdInfo(JSONObject config, JSONObject ad) {
        adInfo = ad;
        try {
            // If either key is missing, the exception is printed and htmlText keeps its previous
            // value, which is null on the first call.
            String content = ad.getJSONObject("html").getString("html_code");
            String header =
                    "<!DOCTYPE html><html><head>" +
                            "<meta name=\"HandheldFriendly\" content=\"true\"/>" +
                            "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\"/>" +
                            "</head><body>";
            String footer = "</body></html>";
            htmlText = header + content + footer;
            Logger.writeLog(Logger.LogLevel.Debug, htmlText);
        }catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void startLoad() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setDomStorageEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setSupportZoom(false);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setAppCacheEnabled(false);
        setInitialScale(100);
        // Swallow move events so the ad content cannot be scrolled
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Other actions return false, so taps still reach the WebView and its links.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        WebViewClient wvc = new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (! isEventFired) {
                    isEventFired = true;
                    if (listener != null) listener.onAdLoaded(RTBAdView.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (! isEventFired) {
                    isEventFired = true;
                    if (listener != null) listener.onAdLoadFailed(RTBAdView.this, errorCode, description);
                }
            }

            // Returning true keeps the WebView on the ad page; the listener decides how to open
            // the URL.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) listener.onNeedOpenUrl(RTBAdView.this, url);
                return true;
            }
        };
        setWebViewClient(wvc);
        // The http base URL lets relative links and resources in the snippet resolve against it
        // and gives the page an http origin rather than a null one.
        loadDataWithBaseURL("http://localhost", htmlText, "text/html", "utf-8", null);
    }

    public void stopLoad() {
        stopLoading();
        // Detaching the client and listener means no later load result or link reaches the
        // listener.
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
