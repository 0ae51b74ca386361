package com.admixer.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;

// The AdPack controls' art is not part of the sources: each image is a placeholder of its size, one solid
// rectangle in its own colour. A button's word is cut out of it, so that it shows through the grey filter
// that the close button lays on its image.
public class ImageResource {
	static Bitmap placeholder(int width, int height, int color, String word) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		if (word != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// CLEAR makes the text pixels transparent instead of painting them.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// Text size follows the width, so the 60px close button gets 24px text.
			paint.setTextSize(width * 0.4f);
			paint.setTextAlign(Paint.Align.CENTER);
			// The baseline centres the ascent-to-descent box, with ascent negative. For height 60,
			// ascent -22 and descent 6: (60+22-6)/2 = 38.
			new Canvas(bitmap).drawText(word, width / 2f, (height - paint.ascent() - paint.descent()) / 2f, paint);
		}
		return bitmap;
	}

	public static Bitmap getTitleLogoButtonImage() {
		return placeholder(120, 40, 0xFFE65100, null);
	}

	public static Bitmap getTitleLeftButtonImage() {
		return placeholder(20, 40, 0xFF37474F, null);
	}

	public static Bitmap getTitleCenterButtonImage() {
		return placeholder(20, 40, 0xFF607D8B, null);
	}

	public static Bitmap getTitleRightButtonImage() {
		return placeholder(20, 40, 0xFF90A4AE, null);
	}

	public static Bitmap getCloseButtonImage() {
		return placeholder(60, 60, 0xFF424242, "닫기");
	}

	public static Bitmap getHalfCloseButtonImage() {
		return placeholder(40, 40, 0xFF424242, "닫기");
	}

	public static Bitmap getNextButtonImage() {
		return placeholder(126, 126, 0xFFFFB300, "다음");
	}

	public static Bitmap getHalfNextButtonImage() {
		return placeholder(84, 84, 0xFFFFB300, "다음");
	}
}
