package com.bradano.multishotphotoart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Photos for the tests, and the set-up they run in. */
class TestPhotos {
	static final int LEFT = Color.rgb(200, 40, 40);
	static final int RIGHT = Color.rgb(40, 40, 200);

	/** external storage mounted, AsyncTasks run in place; their results come with the main looper */
	static void mountAndRunTasksInPlace() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** a PNG photo, its left half LEFT and its right half RIGHT */
	static Uri photo(String name, int w, int h) throws Exception {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(LEFT);
		Paint p = new Paint();
		p.setColor(RIGHT);
		new Canvas(bm).drawRect(w / 2, 0, w, h, p);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f);
	}

	/** lets the main looper's clock run, for work posted with a delay, until the image shows */
	static void idleUntilShown(ImageView image) throws InterruptedException {
		for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertNotNull(image.getDrawable());
	}

	static void assertColor(int expected, int actual, int tolerance) {
		assertEquals(Color.alpha(expected), Color.alpha(actual), tolerance);
		assertTrue("expected " + Integer.toHexString(expected) + " got " + Integer.toHexString(actual),
				Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
						&& Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
	}
}
