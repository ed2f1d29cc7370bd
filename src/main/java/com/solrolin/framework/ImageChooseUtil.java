/*
 * Produces a copy of a bitmap with its corners rounded.
 */
package com.solrolin.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageChooseUtil {

	/**
	 * 圆角图片
	 */
	public static Bitmap makeRoundCorner(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The radius is one eighth of the shorter side; a 400 by 300 bitmap gets a radius of 37.5
		// px.
		float roundPx = Math.min(width, height) / 8f;
		// ARGB_8888 keeps an alpha channel, so the corners cut away can be transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		// This draws an opaque rounded-rectangle mask first, which the next step relies on.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the mask is opaque, so the source bitmap shows
		// only inside the rounded rectangle and the input bitmap is left untouched.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
