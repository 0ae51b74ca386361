/*
 * Callbacks AdView makes on the main thread for a loaded, failed or clicked banner.
 */
package com.admixer;

public interface AdViewListener {
	void onReceivedAd(String adapterName, AdView adView);

	void onFailedToReceiveAd(int errorCode, String errorMsg, AdView adView);

	void onClickedAd(String adapterName, AdView adView);
}
