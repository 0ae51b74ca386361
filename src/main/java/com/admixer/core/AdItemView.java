package com.admixer.core;

import android.view.View;

import org.json.JSONObject;

/**
 * One ad that a container loads and shows. The listener reports the load result, URL opening and
 * clicks back.
 */
public interface AdItemView {
	interface AdItemViewListener {
		void onAdLoaded(AdItemView itemView);
		void onAdLoadFailed(AdItemView itemView, int errorCode, String errorMsg);
		void onNeedOpenUrl(AdItemView itemView, String scheme);
		void onAdClicked(AdItemView itemView);
	}
	
	// 광고 정보 설정
	void setAdInfo(JSONObject jsonObjectConf, JSONObject jsonObjectReq);
	
	// 리스너 설정
	void setAdItemViewListener(AdItemViewListener listener);
	
	// 광고 로딩 시작
	void startLoad();
	
	// 광고 로딩 중지
	void stopLoad();
	
	// View 반환
	View getView();
	
	// 광고 정보 반환
	JSONObject getAdInfo();
}
