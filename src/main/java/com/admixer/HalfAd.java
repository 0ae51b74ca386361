/*
 * Wraps a HalfAdView, registers itself as the view's listener and forwards each callback to the
 * caller's listener, passing this wrapper as the ad in most callbacks. startHalfAd and loadHalfAd
 * also record the instance in the static currentHalfAd. A failure, a close or stopHalfAd calls
 * clear, which drops the caller's listener so later callbacks from that view reach no one.
 */
package com.admixer;

import android.app.Activity;
import android.content.Context;

public class HalfAd implements HalfAdListener {
	
	static HalfAd currentHalfAd;
	
	HalfAdView adView;
	HalfAdListener listener;
	
	public HalfAd(Context context) {
		adView = new HalfAdView(context);
		adView.setAdViewListener(this);
	}
	
	public void setHalfAdListener(HalfAdListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Differs from loadHalfAd only in the flag passed to startLoad; both make this the current
	 * instance.
	 */
	public void startHalfAd() {
		adView.startLoad(false);
		currentHalfAd = this;
	}
	
	public void stopHalfAd() {
		adView.stopHalfAd();
		clear();
	}
	
	public void loadHalfAd() {
		adView.startLoad(true);
		currentHalfAd = this;
	}
	
	public boolean showHalfAd() {
		return adView.showHalfAd();
	}
	
	public void closeHalfAd() {
		if(adView != null)
			adView.closeHalfAd();
	}
	
	public void setAdInfo(AdInfo adInfo, Activity baseActivity) {
		adView.setAdInfo(adInfo, baseActivity);
	}
	
	public void setAdapterOption(String adapterName, String adapterOptionKey, Boolean optionValue) {
		adView.setAdapterOption(adapterName, adapterOptionKey, optionValue);
	}
	
	public String getCurrentAdapterName() {
		return adView.getCurrentAdapterName();
	}
	
	public String getLoadingAdapterName() {
		return adView.getLoadingAdapterName();
	}
	
	@Override
	public void onHalfAdReceived(String adapter, HalfAd halfAd) {
		if(listener != null)
			listener.onHalfAdReceived(adapter, this);
		
	}
	
	@Override
	public void onHalfAdFailedToReceive(final int errorType, final String errorMessage, final HalfAd halfAd) {
		// Forwards the halfAd argument as received rather than this wrapper, then clears the
		// listener.
		if(listener != null)
			listener.onHalfAdFailedToReceive(errorType, errorMessage, halfAd);
		
		clear();
	}
	
	@Override
	public void onHalfAdClosed(HalfAd halfAd) {
		if(listener != null)
			listener.onHalfAdClosed(this);
		
		clear();
	}
	
	@Override
	public void onHalfAdShown(String adapter, HalfAd halfAd) {
		if(listener != null)
			listener.onHalfAdShown(adapter, this);
	}
	
	@Override
	public void onLeftClicked(String adapter, final HalfAd halfAd) {
		if(listener != null)
			listener.onLeftClicked(adapter, this);
	}
	
	@Override
	public void onRightClicked(String adapter, final HalfAd halfAd) {
		if(listener != null)
			listener.onRightClicked(adapter, this);
	}
	
	/**
	 * The static reference is reset only when it points at this instance, so clearing an older ad
	 * leaves a newer current ad in place.
	 */
	void clear() {
		listener = null;
		if(currentHalfAd == this) {
			currentHalfAd.setHalfAdListener(null);
			currentHalfAd = null;
		}
	}
}
