/*
 * Hosts one banner ad in a transparent RelativeLayout that callers drive through integer commands
 * sent to sendCommand. Loading builds an APAdInfo from JSON and starts a single APAdLoader, which
 * reports back through handleSingleEvent. On success the loader's web view is sized, placed and
 * added here. Results and clicks reach the caller via fireEvent, which finds a handler on the
 * listener by reflection. The parent rectangle is handed to the loader only when loading starts,
 * so it should be set first.
 */
package com.admixer.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.admixer.DisplayUtil;
import com.admixer.Logger;
import com.admixer.Logger.LogLevel;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class APAdView extends RelativeLayout implements APSingleEventListener {
	// 1: Listener 설정
	// 2: 부모 크기
	// 3: 광고 정보 전달
	// 4: 광고 중단
	// 5: 광고 JSON 정보 반환
	// 6: 광고 Request Time 반환
	final static int AP_CMD_SET_LISTENER = 1;
	final static int AP_CMD_SET_PARENT_RECT = 2;
	final static int AP_CMD_SET_LOAD_AD = 3;
	final static int AP_CMD_STOP = 4;
	final static int AP_CMD_GET_AD_DATA = 5;
	final static int AP_CMD_GET_AD_REQUEST_TIME = 6;
	
	Object listener;
	APAdInfo adInfo;
	APAdLoader adLoader = null;
	Rect rtParent;
	
	public APAdView(Context context) {
		super(context);
		this.setBackgroundColor(Color.TRANSPARENT);
	}
	
	// 콜백 user_event_name, value1(int형), data(object형) 전달
	void fireEvent(String user_event_name, int value1, Object data) {
		if (listener == null)
			return;
		
		try {
			// getMethod finds only public methods whose parameters are exactly (Object, String,
			// Integer, Object), and value1 is boxed to Integer on invoke. A missing method or an
			// exception inside the handler is caught and printed, so the event is just dropped.
			Method method = listener.getClass().getMethod("handleAdPackBannerEvent", Object.class, String.class, Integer.class, Object.class);
			method.invoke(listener, this, user_event_name, value1, data);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public Object sendCommand(int command_id, Object value1, Object value2) {
		switch(command_id) {
		case AP_CMD_SET_PARENT_RECT:
			setParentRect((Rect)value1);
			break;
		case AP_CMD_SET_LISTENER:
			setListener(value1);
			break;
		case AP_CMD_SET_LOAD_AD:
			loadAd((JSONObject)value1);
			break;
		case AP_CMD_STOP:
			stop();
			break;
		case AP_CMD_GET_AD_DATA:
			// 광고 정보를 JSONObject 형태로 반환
			if (adLoader != null)
				return adLoader.getResultData();
			
			break;
		case AP_CMD_GET_AD_REQUEST_TIME:
			// Reports -1 while a request has started but not ended, and otherwise the elapsed
			// time; for example start 1000 and end 1350 give "350". If both times are still zero
			// the result is "0".
			if (adInfo != null)
				return adInfo.adRequestStartTime > 0 && adInfo.adRequestEndTime == 0 ? Long.toString(-1) : Long.toString(adInfo.adRequestEndTime - adInfo.adRequestStartTime);
			
			break;
		}
		
		return null;
	}
	
	void setListener(Object listener) {
		this.listener = listener;
	}
	
	void setParentRect(Rect rt) {
		rtParent = rt;
	}
	
	// value1에 광고 정보 전달
	void loadAd(JSONObject adInfoObject) {
		APAdInfo adInfo = new APAdInfo();
		adInfo.isBanner = true;
		adInfo.adShape = "1";
		
		try {
			// app_code and image_mode must be present. If either is missing, the JSONException
			// skips every later key, yet the load below still runs with whatever was filled in.
			adInfo.appCode = adInfoObject.getString("app_code");					// App Code
			adInfo.imageMode = adInfoObject.getInt("image_mode");					// 이미지 모드 설정 0: 상단, 1: 가운데, 2: 하단
			
			if ( adInfoObject.has("rtb_type") )
				adInfo.rtbType = adInfoObject.getInt("rtb_type");					// RTB 설정
				
			// LogLevel을 Enum으로 반환하므로 변환해줘야 함.
			if ( adInfoObject.has("log_level") ) {
				LogLevel logLevel = LogLevel.values()[adInfoObject.getInt("log_level")];
				Logger.setLogLevel(logLevel);
			}
			
			if ( adInfoObject.has("banner_height") ) {
				// 배너 높이 타입 fixation: 50 dp, proportional: 비율
				adInfo.bannerHeight = adInfoObject.getString("banner_height");
				if ( adInfo.bannerHeight.equals("proportional") ) {
					// 비율 설정
					if ( adInfoObject.has("proportion") )
						adInfo.proportion = adInfoObject.getInt("proportion");
				}				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		loadAd(adInfo);
	}
	
	void loadAd(APAdInfo adInfo) {
		if (adLoader != null) {
			Logger.writeLog(LogLevel.Debug, "AdPack Banner Already Started");
			
			return;
		}
		
		adInfo.isBanner = true;
		adInfo.adShape = "1";
		
		Logger.writeLog(LogLevel.Debug, "AdPack Banner Starting");
		
		this.adInfo = adInfo;
		adLoader = new APAdLoader(getContext(), adInfo);				// ad load - request
		adLoader.setSingleEventListener(this);							// LoadCompleted 리턴
		// rtParent is passed as it stands now and may be null if AP_CMD_SET_PARENT_RECT was never
		// sent.
		adLoader.setAdRect(rtParent);									// 부모 영역 전달
		adLoader.startRequest();
		
		Logger.writeLog(LogLevel.Debug, "AdPack Banner Started");
	}
	
	void stop() {
		if (adLoader == null)
			return;
		
		Logger.writeLog(LogLevel.Debug, "AdPack Banner Stopping");
		
		adLoader.stopRequest();
		// Because the listener is cleared too, the caller must send AP_CMD_SET_LISTENER again
		// before a later load can report events.
		adLoader = null;
		listener = null;
		removeAllViews();
		
		Logger.writeLog(LogLevel.Debug, "AdPack Banner Stopped");
	}
	
	@Override
	public void handleSingleEvent(int event_id, int value1, int value2, Object data) {
		switch(event_id) {
		case APSingleEventListener.SEVT_ID_LOAD_COMPLETED:
			handleLoadCompleted(value1, (String)data);
			break;
		case APSingleEventListener.SEVT_ID_OPEN_URL:
			if ( APConfig.openUrl(getContext(), (String)data) )
				fireEvent("onClickedAd", 0, null);
			break;
		}
	}
	
	void handleLoadCompleted(int errorCode, String errorMsg) {
		if (errorCode == APConfig.ERR_SUCCESS) {
			Logger.writeLog(LogLevel.Debug, "AdPack Banner Loaded");
			
			try {
				// ext_color is read as RRGGBB hex; for example "FF8800" gives red 255, green 136
				// and blue 0. A missing key, a string shorter than six characters or a non-hex
				// digit is swallowed, and the background stays as it was.
				String ext_color = adLoader.resultData.getString("ext_color");
				if (ext_color != null && ext_color.length() > 0) {
					// 배경색 처리. RRGGBB > Color
					int red = Integer.parseInt(ext_color.substring(0, 2), 16);
					int green = Integer.parseInt(ext_color.substring(2, 4), 16);
					int blue = Integer.parseInt(ext_color.substring(4, 6), 16);
					
					int bgColor = android.graphics.Color.rgb(red, green, blue);
					setBackgroundColor(bgColor);
				}
			} catch (Throwable t) {}
			
			int width;
			int height;
			
			// Network names are compared case-insensitively. Only adpacker or adspoon with a
			// proportional height take both sizes from the loader. The same networks otherwise
			// keep the loader's width with a 50 dp height, and every other network gets 320 by 50
			// dp.
			if ((adLoader.sspAdNet.toLowerCase().equals("adpacker") || adLoader.sspAdNet.toLowerCase().equals("adspoon")) && adLoader.adInfo.bannerHeight.equals("proportional")) {
				// 비율형 배너 Adpacker, 애드스푼만 지원
				// 가로, 세로 다 받아오는 것
				width = adLoader.getWidth();
				height = adLoader.getHeight();
			} else {
				if ( adLoader.sspAdNet.toLowerCase().equals("adpacker") || adLoader.sspAdNet.toLowerCase().equals("adspoon") )
					width = adLoader.getWidth();
				else
					width = DisplayUtil.PixelFromDP(getContext(), 320);
				
				height = DisplayUtil.PixelFromDP(getContext(), 50);
			}
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			// 0 pins the view to the top, 1 centres it and 2 pins it to the bottom. Any other
			// value adds no rule, so RelativeLayout places the view at the top-left.
			switch(adInfo.imageMode) {
			case 0: 
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			case 1:
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				break;
			case 2: 
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			}
			
			this.addView(adLoader.getWebView(0, true), lp);
			
			fireEvent("onReceivedAd", 0, null);
		}
		else {
			Logger.writeLog(LogLevel.Debug, "AdPack Banner Load Failed : errorCode - " + errorCode+ ", errorMsg : " + errorMsg);
			
			fireEvent("onFailedToReceiveAd", errorCode, errorMsg);
		}
	}
}
