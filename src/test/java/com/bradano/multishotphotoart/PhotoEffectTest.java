/*
 * Checks PhotoEffect's lookup of effects by name and its preview list, and BitmapEncoder's colour
 * mixer and JPEG saving, under Robolectric's native graphics. Each effect and mix is applied to a
 * small solid bitmap and one result pixel is compared with a fixed colour within a small
 * tolerance, and the source bitmap is checked afterwards to show it was left unchanged.
 */
package com.bradano.multishotphotoart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import static com.bradano.multishotphotoart.TestPhotos.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEffectTest {
	/**
	 * Its three channels differ, so swaps and changes to a single channel show in the result.
	 */
	private static final int PIXEL = Color.rgb(200, 100, 50);

	private static Bitmap solid(int color) {
		Bitmap bm = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		return bm;
	}

	@Test
	public void eachNameGivesItsEffectInAnyCase() {
		// Names come in mixed case, such as "Screen" and "overlay", so the lookup has to ignore
		// case.
		Object[][] expected = {
				{"overlay", Color.rgb(232, 78, 19)}, {"Screen", Color.rgb(244, 161, 91)},
				{"soft", Color.rgb(225, 87, 26)}, {"greyscale", Color.rgb(118, 118, 118)},
				{"contras", Color.rgb(255, 37, 0)}, {"polaroid", Color.rgb(220, 118, 60)},
				{"sepia_red", Color.rgb(161, 137, 131)}, {"sepia_blue", Color.rgb(133, 149, 133)},
				{"sepia_yellow", Color.rgb(155, 145, 130)}, {"swap", Color.rgb(50, 100, 200)},
				{"warm red", Color.rgb(255, 100, 50)}, {"warm green", Color.rgb(200, 120, 50)},
				{"warm blue", Color.rgb(200, 100, 60)}};
		Bitmap bm = solid(PIXEL);
		for (Object[] e : expected) {
			assertColor((Integer) e[1], PhotoEffect.getPhotoEffect(bm, (String) e[0]).getPixel(1, 1), 2);
		}
		// The source pixel is unchanged after every effect, so each effect draws into a new
		// bitmap.
		assertEquals(PIXEL, bm.getPixel(1, 1));
		// NORMAL and unknown names give back the very same instance, not a copy.
		assertSame(bm, PhotoEffect.getPhotoEffect(bm, "NORMAL"));
		assertSame(bm, PhotoEffect.getPhotoEffect(bm, "no such effect"));
	}

	@Test
	public void previewsAreLabelledAndOutliveTheirSource() {
		Bitmap thumb = BitmapEncoder.getResizedBitmap(solid(PIXEL), 150, 150);
		ArrayList<GridItem> items = PhotoEffect.getListEffectItem(thumb);
		// Recycling the thumbnail before the checks shows that each preview owns its own bitmap.
		thumb.recycle();
		// Fourteen upper-case labels in list order, with NORMAL first.
		String[] labels = {"NORMAL", "OVERLAY", "SCREEN", "SOFT", "GREYSCALE", "CONTRAS", "POLAROID", "SEPIA_RED",
				"SEPIA_BLUE", "SEPIA_YELLOW", "SWAP", "WARM RED", "WARM GREEN", "WARM BLUE"};
		assertEquals(labels.length, items.size());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], items.get(i).text);
			assertFalse(items.get(i).gbr.isRecycled());
			assertEquals(150, items.get(i).gbr.getWidth());
		}
		assertColor(PIXEL, items.get(0).gbr.getPixel(75, 75), 1);
	}

	@Test
	public void colorMixerKeepsNeutralScalesChannelsAndClamps() {
		Bitmap bm = solid(Color.argb(255, 200, 100, 50));
		// Arguments are brightness, then red, green and blue; 1 and 3 leave the colour as it was.
		assertColor(PIXEL, BitmapEncoder.colorMixer(bm, 1f, 3f, 3f, 3f).getPixel(0, 0), 1);
		// Red 0 removes red; green 4.5 is 1.5 times neutral, so 100 becomes 150.
		assertColor(Color.rgb(0, 150, 50), BitmapEncoder.colorMixer(bm, 1f, 0f, 4.5f, 3f).getPixel(0, 0), 1);
		assertColor(Color.rgb(100, 50, 25), BitmapEncoder.colorMixer(bm, 0.5f, 3f, 3f, 3f).getPixel(0, 0), 1);
		// Brightness 2 doubles each channel: 100 becomes 200 and 50 becomes 100, while 200 would
		// reach 400 and is clamped to 255.
		assertColor(Color.rgb(255, 200, 100), BitmapEncoder.colorMixer(bm, 2f, 3f, 3f, 3f).getPixel(0, 0), 1);
		assertEquals(PIXEL, bm.getPixel(0, 0));
	}

	@Test
	public void saveImageWritesJpegOrAnswersFalse() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File f = new File(dir, "saved.jpg");
		assertTrue(BitmapEncoder.saveImage(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), f));
		BitmapFactory.Options o = new BitmapFactory.Options();
		BitmapFactory.decodeStream(new FileInputStream(f), null, o);
		assertEquals("image/jpeg", o.outMimeType);
		assertEquals(30, o.outWidth);
		assertEquals(20, o.outHeight);
		// The "none" folder does not exist, so the write fails and saveImage answers false instead
		// of throwing.
		assertFalse(BitmapEncoder.saveImage(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), new File(dir, "none/saved.jpg")));
	}
}
