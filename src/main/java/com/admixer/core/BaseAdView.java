/*
 * Requests one ad from the house-ad server, builds an item view that matches the JSON reply, and
 * reports receive, fail, display and click events to the host through a Handler. internalStart
 * stores the Handler and calls sendAdRequest, which builds a query URL and runs a JSONCommand. Its
 * completion reaches onCommandCompleted, and handleAdRequest then puts a banner, rich or RTB view
 * into loadingAdView and starts it loading. The item view calls back into onAdLoaded,
 * onAdLoadFailed, onAdClicked or onNeedOpenUrl. Subclasses supply the ad shape, the pushAdView
 * placement and stop. setAdConfig has to run before the request so that the key and flags are set.
 */
package com.admixer.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.admixer.Command;
import com.admixer.Common;
import com.admixer.DisplayUtil;
import com.admixer.HttpCommand;
import com.admixer.JSONCommand;
import com.admixer.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdView extends RelativeLayout implements Command.OnCommandCompletedListener, AdItemView.AdItemViewListener{
	
	/**
	 * Only one request is held at a time: sendAdRequest cancels and replaces it, and cancelRequest
	 * clears it.
	 */
	protected JSONCommand adRequest;
	/**
	 * Tag put on the request so that onCommandCompleted can recognise its result.
	 */
	final protected int CID_AD_REQUEST = 1;
	
	/**
	 * Target of every event message. It stays null until internalStart runs, so each fire method
	 * depends on that call having been made.
	 */
	protected Handler eventHandler;
	
	protected String apiKey;
	protected JSONObject adConfig;
	String adapterName;
	JSONObject adData;
	
	/*
	 * RTB(Real Time Bidding) Vertical Align
	 */
	static final int RTB_V_ALIGN_TOP = 0;
	static final int RTB_V_ALIGN_CENTER = 1;
	static final int RTB_V_ALIGN_BOTTOM = 2;
	
	AdItemView currentAdView;
	AdItemView oldAdView;
	/**
	 * View built for the newest response. displayAd pushes it, and cancelRequest stops and clears
	 * it.
	 */
	AdItemView loadingAdView;
	
	boolean isInterstitial;
	int bgColor;
	
	protected String ad_cd;
	/**
	 * When true, onAdLoaded only reports receipt, and the ad waits for displayAd.
	 */
	boolean loadOnly = false;
	/**
	 * Set once a loaded ad has been reported. For interstitials, fireAdDisplayed clears it again
	 * after showing.
	 */
	boolean hasDisplableAd = false;
	/**
	 * Read by getRTBLayoutParams. Values outside 0 to 2 fall back to centering.
	 */
	int rtbVAlign = RTB_V_ALIGN_CENTER;	//0:top 1:center 2:bottom
	/**
	 * Set by createRTBAdView. onAdLoaded reads it to decide whether to resize the loaded view.
	 */
	boolean isRTB = false;
	
	public BaseAdView(Context context){
		super(context);
	}
	
	/**
	 * Must come before any fire method, because all of them post to this handler.
	 */
	protected void internalStart(Handler eventHandler){
		this.eventHandler = eventHandler;
		sendAdRequest();
	}
	
	/**
	 * Reads the required app_code and name, then the optional keys. A JSONException stops parsing
	 * at that key and leaves later fields unchanged.
	 */
	public void setAdConfig(JSONObject adConfig){
		this.adConfig = adConfig;
		try {
			apiKey = adConfig.getString("app_code");
			if(adConfig.has("log_level"))
				Logger.setLogLevel(Logger.LogLevel.values()[adConfig.getInt("log_level")]);
			
			adapterName = adConfig.getString("name");
			if(adConfig.has("adData"))
				adData = adConfig.getJSONObject("adData");
			if(adConfig.has("load_only"))
				loadOnly = adConfig.getBoolean("load_only");
			if(adConfig.has("rtbVAlign"))
				rtbVAlign = adConfig.getInt("rtbVAlign");
		} catch (JSONException ignore) {
		}
	}
	
	/**
	 * Returns true only if an ad was reported received and its view is still held. When loadOnly
	 * deferred the push and the display event, they happen here.
	 */
	public Boolean displayAd(){
		if(hasDisplableAd && loadingAdView != null){
			pushAdView(loadingAdView);
			fireAdDisplayed();
			
			return true;
		}
		
		return false;
	}
	
	protected abstract String getAdShape();
	protected abstract void pushAdView(AdItemView newAdView);
	
	public abstract void stop();
	
	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	/**
	 * Drops both the pending HTTP call and any item view still loading, so each new request starts
	 * from an empty state.
	 */
	void cancelRequest(){
		if(adRequest != null){
			adRequest.cancel();
			adRequest = null;
		}
		if(loadingAdView != null){
			loadingAdView.stopLoad();
			loadingAdView = null;
		}
	}
	
	void sendAdRequest(){
		// Clearing the prior request first keeps adRequest pointing at the command whose result
		// onCommandCompleted reads.
		cancelRequest();
			
		String requestUrl = Common.HOUSE_AD_IMPRESS_URL;
		
		StringBuilder stringBuilder = new StringBuilder(requestUrl);
		stringBuilder.append("?ax_key=" + apiKey);
		stringBuilder.append("&response_type=json");
		stringBuilder.append("&device_model=" + Common.getDeviceModel());
		stringBuilder.append("&sdk_version=1.4.7");
		stringBuilder.append("&module_version=0.624");
		stringBuilder.append("&os_version=" + Common.getOSVersion());
		stringBuilder.append("&platform=" + Common.PLATFORM);
		
		// Can be null, and then the udid parameter is left out entirely.
		String aid = Common.getAndroidAdId(getContext());	//nullable
		if(aid != null)
			stringBuilder.append("&udid=" + aid);
		
		// udid_use is 0 when ad tracking is limited and 1 otherwise.
		if(Common.getAdIdLimited())
			stringBuilder.append("&udid_use=0");
		else
			stringBuilder.append("&udid_use=1");
		
		stringBuilder.append("&network=" + Common.getNetworkType(getContext()));
		stringBuilder.append("&ad_shape=" + getAdShape());
		stringBuilder.append("&lang=" + Locale.getDefault().getLanguage());
		
		// Banners ask for a fixed 320 by 50 slot, while interstitials send no size.
		if(!isInterstitial){
			stringBuilder.append("&width=320");
			stringBuilder.append("&height=50");
		}
		
		String url = stringBuilder.toString();
		adRequest = new JSONCommand(getContext(), url);
		adRequest.setOnCommandResult(this);
		adRequest.setTag(CID_AD_REQUEST);
		adRequest.execute();
	}

	@Override
	public void onCommandCompleted(Command result) {
		// Only the ad-request tag is handled. The body is read from the field, so the completed
		// command is taken to be adRequest.
		switch(result.getTag()){
			case CID_AD_REQUEST:
				handleAdRequest(adRequest.getBody());
			break;
		}
	}
	
	/**
	 * Posts the interstitial or banner variant of the failure event, with the error code in arg1
	 * and the message as obj.
	 */
	void fireAdReceiveFailed(int errorCode, String errorMsg){
		Logger.writeLog(Logger.LogLevel.Debug, errorMsg);
		
		int eventCode = isInterstitial ? AdEvent.EVT_AD_INTERSTITIAL_AD_RECEIVE_FAILED : AdEvent.EVT_AD_RECEIVE_FAILED;
		Message msg = eventHandler.obtainMessage(eventCode, errorCode, 0, errorMsg);
		eventHandler.sendMessage(msg);
	}
	
	/**
	 * Does nothing when no item view is held, for example after cancelRequest. Otherwise it marks
	 * the ad as displayable.
	 */
	void fireAdReceived(){
		if(loadingAdView != null){
			int eventCode = isInterstitial ? AdEvent.EVT_AD_INTERSTITIAL_AD_RECEIVED : AdEvent.EVT_AD_RECEIVED;
			Message msg = eventHandler.obtainMessage(eventCode);
			eventHandler.sendMessage(msg);
			hasDisplableAd = true;
		}
	}
	
	/**
	 * Only interstitials send a displayed event, and only once per received ad, because the flag
	 * is cleared before the message is sent.
	 */
	void fireAdDisplayed(){
		if(isInterstitial && hasDisplableAd){
			hasDisplableAd = false;
			
			Message msg = eventHandler.obtainMessage(AdEvent.EVT_AD_DISPLAYED);
			eventHandler.sendMessage(msg);
		}
		
	}
	
	void fireAdClicked(){
		Message msg = eventHandler.obtainMessage(AdEvent.EVT_AD_CLICKED);
		eventHandler.sendMessage(msg);
	}
	
	void handleAdRequest(JSONObject body){
		// A non-zero error code goes straight to the failure event. Otherwise the reply must
		// contain ad_shape and ad_cd, or a failure with code -1 is reported.
		if(adRequest.getErrorCode() != 0){
			fireAdReceiveFailed(adRequest.getErrorCode(), adRequest.getErrorMsg());
		} else {
			body = adRequest.getBody();
			
			String adShape = "";
			// Reset on every reply, so an ad without ext_color gets a transparent background.
			bgColor = Color.TRANSPARENT;
			
			try {
				adShape = body.getString("ad_shape");
				ad_cd = body.getString("ad_cd");
				
				try {
					// ext_color is RRGGBB hex: for example, ff8000 parses to red 255, green 128,
					// blue 0. Any error in this block, including a malformed color, is ignored and
					// also skips the iserial copy below.
					String extColor = body.optString("ext_color");	//optional parameter
					if( extColor == null || extColor.length() <= 0 ) {
					} else {
						int red = Integer.parseInt(extColor.substring(0, 2), 16);
						int green = Integer.parseInt(extColor.substring(2, 4), 16);
						int blue = Integer.parseInt(extColor.substring(4, 6), 16);
						bgColor = Color.rgb(red, green, blue);
					}
					
					// adData is the object nested inside adConfig, so the put also shows up in
					// what setAdInfo receives below.
					if(adData != null && body.has("iserial"))
						adData.put("iserial", body.getString("iserial"));
					
				} catch (Throwable ignored) {
					
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
				fireAdReceiveFailed(-1, "Invalid Protocol");
				return;
			}

			// Shape 2 selects the rich view. Otherwise code_type decides and defaults to general
			// when absent: html gives an RTB view, and any other value gives no view and sends no
			// event at all.
			if("2".equals(adShape)){
				//rich
				loadingAdView = createRichAdView();
			} else {
				String codeType = "general";
				
				try {
					codeType = body.getString("code_type");
				} catch (JSONException ignored) {
				
				}

				if("general".equals(codeType)){
					//banner
					loadingAdView = createBannerAdView();
				}
				else if("html".equals(codeType)){
					//RTB(Real Time Bidding)
						loadingAdView = createRTBAdView();
				}	
				else
					loadingAdView = null;
			}
			
			// The listener is set before startLoad so that load callbacks reach this class.
			if( loadingAdView != null ){
				loadingAdView.setAdItemViewListener(this);
				loadingAdView.setAdInfo(adConfig, body);
				loadingAdView.startLoad();
			}
		}
		
	}	// end : handleAdRequest
	
	AdItemView createBannerAdView()
	{
		return new BannerAdView(getContext());
	}

	AdItemView createRichAdView() {
		return new RichAdView(getContext());
	}
	
	AdItemView createRTBAdView() {
		// Marks this container so that onAdLoaded resizes the view once its network is known.
		isRTB = true;
		RTBAdView adView = new RTBAdView(getContext());
		// Starts at a height of 50dp, which onAdLoaded may change.
		adView.setLayoutParams(getRTBLayoutParams(50));

		return adView;
	}

	/**
	 * Width is fixed at 320dp and height is given in dp; both are converted to pixels, and the
	 * position follows rtbVAlign.
	 */
	RelativeLayout.LayoutParams getRTBLayoutParams(int height) {
		RelativeLayout.LayoutParams lp;

		int wpx = DisplayUtil.PixelFromDP(getContext(), 320);
		int hpx = DisplayUtil.PixelFromDP(getContext(), height);

		lp = new LayoutParams(wpx, hpx);

		switch (rtbVAlign) {
			case RTB_V_ALIGN_TOP:
				lp.addRule(CENTER_HORIZONTAL);
				lp.addRule(ALIGN_PARENT_TOP);
				break;

			case RTB_V_ALIGN_CENTER:
				lp.addRule(CENTER_IN_PARENT);
				break;

			case RTB_V_ALIGN_BOTTOM:
				lp.addRule(CENTER_HORIZONTAL);
				lp.addRule(ALIGN_PARENT_BOTTOM);
				break;

			default:
				lp.addRule(CENTER_IN_PARENT);
				break;
		}

		return lp;
	}

	@Override
	public void onAdLoaded(AdItemView adItemView) {
		// The RTB view gets a 48dp height for one named network and 50dp for the rest. A missing
		// rtb_adnetwork key throws JSONException, and the 50dp params are kept.
		if(isRTB){
			try {
				int h_dp = 50;
				String rtbAdNetwork = (String)adItemView.getAdInfo().get("rtb_adnetwork");

				if( rtbAdNetwork.equals("Cauly") )
					h_dp = 48;

				adItemView.getView().setLayoutParams( getRTBLayoutParams(h_dp) );
			} catch (JSONException e) {
			}
		}
		
		// Order matters here: fireAdDisplayed only sends after fireAdReceived has set
		// hasDisplableAd.
		if(!loadOnly){
			fireAdReceived();
			pushAdView(adItemView);
			fireAdDisplayed();
	
		} else{
			fireAdReceived();
		}
	}

	@Override
	public void onAdLoadFailed(AdItemView view, int errorCode, String errorMsg) {
		fireAdReceiveFailed(errorCode, errorMsg);
	}

	@Override
	public void onAdClicked(AdItemView view) {
		// A missing landing_url ends the click silently, with no report and no event. landing_type
		// defaults to web.
		JSONObject adInfo = view.getAdInfo();
		String url, strType;
    	
		try {
			url = adInfo.getString("landing_url");
			
			if(adInfo.has("landing_type"))
				strType = adInfo.getString("landing_type");
			else
				strType = "web";
			
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
        	
    	if(url == null || url.length() == 0)
    	{
    		Logger.writeLog(Logger.LogLevel.Debug, "Landing url is empty");
    		return;
    	}

    	// web opens the URL. market opens full URLs directly but treats a bare value as a package
    	// name: it launches the app if installed and otherwise opens its store page. tstore wraps
    	// a bare value as a product-view URI. Unknown types open nothing but are still reported as
    	// clicks.
    	if(strType.equals("web"))
			openUrl(url);
		else if(strType.equals("market"))
		{
			//market://details?id=
			if(url.startsWith("market://") || url.startsWith("http://") || url.startsWith("https://"))
				openUrl(url);
			else
			{
				if(executeApp(url) == false)
					gotoMarket(url);
			}
		}
		else if(strType.equals("tstore"))
    	{
    		//tstore://PRODUCT_VIEW/0000470001/0
    		String uri;
    		if (url.startsWith("tstore://") || url.startsWith("http://")) {
               uri = url;
            }  else {
    		uri = String.format("tstore://PRODUCT_VIEW/%s/0", url); 	
           }
    		openUrl(uri);
    	}

		//click report
		reportAdClicked(adInfo);

		fireAdClicked();
	}

	@Override
	public void onNeedOpenUrl(AdItemView view, String url) {
		// The click is reported and fired only when opening the URL raised no exception.
		if(openUrl(url)) {
			reportAdClicked(view.getAdInfo());
			fireAdClicked();
		}
	}

	boolean openUrl(String url)
    {
		Logger.writeLog(Logger.LogLevel.Debug, "Opening Url : " + url);

    	if(!url.contains(":"))
    		url = "http://" + url;

    	boolean success = true;
    	try
    	{
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		
    		final List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(intent, 0);
    		
    		// When activities match, the first one is pinned as the target. Otherwise the intent
    		// is sent as is; if nothing handles it, it throws and false is returned.
    		if(list.isEmpty() == false)
    		{
                intent.setClassName(list.get(0).activityInfo.packageName, list.get(0).activityInfo.name);
				Logger.writeLog(Logger.LogLevel.Debug, "Opening packageName :" + list.get(0).activityInfo.packageName);

                getContext().startActivity(intent);
    		}
    		else
    			getContext().startActivity(intent);
    	}
    	catch(Exception e)
    	{
    		success = false;
    		e.printStackTrace();
    	}
    	
    	return success;
    }
	
	/**
	 * Sends a GET to the click URL that carries ad_cd from the last ad response, without waiting
	 * for a reply.
	 */
	void reportAdClicked(JSONObject adItem)
	{
		// no click report for the RTB adapter
		if("admixerrtb".equals(adapterName))
			return;
		
		String requestUrl = Common.HOUSE_AD_CLICK_URL;
		
		StringBuilder stringBuilder = new StringBuilder(requestUrl);
		stringBuilder.append("?ax_key=" + apiKey);
		stringBuilder.append("&ad_cd=" + ad_cd);
		stringBuilder.append("&response_type=json");
		stringBuilder.append("&device_model=" + Common.getDeviceModel());
		stringBuilder.append("&sdk_version=1.4.7");
		stringBuilder.append("&module_version=0.624");
		stringBuilder.append("&os_version=" + Common.getOSVersion());
		stringBuilder.append("&platform=" + Common.PLATFORM);
		
		String aid = Common.getAndroidAdId(getContext());	//nullable
		if(aid != null)
			stringBuilder.append("&udid=" + aid);
		
		stringBuilder.append("&network=" + Common.getNetworkType(getContext()));
		stringBuilder.append("&lang=" + Locale.getDefault().getLanguage());
		
		String url = stringBuilder.toString();
		
		HttpCommand http = new HttpCommand();
		http.setUrl(url);
		http.execute();
		
	}

	/**
	 * Looks for a launcher activity whose package equals packageName and starts it. Returns false
	 * when nothing matches or anything throws, which makes onAdClicked fall back to the store.
	 */
	boolean executeApp(String packageName)
    {
    	boolean bFound = false;
		
		try
		{
	        final PackageManager pm = getContext().getPackageManager();

	        //get a list of installed apps.
	        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        
	        List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
	        // Sorting by display name decides which entry is picked when a package has several
	        // launcher activities.
	        Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm)); 
	        
	        int appIndex = 0;
	        for(int i = 0; i < appList.size(); i++)
	        {
	            if(appList.get(i).activityInfo.applicationInfo.packageName.toString().equals(packageName))
	            {
	                appIndex = i;
	                bFound = true;
	                break;
	            }
	            
	        }
	        
	        if(bFound == true)
	        {
		        Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				i.setComponent(new ComponentName(appList.get(appIndex).activityInfo.applicationInfo.packageName, appList.get(appIndex).activityInfo.name));
				getContext().startActivity(i);
	        }
	        else
	        {
	        	//no installed app
	        }
		}
		catch(Throwable e)
    	{
			bFound = false;
    	}
		
		return bFound;
    }
	
	
	boolean gotoMarket(String packageName)
    {

    	boolean bSuccess = true;
        String market = "market://details?id=" + packageName;
        String.format(market);
        
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String mpackageName = "";
        
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
        
        int cnt = list.size();
        for(int j=0; j<cnt; j++)
        {
        	ResolveInfo ri  = list.get(j);
        	mpackageName = ri.activityInfo.applicationInfo.packageName;
        	
        	try
        	{
        		pm.getApplicationInfo(mpackageName, PackageManager.GET_META_DATA);
     	    }
     	    catch(PackageManager.NameNotFoundException e)
     	    {
     	    	mpackageName = "";
     	    }
        	
        	if(mpackageName.length() > 0)
        		break;
        }
        
        if (mpackageName != null && mpackageName.length() > 0) 
        	i.setPackage(mpackageName);
        
        Logger.writeLog(Logger.LogLevel.Debug, "Opening packageName : " + mpackageName);
        
        try
        {
        	// Started from the application context, which is why the NEW_TASK flag above is
        	// needed.
        	getContext().getApplicationContext().startActivity(i);
        }
        catch(Exception e)
        {
        	bSuccess = false;
        }

        return bSuccess;
    }
}
