/*
 * Draws a time stamp, a wrapped address and an optional watermark picture onto a copy of a photo,
 * and writes a bitmap out as a JPEG. createBitmap sizes everything from the picture itself: the
 * text size comes from the shorter side and the margin is half the text size. Lines are stacked
 * upward from the bottom, so the last address line sits one margin above the lower edge.
 */
package cn.galrevel.next3.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The watermark of a photo: the time taken and the address written on the picture.
 */
public class ImageUtils {

	/** Indexed by Calendar.DAY_OF_WEEK: 1 is Sunday, 7 is Saturday; index 0 is unused. */
	public static final String[] weekString = {"", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * A copy of src with the address (wrapped to the picture's width) in its lower left corner and
	 * the time on the line above it; the optional watermark picture goes in the lower right corner.
	 * The text size follows the picture's shorter side. Returns null when src is null.
	 */
	public static Bitmap createBitmap(Bitmap src, Bitmap watermark, String time, String address) {
		if (null == src) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(src, 0, 0, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// For a 4000×3000 photo the text is 3000/25 = 120 px and the margin 60 px; small pictures
		// never drop below 12 px text.
		paint.setTextSize(Math.max(12f, Math.min(w, h) / 25f));
		paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
		float margin = paint.getTextSize() / 2;
		if (null != watermark) {
			canvas.drawBitmap(watermark, w - watermark.getWidth() - margin, h - watermark.getHeight() - margin, null);
		}
		ArrayList<String> lines = new ArrayList<String>();
		if (!TextUtils.isEmpty(time)) {
			lines.add(time);
		}
		if (!TextUtils.isEmpty(address)) {
			String rest = address;
			while (rest.length() > 0) {
				// breakText counts how many characters fit between the margins; Math.max keeps at
				// least one character per line, so a glyph wider than that still advances the loop
				// and it ends.
				int n = Math.max(1, paint.breakText(rest, true, w - 2 * margin, null));
				lines.add(rest.substring(0, n));
				rest = rest.substring(n);
			}
		}
		float lineHeight = paint.getTextSize() * 1.3f;
		// The first baseline is raised one line height for each extra line: three lines at 120 px
		// text are 156 px apart, and the first baseline sits at h - 60 - 312.
		float y = h - margin - lineHeight * (lines.size() - 1);
		for (String line : lines) {
			canvas.drawText(line, margin, y, paint);
			y += lineHeight;
		}
		return out;
	}

	/**
	 * Writes the bitmap to path as a JPEG (quality 90), replacing the file there. The context is
	 * not needed for that.
	 */
	public static void saveBitmap(String path, Bitmap bitmap, Context context) throws IOException {
		if (null == bitmap) {
			throw new IOException("no picture to save at " + path);
		}
		FileOutputStream fos = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}
}
