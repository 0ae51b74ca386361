/*
 * Callbacks HalfAdView forwards from its half ad for the load result, show, close and the two
 * popup buttons, each with the owning HalfAd.
 */
package com.admixer;

public interface HalfAdListener {
	void onHalfAdReceived(String adapter, HalfAd halfAd);

	void onHalfAdFailedToReceive(int errorType, String errorMessage, HalfAd halfAd);

	void onHalfAdClosed(HalfAd halfAd);

	void onHalfAdShown(String adapter, HalfAd halfAd);

	void onLeftClicked(String adapter, HalfAd halfAd);

	void onRightClicked(String adapter, HalfAd halfAd);
}
