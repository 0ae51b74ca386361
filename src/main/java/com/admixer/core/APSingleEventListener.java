/*
 * Callback contract and event ids for events sent through APSingleEventHandler.
 */
package com.admixer.core;

interface APSingleEventListener {
	int SEVT_ID_LOAD_COMPLETED = 1;
	int SEVT_ID_OPEN_URL = 2;
	
	// Interstitial
	int SEVT_ID_STOP_INTERSTITIAL = 3;
	
	// 반 전면
	int SEVT_ID_STOP_HALF_AD = 4;
	
	void handleSingleEvent(int event_id, int value1, int value2, Object data);
}
