package com.minerex.daliir.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.minerex.daliir.R;
import com.minerex.daliir.beans.Convertor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the saved picture from the edit screen's layers and converts the IR frame to a bitmap.
 */
public class BitmapUtils {

	private static final int[] RULERS = {
			R.raw.nruler1, R.raw.nruler2, R.raw.nruler3, R.raw.nruler4, R.raw.nruler5, R.raw.nruler6,
			R.raw.nruler7, R.raw.nruler8, R.raw.nruler9, R.raw.nruler10, R.raw.nruler11
	};

	/**
	 * Draws the view as it is laid out now. Null when the view has no size yet.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * A new bitmap of base's size: base with top drawn over it from the top left corner.
	 */
	public static Bitmap addWatermark(Bitmap top, Bitmap base) {
		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(base, 0, 0, null);
		canvas.drawBitmap(top, 0, 0, null);
		return result;
	}

	/**
	 * A copy whose every pixel keeps percent of its alpha: 60 turns opaque into 0.6 alpha.
	 */
	public static Bitmap getTransparentBitmap(Bitmap bitmap, int percent) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] argb = new int[w * h];
		bitmap.getPixels(argb, 0, w, 0, 0, w, h);
		for (int i = 0; i < argb.length; i++) {
			int alpha = (argb[i] >>> 24) * percent / 100;
			argb[i] = (alpha << 24) | (argb[i] & 0x00FFFFFF);
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * A copy of bitmap with the palette ruler at its right edge and the range labels above and
	 * below it, as the edit screen shows them. The ruler is turned by rotationAngle like the
	 * screen's ruler: at -90 its cold end is at the bottom, and at 90 (where the IR colors are
	 * reversed) its cold end is at the top, so the top always shows the color of maxC. rulerIndex
	 * -1 means the first ruler. The labels are whole degrees in the user's unit; a range end of
	 * -1000 (not set) gets no label.
	 */
	public static Bitmap addPaletteRuler(Bitmap bitmap, Context context, int rulerIndex, int rotationAngle, float maxC, float minC) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);

		InputStream is = context.getResources().openRawResource(RULERS[rulerIndex != -1 ? rulerIndex : 0]);
		Bitmap ruler = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(rotationAngle);
		Bitmap rotated = Bitmap.createBitmap(ruler, 0, 0, ruler.getWidth(), ruler.getHeight(), matrix, true);

		// The ruler takes the middle half of the height, at its own aspect ratio.
		int margin = h / 30;
		int rulerH = h / 2;
		int rulerW = Math.max(1, rotated.getWidth() * rulerH / rotated.getHeight());
		Rect dst = new Rect(w - margin - rulerW, (h - rulerH) / 2, w - margin, (h + rulerH) / 2);
		canvas.drawBitmap(rotated, null, dst, null);
		if (rotated != ruler) {
			rotated.recycle();
		}
		ruler.recycle();

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(h / 16f);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		if (maxC != -1000) {
			canvas.drawText(rangeLabel(context, maxC), w - margin, dst.top - margin, paint);
		}
		if (minC != -1000) {
			canvas.drawText(rangeLabel(context, minC), w - margin, dst.bottom + margin - paint.ascent(), paint);
		}
		return result;
	}

	/**
	 * A temperature in Celsius as the edit screen labels it, e.g. "37°C".
	 */
	private static String rangeLabel(Context context, float celsius) {
		int unitIndex = ActivityUtil.getPreferenceInt(context, "temperature_unit_index", 0);
		if (unitIndex == 1) {
			return String.format("%.0f" + context.getString(R.string.text_unit_fahrenheit), Convertor.CelsiusToFahrenheit(celsius));
		} else if (unitIndex == 2) {
			return String.format("%.0f" + context.getString(R.string.text_unit_kelvin), Convertor.CelsiusToKelvin(celsius));
		}
		return String.format("%.0f" + context.getString(R.string.text_unit_celsius), celsius);
	}

	/**
	 * Writes the bitmap to path as a JPEG, replacing the file.
	 */
	public static void saveMyBitmap(Bitmap bitmap, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A w x h bitmap of the row-major colors in argb, made opaque: the palette words carry no
	 * alpha. argb itself is left unchanged.
	 */
	public static Bitmap createMyBitmap(int[] argb, int w, int h) {
		int[] colors = new int[w * h];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = argb[i] | 0xFF000000;
		}
		return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
	}
}
