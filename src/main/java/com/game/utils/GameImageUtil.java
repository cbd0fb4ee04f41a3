/*
 * Bitmap transforms for loaded images: zoomBitmap rescales to an exact size and
 * getRoundCornerBitmap masks the corners. GameImageLoader chains the two for heads.
 */
package com.game.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class GameImageUtil {

	/** bitmap scaled to width x height; null for null. */
	public static Bitmap zoomBitmap(Bitmap bitmap, float width, float height) {
		if (bitmap == null)
			return null;
		Matrix matrix = new Matrix();
		// Each axis gets its own factor, so the aspect ratio is not kept. For example, 260 x 200
		// to 130 x 130 scales by 0.5 and 0.65.
		matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** bitmap with its corners rounded by roundPx; null for null. */
	public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null)
			return null;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was already painted, so the
		// shape must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
