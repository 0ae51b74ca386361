/*
 * Delivers events to one APSingleEventListener held through a WeakReference, so the sender does
 * not keep the listener alive. Each overload fills missing arguments with 0 and null and calls the
 * listener synchronously on the caller's thread. Nothing happens if no listener was set or it has
 * been collected.
 */
package com.admixer.core;

import java.lang.ref.WeakReference;

class APSingleEventHandler {
	protected WeakReference<APSingleEventListener> singleEventListener;
	
	// Ad Event Listener 설정
	public void setSingleEventListener(APSingleEventListener singleEventListener) {
		// Calling this again replaces the previous listener, and passing null makes every send a
		// no-op.
		this.singleEventListener = new WeakReference<APSingleEventListener>(singleEventListener);
	}
	
	public void sendSingleEvent(int event_id, int value1, int value2, Object data) {
		if (singleEventListener == null)
			return;
		
		APSingleEventListener listener = singleEventListener.get();
		if (listener != null) 
			listener.handleSingleEvent(event_id, value1, value2, data);
	}
	
	public void sendSingleEvent(int event_id, int value1, int value2) {
		if (singleEventListener == null)
			return;
		
		APSingleEventListener listener = singleEventListener.get();
		if (listener != null) 
			listener.handleSingleEvent(event_id, value1, value2, null);
	}
	
	public void sendSingleEvent(int event_id, int value1) {
		if (singleEventListener == null)
			return;
		
		APSingleEventListener listener = singleEventListener.get();
		if (listener != null) 
			listener.handleSingleEvent(event_id, value1, 0, null);
	}
	
	public void sendSingleEvent(int event_id) {
		if (singleEventListener == null)
			return;
		
		APSingleEventListener listener = singleEventListener.get();
		if (listener != null) 
			listener.handleSingleEvent(event_id, 0, 0, null);
	}
}
