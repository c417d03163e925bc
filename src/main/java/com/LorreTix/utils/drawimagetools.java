package com.LorreTix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws text onto pictures: the initials a call dialog shows for a contact without a photo.
 */
public class drawimagetools {
	private static final String THIS_FILE = "drawimagetools";
	/** A picture without its own background gets one this size (px) and colour. */
	private static final int DEFAULT_SIZE = 96;
	private static final int DEFAULT_BACKGROUND = Color.rgb(0x90, 0xa4, 0xae);

	private final Context mContext;

	public drawimagetools(Context context) {
		mContext = context;
	}

	/**
	 * Returns a mutable ARGB_8888 copy of bitmap with text drawn in white, bold, centred, its
	 * height half the picture's. The bitmap passed in is left as it is; a null one stands for a
	 * plain grey square. A null text draws nothing on the copy.
	 */
	public Bitmap drawTextToBitmap2(Bitmap bitmap, String text) {
		Bitmap copy;
		if (bitmap == null) {
			copy = Bitmap.createBitmap(DEFAULT_SIZE, DEFAULT_SIZE, Bitmap.Config.ARGB_8888);
			copy.eraseColor(DEFAULT_BACKGROUND);
		} else {
			Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
			copy = bitmap.copy(config, true);
		}
		if (text == null || text.length() == 0) {
			return copy;
		}
		Canvas canvas = new Canvas(copy);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setFakeBoldText(true);
		paint.setTextSize(copy.getHeight() / 2f);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		float x = (copy.getWidth() - bounds.width()) / 2f - bounds.left;
		float y = (copy.getHeight() + bounds.height()) / 2f - bounds.bottom;
		canvas.drawText(text, x, y, paint);
		Log.d(THIS_FILE, "drawTextToBitmap2 text:" + text + " size:" + copy.getWidth() + "x" + copy.getHeight()
				+ " density:" + mContext.getResources().getDisplayMetrics().density);
		return copy;
	}
}
