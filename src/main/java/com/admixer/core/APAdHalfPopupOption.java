/*
 * Holds button labels, colors and flags for the half-ad popup, filled in by APAdInfo from JSON;
 * each getter falls back to a fixed default when its field was never set.
 */
package com.admixer.core;

import android.graphics.Color;

public class APAdHalfPopupOption {
	String leftButtonText;
	String leftButtonColor;
	
	String rightButtonText;
	String rightButtonColor;
	
	String buttonFrameColor;
	
	boolean isDisableBackKey;
	boolean isUseRightButton;
	
	public String getLeftbuttonText() {
		if(leftButtonText == null) {
			return "광고종료";
		} else {
			return leftButtonText;
		}
	}
	
	public String getRightbuttonText() {
		if(rightButtonText == null) {
			return "앱종료";
		} else {
			return rightButtonText;
		}
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
	 * value from the JSON fails here, not when it was stored.
	 */
	public int getLeftButtonColor() {
		if(leftButtonColor == null) {
			return Color.parseColor("#575757");
		} else {
			return Color.parseColor(leftButtonColor);
		}
	}
	
	public int getRightButtonColor() {
		if(rightButtonColor == null) {
			return getLeftButtonColor();
		} else {
			return Color.parseColor(rightButtonColor);
		}
	}
	
	public int getButtonFrameColor() {
		if(buttonFrameColor == null) {
			return Color.parseColor("#3d3d3d");
		} else {
			return Color.parseColor(buttonFrameColor);
		}
	}
}
