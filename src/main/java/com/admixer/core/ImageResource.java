package com.admixer.core;

import android.graphics.Bitmap;

// The AdPack controls' art is not part of the sources: each image is a blank placeholder of its size.
public class ImageResource {
	static Bitmap blank(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public static Bitmap getTitleLogoButtonImage() {
		return blank(120, 40);
	}

	public static Bitmap getTitleLeftButtonImage() {
		return blank(20, 40);
	}

	public static Bitmap getTitleCenterButtonImage() {
		return blank(20, 40);
	}

	public static Bitmap getTitleRightButtonImage() {
		return blank(20, 40);
	}

	public static Bitmap getCloseButtonImage() {
		return blank(60, 60);
	}

	public static Bitmap getHalfCloseButtonImage() {
		return blank(40, 40);
	}

	public static Bitmap getNextButtonImage() {
		return blank(126, 126);
	}

	public static Bitmap getHalfNextButtonImage() {
		return blank(84, 84);
	}
}
