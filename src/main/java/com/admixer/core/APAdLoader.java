/*
 * Requests an ad as JSON over HTTP, turns each "html_code_N" page of the reply into a web view,
 * and reports the outcome to the single-event listener. startRequest builds the query from adInfo
 * and the device and runs a JSONCommand. Its completion reaches onCommandCompleted, and
 * handleRequestAd then sizes adRect and creates one WebViewItem per page. Each item's status moves
 * from Init to Loading to Loaded, and isEventFired makes sure the load-completed event, whether
 * success or web view error, is sent once. setAdRect, and for non-banners also setDisplayFrame,
 * must run before the reply arrives, since parsing and loading read both rects.
 */
package com.admixer.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.admixer.Command;
import com.admixer.Common;
import com.admixer.DisplayUtil;
import com.admixer.JSONCommand;
import com.admixer.Logger;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class APAdLoader extends APSingleEventHandler implements Command.OnCommandCompletedListener {
	/**
	 * Private copy of the caller's rect; handleRequestAd overwrites it in place with the size from
	 * the reply.
	 */
	Rect adRect;
	Rect displayFrame;
	APAdInfo adInfo;
	Context context;
	String title;
	/**
	 * Blocks a second startRequest while one runs, and tells stopRequest whether there is anything
	 * to cancel.
	 */
	boolean isRequesting = false;
	JSONCommand jsonCommand = null;
	static final int CID_REQUEST_AD = 1;
	JSONObject resultData;
	String sspAdNet;
	/**
	 * Set once the load-completed event has gone out, from checkAllLoaded or from a web view
	 * error, so no later load or error sends it again.
	 */
	boolean isEventFired;
	/**
	 * Pages in reply order: index i holds the view for "html_code_(i+1)".
	 */
	ArrayList<WebViewItem> webViewItems = new ArrayList<WebViewItem>();
	
	public APAdLoader(Context context, APAdInfo adInfo) {
		this.adInfo = adInfo;
		this.context = context;
	}
	
	/**
	 * Copying means the caller's later changes don't move the ad, and the in-place set in
	 * handleRequestAd doesn't reach the caller's rect.
	 */
	public void setAdRect(Rect adRect) {
		if (adRect == null) {
			this.adRect = null;
		} else {
			this.adRect = new Rect(adRect);
		}
	}
	
	public void setDisplayFrame(Rect displayFrame) {
		if (displayFrame == null) {
			this.displayFrame = null;
		} else {
			this.displayFrame = new Rect(displayFrame);	
		}
	}
	
	/**
	 * Keeps the built-in default when there is no reply yet or the reply has no "title"; catching
	 * Throwable covers both the null resultData and the missing key.
	 */
	public String getTitle() {
		String ret = "오늘의 추천";
		try{
			ret = resultData.getString("title");
		}catch(Throwable e){
			
		}
		return ret;
	}
	
	/**
	 * Banner height is adInfo.proportion percent of the display height, raised to at least 50 dp
	 * in pixels; e.g. a 1920 px display at proportion 8 gives 153 px. Non-banners take the height
	 * of adRect, which must be set.
	 */
	public int getHeight() {
		
		int ret;
		if (adInfo.isBanner) {
			
			ret = (int) (DisplayUtil.getDisplayHeight(this.context) * (adInfo.proportion * 0.01));
			
			int minHeightDp = DisplayUtil.PixelFromDP(this.context, 50.0f);
			
			if (ret < minHeightDp) {
				ret = minHeightDp;
			}
			
		} else {
			ret = adRect.height();
		}
		
		return ret;
	}
	
	public int getWidth() {
		int ret;
		if (adInfo.isBanner) {
			ret = DisplayUtil.getDisplayWidth(this.context);
		} else {
			ret = adRect.width();
		}
		return ret;
	}
    
	/**
	 * Does nothing while a request is pending. ad_shape codes "1", "2" and "3" become banner,
	 * interstitial and half; any other code adds no ad_shape. NCPI ads use their own endpoint, all
	 * others the default one.
	 */
	public void startRequest(){
		if(!isRequesting){
			isRequesting = true;
			
			StringBuilder uri= new StringBuilder(Common.AP_AD_REQUEST_URL);
			
			if(adInfo.rtbType == APAdInfo.RTB_TYPE_NCPI)
				uri = new StringBuilder(Common.AP_AD_NCPI_REQUEST_URL);
			
			uri.append("?ax_key=" + adInfo.appCode);
			uri.append("&platform=" + Common.PLATFORM);
			uri.append("&sdk=" + Common.PLATFORM);
			
			if(adInfo.adShape.equals("1")){
				uri.append("&ad_shape=banner");
			}
			else if(adInfo.adShape.equals("2")){
				uri.append("&ad_shape=interstitial");
			}
			else if(adInfo.adShape.equals("3")){
				uri.append("&ad_shape=half");
			}
			
			uri.append("&device_model=" + Common.getDeviceModel());
			uri.append("&os_version=" + Common.getOSVersion());
			
			uri.append("&sdk_version=1.4.7");
			uri.append("&module_version=0.624");
			
			uri.append("&network=" + Common.getNetworkType(context));
			uri.append("&lang=" + Locale.getDefault().getLanguage());
			
			if(adInfo.adShape.equals("2")) {
				uri.append(adInfo.interstitialAdType.equals(APAdInfo.InterstitialAdType.Basic) ? "&interstitial_ad_type=basic"  : "&interstitial_ad_type=popup");
				
            } else if(adInfo.adShape.equals("3")) {
            	uri.append(adInfo.halfAdType.equals(APAdInfo.HalfAdType.Basic) ? "&half_ad_type=basic"  : "&half_ad_type=popup");
            }
            
            // Size is sent only for banners with an adRect: the computed size in dp when
            // bannerHeight is "proportional", otherwise a fixed 320 by 50.
            if(adRect!=null && adInfo.isBanner){
            
            	if (adInfo.bannerHeight.equals("proportional")) {
            		uri.append("&width=" + DisplayUtil.DPFromPixel(context, getWidth()));
            		uri.append("&height=" + DisplayUtil.DPFromPixel(context, getHeight()));
            	} else {
            		uri.append("&width=320");
            		uri.append("&height=50");
            	}
            }
            
            // udid is sent only when an advertising id is available; udid_use is 0 when ad
            // tracking is limited and 1 otherwise.
            String adid = Common.getAndroidAdId(this.context);
            
            if(adid!=null){
            	uri.append("&udid=" + adid);
            }
            
            if(Common.getAdIdLimited()){
            	uri.append("&udid_use=0");
            }else{
            	uri.append("&udid_use=1");
            }
            
            uri.append("&carrier=" + Common.getCarrier(context));
			uri.append("&pack_name=" + Common.getPacakageName(context));
			
			// The reply comes back through onCommandCompleted under CID_REQUEST_AD; the start time
			// is taken just before execute so adInfo can time the request.
			jsonCommand = new JSONCommand(context, uri.toString());
			jsonCommand.setOnCommandResult(this);
			jsonCommand.setTag(CID_REQUEST_AD);
			adInfo.setAdRequestStartTime();
			jsonCommand.execute();
			
		}
	}

	/**
	 * Builds a fixed reply of the shape handleRequestAd reads: error fields, plus a body with ad
	 * type, ids, a 300 by 250 size, an imp_type and one html page.
	 */
	String getTestResult(){
    	JSONObject obj= new JSONObject();
    	try{
    		obj.put("error_code", 0);
    		obj.put("error_msg", "OK");
    		
    		JSONObject body = new JSONObject();
    		
    		 body.put("app_key", "YOUR_APP_KEY");
             
             if (adInfo.adShape.equals("1")) {
            	 
            	 body.put("ads_type", "banner");
            	 
             } else if (adInfo.adShape.equals("2")) {
            	 
            	 body.put("ads_type", "interstitial");
            	 
             } else if (adInfo.adShape.equals("3")) {
            	 
            	 body.put("ads_type", "half");
            	 
             }
			
			body.put("ads_id", 1234);
			body.put("imp_id", "1234");
			body.put("ssp_adnet", "axxx");
			body.put("width", 300);
			body.put("height", 250);

			// adShape "1" to "3" maps to index 0 to 2; any other number adds no imp_type.
			switch(Integer.parseInt(adInfo.adShape)-1){
			case 0:
				body.put("imp_type", "band");
				break;
			case 1:
				body.put("imp_type", "frontfull");
				break;
			case 2:
				body.put("imp_type", "half");
				break;
			}
			
			JSONObject html = new JSONObject();
			String html1 = "<div style='width:100%;height:100px;background-color:white;'><a href='tscheme://thost?t=t'>딥링크 테스트</a></div>";
			
			html.put("html_code_1", html1);	
			
			body.put("html", html);
			
			obj.put("body", body);
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
    	
    	return obj.toString();
	}
	
	/**
	 * After a stop no event reaches the caller, not even for pages still loading.
	 */
	public void stopRequest() {
		if(isRequesting){
			Logger.writeLog(Logger.LogLevel.Debug, "AdPack Stop Request");
			isRequesting = false;
			
			if(jsonCommand != null){
				jsonCommand.cancel();
				jsonCommand = null;
			}
			
			// Each view's client is detached before its item leaves the list; otherwise a late
			// onPageFinished or onReceivedError would get null from findWebViewItem for it.
			while(webViewItems.size() > 0 ) {				
				WebViewItem wv = webViewItems.get(0);
				webViewItems.remove(0);
				
				wv.webView.loadUrl("about:blank");
				wv.webView.stopLoading();
					
				wv.webView.setWebViewClient(null);
				wv.webView = null;
			}
			
			Logger.writeLog(Logger.LogLevel.Debug, "Request Stopped");
			
			// 이벤트를 보내지 않습니다.
			singleEventListener =null;	
		}
	}
	
	public JSONObject getResultData() {
		return resultData;
	}
	
    /**
     * Matches "imp_type" case-insensitively; an unknown value or a missing key falls back to
     * FrontFull.
     */
    @SuppressLint("DefaultLocale")
	public ImpType getImpType() {
		try {
			String value =  resultData.getString("imp_type");
			value = value.toLowerCase();
			
			if ("band".equals(value)) {
				return ImpType.Band;
			} else if ("frontfull".equals(value)) {
				return ImpType.FrontFull;
			} else if ("half".equals(value)) {
				return ImpType.Half;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ImpType.FrontFull;
	}
    
    /**
     * pageNo is a zero-based index into webViewItems, so page 0 loads "html_code_1". Loading
     * happens only when asked and only for an item still in Init. It rereads the reply from
     * jsonCommand, which stopRequest clears.
     */
    public WebView getWebView(int pageNo, boolean load) {
    	WebViewItem wvi = webViewItems.get(pageNo);
    	if (load && wvi.status == WebViewStatus.Init) {
    		int pg = pageNo+1;
            resultData = jsonCommand.getBody();
            try {
                JSONObject html = resultData.getJSONObject("html");
                String code = html.getString("html_code_" + pg);
                loadHtmlWithWebView(wvi, code);
            } catch (Throwable e) {
                e.printStackTrace();
            }
    	}
    	
    	return wvi.webView;
    }
    
    public int getWebViewCount() {
    	return webViewItems.size();
    }
    
	@Override
	public void onCommandCompleted(Command command) {
		// The end time is stored before parsing, so request timing excludes page loading.
		switch (command.getTag()) {
			case CID_REQUEST_AD:
				adInfo.setAdRequestEndTime();
				handleRequestAd();
				break;
		}
	}
	
	/**
	 * Every imp type returns 1, so each pager page holds one web view.
	 */
	public int getPageSize() {
	    switch(getImpType()) {
	    case Band:
	    	return 1;
	    case FrontFull:
	    	return 1;
	    default:
	    	return 1;
	    }
	}
	
	/**
	 * The size from the reply replaces adRect only when width and height are both positive. Only
	 * the first pageSize pages load now; the others stay Init until getWebView loads them.
	 * Example: html_code_1 and html_code_2 with pageSize 1 give two items, the first Loading and
	 * the second Init; html_code_3 is missing and throws. The list is not empty, so no event is
	 * sent here, and checkAllLoaded sends success once page 1 finishes.
	 */
	void handleRequestAd() {
		int err_code = jsonCommand.getErrorCode();
		
		if(err_code == APConfig.ERR_SUCCESS) {
			resultData = jsonCommand.getBody();
			try {
				sspAdNet = resultData.getString("ssp_adnet");
				int adWidth = resultData.getInt("width");
				int adHeight = resultData.getInt("height");
				
				if (adWidth > 0 && adHeight > 0) {
					adRect.set(0, 0, adWidth, adHeight);
				}

				JSONObject html = resultData.getJSONObject("html");
				
				int pageNo = 1;
				int pageSize = getPageSize();
				
				// Ends when the next "html_code_N" key is missing and getString throws
				for(;;) {
					String htmlCode = html.getString("html_code_" + pageNo);
					
					Logger.writeLog(Logger.LogLevel.Debug, "Html" + pageNo + " : " + htmlCode);
					
					WebViewItem wvi = createWebViewItem();
	            	if (pageNo <= pageSize) {
	            		Logger.writeLog(Logger.LogLevel.Debug, "Initial HTML Loading");
	            		loadHtmlWithWebView(wvi, htmlCode);
	            	}
	            	
	            	pageNo++;
				}
			} catch (Throwable e) {
				// the loop's end is the first missing page; no page at all is an invalid answer
				if (webViewItems.isEmpty())
					sendSingleEvent(APSingleEventListener.SEVT_ID_LOAD_COMPLETED, -1, 0, "Invalid Protocol");
			}
			
		} else {
			// Non-success codes go to the listener with the server's error message.
			sendSingleEvent(APSingleEventListener.SEVT_ID_LOAD_COMPLETED, err_code, 0, jsonCommand.getErrorMsg());
		}
	}
	
	class WebViewItem {
		WebViewStatus status;
		APAdWebView webView;
	}
	
	enum ImpType {
		Band,
		FrontFull,
		Half
	}
	
	enum WebViewStatus {
		Init,
		Loading,
		Loaded
	}
	
	/**
	 * The item joins webViewItems before its view exists, so the callbacks below can find it. On
	 * navigation, only one that follows a user click is taken over: its URL goes to the listener
	 * as an open-url event and the click flag is reset. All others load inside the view.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	WebViewItem createWebViewItem() {
		WebViewItem wv;
		wv = new WebViewItem();
		webViewItems.add(wv);
		wv.status = WebViewStatus.Init;
		
		
		APAdWebView webView;
		
		webView = new APAdWebView(context);
		wv.webView = webView;
	    
		webView.setWebViewClient(new WebViewClient(){
	    	@Override
	    	public void onPageFinished(WebView webView, String url) {
	    		super.onPageFinished(webView, url);
	    		
	    		WebViewItem wv = findWebViewItem(webView);
	    		
	    		// Only the first finish or error of each item counts, so touch setup and the event
	    		// happen once per view. Once the load event has fired, later finishes of
	    		// non-banner pages send a beacon instead.
	    		if (wv.status != WebViewStatus.Loaded) { 
		    		wv.status = WebViewStatus.Loaded;
		    		wv.webView.initOnTouchListener();
		    		
					if(!isEventFired) {
						checkAllLoaded();
					} else {
						if (!adInfo.isBanner) {
							sendBeacon(webView);
						}
					}
	    		}
	    	}
	    	
	    	@Override
	    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    		WebViewItem wv = findWebViewItem(view);
	    		
	    		if (wv.status != WebViewStatus.Loaded) {
	    			wv.status = WebViewStatus.Loaded;
	    			
	    			// An error counts as the one load-completed event only if nothing was reported
	    			// before; if success has already gone out, errors stay silent.
	    			if (!isEventFired) {
	    				isEventFired = true;
	    				sendSingleEvent(APSingleEventListener.SEVT_ID_LOAD_COMPLETED, APConfig.ERR_WEBVIEW_ERROR, 0, "WebView Error");
	    			}
	    		}
	    	}
	    	
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		APAdWebView webView = (APAdWebView)view;
	    		
				if(webView.wasClicked()) {
					sendSingleEvent(APSingleEventListener.SEVT_ID_OPEN_URL, 0, 0, url);
					
					webView.resetUserClick();
					return true;
				}
				
				return false;
			}
	    });
		
		return wv;
	}
	
	/**
	 * Every method has an empty body, so calls to them have no effect.
	 */
	public class VideoManager {
		@JavascriptInterface
		public void onReady() {
			
		}
		
		public void onPlay() {
			
		}
		
		public void onEnd() {
			
		}
		
		public void onPause() {
			
		}
		
		public void onMute() {
			
		}
		
		public void onReach() {
			
		}
		
		public void onClose(String owner) {
					
		}
	}
	
	/**
	 * Calls the page's own Nas.setSendBeacon function, which the loaded HTML must define.
	 */
	void sendBeacon(WebView webView) {
		webView.loadUrl("javascript:Nas.setSendBeacon()");
	}
	
	/**
	 * For non-banners a script is put before the ad HTML that sets Device.width and Device.height
	 * to the ad size scaled by getScaleRatio, passed through DPFromPixel. The int compound
	 * assignments drop the fraction of the scaled size. Status becomes Loading before the load
	 * starts, so checkAllLoaded waits for this view.
	 */
	void loadHtmlWithWebView(WebViewItem wv, String html) {
		Logger.writeLog(Logger.LogLevel.Debug, html);
		
		if (!adInfo.isBanner) {
			int goodsWidth = adRect.width();
			int goodsHeight = adRect.height();
			float scale = getScaleRatio(goodsWidth, goodsHeight);
			float width, height;
			
			goodsWidth *= scale;
			goodsHeight *= scale;
			
			width = DisplayUtil.DPFromPixel(context, goodsWidth);
			height = DisplayUtil.DPFromPixel(context, goodsHeight);
			
        	String script = "";
        	
        	script += "<script type=\"text/javascript\">";
        	script += "Device = {}; ";
        	script += "Device.width = "+width+";";
        	script += "Device.height = "+height+";";
        	script += "</script>";
        	
        	html = script+html;
		}
		
		wv.status = WebViewStatus.Loading;
		wv.webView.loadDataWithBaseURL("http://localhost", html, "text/html", "utf-8", null);
	}
	
	/**
	 * Matches by reference and returns null for a view no longer in the list.
	 */
	WebViewItem findWebViewItem(WebView webView) {
		WebViewItem ret = null;
		int i;
		int c;
		
		for (i = 0, c = webViewItems.size(); i < c; i++) {
			WebViewItem wvi = webViewItems.get(i);
			if (wvi.webView == webView) {
				ret = wvi;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Only Loading items block; Init pages waiting for the pager don't delay the success event.
	 */
	void checkAllLoaded() {
		int i;
		int c;
		
		for (i = 0, c = webViewItems.size(); i < c; i++) {
			WebViewItem wvi = webViewItems.get(i);
			if (wvi.status == WebViewStatus.Loading) return;
		}
		
		isEventFired = true;
		sendSingleEvent(APSingleEventListener.SEVT_ID_LOAD_COMPLETED, APConfig.ERR_SUCCESS);
	}
	
	/**
	 * Fits the ad inside displayFrame, scaling by width when the ad is relatively wider than the
	 * frame and by height otherwise. Example: 300 by 250 in 1080 by 1920 has ratio 1.2 against
	 * 0.5625, so s is 1080 / 300 = 3.6. Popup interstitials get 85 percent of that.
	 */
	public float getScaleRatio(int width, int height) {
	    float s;
	    
	    float dw = 1.0f * width;
	    float dh = 1.0f * height;
	    float dr = dw / dh;
	    
	    float t = 1.0f * displayFrame.width() / displayFrame.height();
	    
	    s = (dr > t) ? displayFrame.width() / dw : displayFrame.height() / dh;
	    
	    if(adInfo.interstitialAdType.equals(APAdInfo.InterstitialAdType.Popup)) {
	    	s*=0.85;
	    }
	    
	    return s;
	}
}
