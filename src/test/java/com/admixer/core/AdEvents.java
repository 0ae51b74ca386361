package com.admixer.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/** The SDK's side of the module's events: the methods it looks up by reflection, and the house ads' Handler. */
public class AdEvents {
	/**
	 * Indexed by the message's what, where entry 0 is unused. A what above 7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static final String[] HOUSE_EVENTS = { "", "received", "failed", "received", "failed", "closed", "clicked", "displayed" };
	/**
	 * Indexed by handleDialogEvent's event number, 1 to 6.
	 */
	static final String[] DIALOG_EVENTS = { "", "started", "willShow", "show", "willClose", "close", "noDialog" };

	public final List<String> list = new ArrayList<String>();
	final boolean print;

	public AdEvents(boolean print) {
		this.print = print;
	}

	void add(String event) {
		list.add(event);
		if (print)
			System.out.println("  event: " + event);
	}

	static String describe(String name, Integer code, Object data) {
		// code is unboxed here, so a null code throws NullPointerException. With code 0 and no
		// data only the name is kept, for example "onReceivedAd".
		return name + (code != 0 || data != null ? " " + code + " " + data : "");
	}

	/**
	 * These three methods are looked up by reflection, so their names and parameter types must
	 * stay as they are.
	 */
	public void handleAdPackBannerEvent(Object sender, String name, Integer code, Object data) {
		add(describe(name, code, data));
	}

	public void handleAdPackInterstitialEvent(Object sender, String name, Integer code, Object data) {
		add(describe(name, code, data));
	}

	public void handleAdPackHalfAdEvent(Object sender, String name, Integer code, Object data) {
		add(describe(name, code, data));
	}

	public void handleDialogEvent(Integer event, Object value) {
		add(DIALOG_EVENTS[event] + (value == null ? "" : " " + value));
	}

	/** The Handler that a house ad view sends its events to. */
	public Handler houseHandler() {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// arg1 is printed only when obj is non-null, for example "failed 101 Unknown key :
				// NO_SUCH_APP".
				add(HOUSE_EVENTS[msg.what] + (msg.obj == null ? "" : " " + msg.arg1 + " " + msg.obj));
			}
		};
	}

	/** Clears the events and returns those seen so far. */
	public String take() {
		// Gives "[]" when nothing arrived, or "[a, b]" in arrival order.
		String seen = list.toString();
		list.clear();
		return seen;
	}
}
