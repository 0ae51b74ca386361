/*
 * Carries the app key that AdView and HalfAdView put into their ad configs, plus two settable
 * integer options.
 */
package com.admixer;

public class AdInfo {
	String appKey;
	int defaultAdTime;
	int maxRetryCountInSlot;

	public AdInfo(String appKey) {
		this.appKey = appKey;
	}

	public void setDefaultAdTime(int defaultAdTime) {
		this.defaultAdTime = defaultAdTime;
	}

	public void setMaxRetryCountInSlot(int maxRetryCountInSlot) {
		this.maxRetryCountInSlot = maxRetryCountInSlot;
	}
}
