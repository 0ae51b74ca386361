/*
 * Carries one ad placement's settings: app code, banner flags, interstitial and half-ad display
 * types with their popup button options, banner height mode, and request timing. The type setters
 * ignore null, and the popup option setters build a fresh option object from a JSON block whose
 * keys are each optional, so unset fields fall back to the option class defaults.
 */
package com.admixer.core;

import com.admixer.Logger;
import com.admixer.Logger.LogLevel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This class includes the ad information.</p>
 *
 */
public class APAdInfo {
	/**
	 * Values for rtbType; new instances start with RTB_TYPE_DEFAULT.
	 */
	static final int RTB_TYPE_DEFAULT = 1;
	static final int RTB_TYPE_NCPI = 2;
	
	public String appCode;
	public boolean isBanner;
	public int rtbType = RTB_TYPE_DEFAULT;
	public int imageMode;
	public String adShape;
	public int closeDelay;
	public InterstitialAdType interstitialAdType = InterstitialAdType.Basic;
	public HalfAdType halfAdType = HalfAdType.Basic;
	public APAdInterstitialPopupOption adPopupOption;
	public APAdHalfPopupOption halfAdPopupOption;
	public boolean isSetBackgroundAlpha = true;
	public String bannerHeight = "proportional";
	public int proportion = 10;
	
	/**
	 * Wall-clock milliseconds from System.currentTimeMillis, stamped by setAdRequestStartTime and
	 * setAdRequestEndTime; both stay 0 until the matching setter runs.
	 */
	long adRequestStartTime = 0;
	long adRequestEndTime = 0;
	
    public enum InterstitialAdType {
    	Basic,
    	Popup,
    }
    
    public enum HalfAdType {
    	Basic,
    	Popup,
    }

    /**
     * A null argument is ignored and the previous type is kept, which starts as Basic.
     */
    public void setInterstitialAdType(InterstitialAdType interstitialAdType) {
    	if(interstitialAdType != null) {
    		this.interstitialAdType = interstitialAdType;
    		Logger.writeLog(LogLevel.Debug, "AdPack Interstitial Ad Type Setted : " + this.interstitialAdType);
    	}
    }
    
    public void setInterstitialPopupOption(JSONObject json) {
    	// The option object is replaced on every call, even when json is null, so earlier values
    	// are discarded and the getters return their defaults.
    	adPopupOption = new APAdInterstitialPopupOption();
    	
    	if(json != null) {
    		// Keys are read in the order below; a value that cannot be read as the requested type
    		// throws JSONException, which is printed, keeps the keys already read and skips the
    		// rest and the debug log.
    		try {
    			if(json.has("disable_backKey")) {
        			adPopupOption.isDisableBackKey = json.getBoolean("disable_backKey");
        		}
        		
        		// For example, {"left_button_text": "Close"} sets only this label; the other
        		// fields stay null or false and the getters supply defaults.
        		if(json.has("left_button_text")) {
        			adPopupOption.leftButtonText = json.getString("left_button_text");
        		}
        		
        		if(json.has("left_button_color")) {
        			adPopupOption.leftButtonColor = json.getString("left_button_color");
        		}
        		
        		if(json.has("right_button_text")) {
        			adPopupOption.rightButtonText = json.getString("right_button_text");
        		}
        		
        		if(json.has("right_button_color")) {
        			adPopupOption.rightButtonColor = json.getString("right_button_color");
        		}
        		
        		if(json.has("button_frame_color")) {
        			adPopupOption.buttonFrameColor = json.getString("button_frame_color");
        		}
        		
        		if(json.has("use_right_button")) {
        			adPopupOption.isUseRightButton = json.getBoolean("use_right_button");
        		}
        		
        		Logger.writeLog(LogLevel.Debug, "AdPack Popup Option Setted");
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    public void setHalfAdType(HalfAdType halfAdType) {
    	if(halfAdType != null) {
    		this.halfAdType = halfAdType;
    		Logger.writeLog(LogLevel.Debug, "AdPack Half Ad Type Setted : " + this.halfAdType);
    	}
    }
    
    public void setHalfAdPopupOption(JSONObject json) {
    	// Same rules as setInterstitialPopupOption, writing into a new APAdHalfPopupOption
    	// instead.
    	halfAdPopupOption = new APAdHalfPopupOption();
    	
    	if(json != null) {
    		try {
    			if(json.has("disable_backKey")) {
    				halfAdPopupOption.isDisableBackKey = json.getBoolean("disable_backKey");
        		}
        		
        		if(json.has("left_button_text")) {
        			halfAdPopupOption.leftButtonText = json.getString("left_button_text");
        		}
        		
        		if(json.has("left_button_color")) {
        			halfAdPopupOption.leftButtonColor = json.getString("left_button_color");
        		}
        		
        		if(json.has("right_button_text")) {
        			halfAdPopupOption.rightButtonText = json.getString("right_button_text");
        		}
        		
        		if(json.has("right_button_color")) {
        			halfAdPopupOption.rightButtonColor = json.getString("right_button_color");
        		}
        		
        		if(json.has("button_frame_color")) {
        			halfAdPopupOption.buttonFrameColor = json.getString("button_frame_color");
        		}
        		
        		if(json.has("use_right_button")) {
        			halfAdPopupOption.isUseRightButton = json.getBoolean("use_right_button");
        		}
        		
        		Logger.writeLog(LogLevel.Debug, "AdPack HalfAd Popup Option Setted");
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    public void setAdRequestStartTime() {
    	adRequestStartTime = System.currentTimeMillis();
    }
    
    public void setAdRequestEndTime() {
    	adRequestEndTime = System.currentTimeMillis();
    }
}
