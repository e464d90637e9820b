package com.bradano.multishotphotoart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pixel work for the effects and the art. Every method returns a new bitmap and leaves its input
 * as it was.
 */
public class BitmapEncoder {

	/**
	 * @return bm scaled to exactly width by height, as a mutable bitmap
	 * */
	public static Bitmap getResizedBitmap(Bitmap bm, int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(bm, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
	
	/**
	 * Mixes the colours; the values are the sliders divided by 100. Brightness 1 and each channel
	 * 3 leave the pixels as they are; a channel at 0 takes that colour out.
	 * */
	public static Bitmap colorMixer(Bitmap bm, float brightness, float red, float green, float blue) {
		ColorMatrix cm = new ColorMatrix();
		cm.setScale(brightness * red / 3f, brightness * green / 3f, brightness * blue / 3f, 1f);
		return applyMatrix(bm, cm);
	}
	
	/**
	 * Box blur over radius, on bm scaled by scale (1 keeps its size).
	 * */
	public static Bitmap blurFast(Bitmap bm, float scale, int radius) {
		int w = Math.round(bm.getWidth() * scale);
		int h = Math.round(bm.getHeight() * scale);
		Bitmap result = getResizedBitmap(bm, w, h);
		int[] pix = new int[w * h];
		result.getPixels(pix, 0, w, 0, 0, w, h);
		// rows, then columns
		boxBlur(pix, h, w, w, 1, radius);
		boxBlur(pix, w, h, 1, w, radius);
		result.setPixels(pix, 0, w, 0, 0, w, h);
		return result;
	}
	
	/**
	 * Averages each pixel of every line with its neighbours within radius along the line.
	 * */
	private static void boxBlur(int[] pix, int lines, int length, int lineStep, int step, int radius) {
		int[] line = new int[length];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < length; i++) line[i] = pix[l * lineStep + i * step];
			for (int i = 0; i < length; i++) {
				int from = Math.max(0, i - radius), to = Math.min(length - 1, i + radius);
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = from; k <= to; k++) {
					a += line[k] >>> 24;
					r += (line[k] >> 16) & 0xff;
					g += (line[k] >> 8) & 0xff;
					b += line[k] & 0xff;
				}
				int n = to - from + 1;
				pix[l * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
	
	/** bm blended with itself in overlay mode */
	public static Bitmap shineOverlay(Bitmap bm) {
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) table[i] = i < 128 ? 2 * i * i / 255 : 255 - 2 * (255 - i) * (255 - i) / 255;
		return applyTable(bm, table);
	}
	
	/** bm blended with itself in screen mode */
	public static Bitmap shineScreen(Bitmap bm) {
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) table[i] = 255 - (255 - i) * (255 - i) / 255;
		return applyTable(bm, table);
	}
	
	/** bm blended with itself in soft-light mode */
	public static Bitmap shineSoft(Bitmap bm) {
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			float c = i / 255f;
			// soft light of c over c: (1 - 2c) c^2 + 2c c
			table[i] = Math.round(255 * (3 * c * c - 2 * c * c * c));
		}
		return applyTable(bm, table);
	}
	
	/** each pixel's luminance in red, green and blue */
	public static Bitmap greyscaleBitmap(Bitmap bm) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		return applyMatrix(bm, cm);
	}
	
	/** colours pushed away from mid-grey by value; 0 leaves them */
	public static Bitmap doContrast(Bitmap bm, double value) {
		float k = (float) Math.pow((100 + value) / 100, 2);
		float shift = 128 * (1 - k);
		return applyMatrix(bm, new ColorMatrix(new float[] {
				k, 0, 0, 0, shift,
				0, k, 0, 0, shift,
				0, 0, k, 0, shift,
				0, 0, 0, 1, 0 }));
	}
	
	/** each pixel's grey tone, then depth times each factor added to its channel */
	public static Bitmap createSepiaToningEffect(Bitmap bm, int depth, double red, double green, double blue) {
		return applyMatrix(bm, new ColorMatrix(new float[] {
				0.3f, 0.59f, 0.11f, 0, (float) (depth * red),
				0.3f, 0.59f, 0.11f, 0, (float) (depth * green),
				0.3f, 0.59f, 0.11f, 0, (float) (depth * blue),
				0, 0, 0, 1, 0 }));
	}
	
	/** red and blue swapped */
	public static Bitmap rgbTobgrBitmap(Bitmap bm) {
		return applyMatrix(bm, new ColorMatrix(new float[] {
				0, 0, 1, 0, 0,
				0, 1, 0, 0, 0,
				1, 0, 0, 0, 0,
				0, 0, 0, 1, 0 }));
	}
	
	/**
	 * Raises one channel by percent (0.3 is 30 %).
	 * @param type 1 red, 2 green, 3 blue
	 * */
	public static Bitmap boost(Bitmap bm, int type, float percent) {
		ColorMatrix cm = new ColorMatrix();
		cm.setScale(type == 1 ? 1 + percent : 1, type == 2 ? 1 + percent : 1, type == 3 ? 1 + percent : 1, 1);
		return applyMatrix(bm, cm);
	}
	
	/** faded, warm print look: black lifted, red kept, blue lowered */
	public static Bitmap polaroidBitmap(Bitmap bm) {
		return applyMatrix(bm, new ColorMatrix(new float[] {
				0.9f, 0.1f, 0, 0, 30,
				0.05f, 0.85f, 0.05f, 0, 20,
				0, 0.1f, 0.7f, 0, 15,
				0, 0, 0, 1, 0 }));
	}
	
	/**
	 * Writes bm as a JPEG.
	 * @return true when written, false when the file can't be written
	 * */
	public static boolean saveImage(Bitmap bm, File f) {
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private static Bitmap applyMatrix(Bitmap bm, ColorMatrix cm) {
		Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(result).drawBitmap(bm, 0, 0, paint);
		return result;
	}
	
	/** maps red, green and blue of every pixel through the table; alpha stays */
	private static Bitmap applyTable(Bitmap bm, int[] table) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		int[] pix = new int[w * h];
		bm.getPixels(pix, 0, w, 0, 0, w, h);
		for (int i = 0; i < pix.length; i++) {
			int p = pix[i];
			pix[i] = (p & 0xff000000) | table[(p >> 16) & 0xff] << 16 | table[(p >> 8) & 0xff] << 8 | table[p & 0xff];
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pix, 0, w, 0, 0, w, h);
		return result;
	}
}
