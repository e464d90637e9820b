/*
 * Checks with Robolectric's native graphics that PhotoArt.createArt turns an 800×800 photo, left
 * half LEFT and right half RIGHT, into art: the photo drawn over a blurred copy with a frame ring,
 * optional stickers, a background colour or picture, and a photo effect followed by a colour mix.
 * setUp makes AsyncTasks run in place and writes the photo fresh before each test, and the tests
 * compare single pixels with expected colours.
 */
package com.bradano.multishotphotoart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static com.bradano.multishotphotoart.TestPhotos.LEFT;
import static com.bradano.multishotphotoart.TestPhotos.RIGHT;
import static com.bradano.multishotphotoart.TestPhotos.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoArtTest {
	private final Context c = RuntimeEnvironment.getApplication();
	private Uri photo;

	@Before
	public void setUp() throws Exception {
		TestPhotos.mountAndRunTasksInPlace();
		photo = TestPhotos.photo("photo.png", 800, 800);
	}

	/** pixels near the mark's grey in its corner */
	private static int markPixels(Bitmap art) {
		int n = 0;
		for (int x = 600; x < 800; x++) {
			for (int y = 730; y < 780; y++) {
				int p = art.getPixel(x, y);
				if (Math.abs(Color.red(p) - 0xac) < 8 && Math.abs(Color.blue(p) - 0xac) < 8 && Math.abs(Color.green(p) - 0xac) < 8) n++;
			}
		}
		return n;
	}

	@Test
	public void artLaysPhotoOverBlurWithFrameAndStickers() {
		Bitmap art = PhotoArt.createArt(photo, c, new ArtComp(), null);
		assertEquals(800, art.getWidth());
		// Points either side of the split at x 400 must keep the photo's exact colours.
		assertColor(LEFT, art.getPixel(300, 400), 0);
		assertColor(RIGHT, art.getPixel(500, 400), 0);
		// outside frame/bg's circle, across the photo's edge: blurred
		int blurred = art.getPixel(400, 20);
		// LEFT and RIGHT each hold one channel at 40, so red and blue both above 60 shows the two
		// halves were mixed.
		assertTrue(Color.red(blurred) > 60 && Color.blue(blurred) > 60);
		// frame/big's ring
		assertColor(Color.WHITE, art.getPixel(400, 100), 0);
		assertEquals(0, markPixels(art));

		StickerView sv = new StickerView(c);
		// Measured exactly to the art's size so stickers land at matching coordinates.
		sv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		sv.addSticker("sticker/02/big/01.png", null);
		// Runs what addSticker posted to the main looper, where task results arrive under
		// mountAndRunTasksInPlace, before the art is drawn.
		ShadowLooper.idleMainLooper();
		art = PhotoArt.createArt(photo, c, new ArtComp(), sv);
		assertColor(0xFF673AB7, art.getPixel(400, 400), 0);
		assertColor(LEFT, art.getPixel(250, 400), 0);
		assertTrue(markPixels(art) > 20);
	}

	@Test
	public void backgroundIsColourElsePictureElseBlur() {
		ArtComp ac = new ArtComp();
		ac.bgAsset = "02.png";
		assertColor(0xFFFF9800, PhotoArt.createArt(photo, c, ac, null).getPixel(5, 5), 1);
		ac.bgColor = Color.GREEN;
		Bitmap art = PhotoArt.createArt(photo, c, ac, null);
		assertColor(Color.GREEN, art.getPixel(5, 5), 0);
		assertColor(LEFT, art.getPixel(300, 400), 0);
	}

	@Test
	public void photoTakesEffectThenMix() {
		ArtComp ac = new ArtComp();
		ac.effectPhoto = PhotoEffect.SWAP;
		// SWAP exchanges red and blue, so LEFT at x 300 becomes RIGHT.
		assertColor(RIGHT, PhotoArt.createArt(photo, c, ac, null).getPixel(300, 400), 1);
		ac.brightness = 50;
		ac.blue = 0;
		// The effect runs before the mix: SWAP gives 40,40,200, halving gives 20,20,100, and blue
		// 0 gives 20,20,0; mixing first would give 0,20,100.
		assertColor(Color.rgb(20, 20, 0), PhotoArt.createArt(photo, c, ac, null).getPixel(300, 400), 1);
	}
}
