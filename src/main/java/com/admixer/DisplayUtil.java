/*
 * Converts between dp and pixels with the display density, reads the screen size, and reads or
 * scales a color's HSV value.
 */
package com.admixer;

import android.content.Context;
import android.graphics.Color;

public class DisplayUtil {
	public static int PixelFromDP(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: at density 2.0, 10.3 dp gives 20.6 + 0.5 =
		// 21.1, so 21 pixels.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int DPFromPixel(Context context, int pixel) {
		return (int) (pixel / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// the HSV brightness of a color, 0..1
	public static float getColorBrightness(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv[2];
	}

	// the color with its HSV brightness multiplied by factor, alpha kept
	public static int setColorBrightness(int color, float factor) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Capped at 1: brightness 0.8 times 1.5 would be 1.2, so it becomes 1.0.
		hsv[2] = Math.min(1.0f, hsv[2] * factor);
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
