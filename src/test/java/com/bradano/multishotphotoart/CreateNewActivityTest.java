/*
 * Robolectric tests of the create-new screen and of the crop screen. answer() takes the activity
 * most recently started for a result and hands it a result code and an optional data Uri; each
 * step of the pick → crop → editor chain is driven this way. pickFromGallery() uses it to return
 * the test photo, then peeks at the crop request that follows. The tests check which frame name
 * travels in MainActivity.id_frame and where the camera writes with storage mounted and unmounted.
 * They also check what the crop window draws and saves.
 */
package com.bradano.multishotphotoart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradano.multishotphotoart.crop.CropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static com.bradano.multishotphotoart.TestPhotos.RIGHT;
import static com.bradano.multishotphotoart.TestPhotos.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateNewActivityTest {
	private ActivityController<CreateNewActivity> controller;
	private CreateNewActivity activity;
	private Uri photo;

	@Before
	public void setUp() throws Exception {
		TestPhotos.mountAndRunTasksInPlace();
		// An 800×800 photo stands for the picture the gallery returns.
		photo = TestPhotos.photo("picked.png", 800, 800);
	}

	private void open() {
		controller = Robolectric.buildActivity(CreateNewActivity.class).setup();
		activity = controller.get();
	}

	/** the screen that the last tap started for a result, answered */
	private Intent answer(int result, Uri data) {
		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		// receiveResult delivers the result as if the started screen had finished with it.
		shadowOf(activity).receiveResult(sent.intent, result, data == null ? null : new Intent().setData(data));
		return sent.intent;
	}

	private Intent pickFromGallery() {
		activity.findViewById(R.id.galleryClick).performClick();
		answer(Activity.RESULT_OK, photo);
		// peek leaves the crop request queued, so a later getNextStartedActivityForResult can
		// still take it.
		return shadowOf(activity).peekNextStartedActivityForResult().intent;
	}

	@Test
	public void frameGridHighlightsTheFramePassedOn() throws Exception {
		open();
		GridView grid = (GridView) activity.findViewById(R.id.frameGridView);
		GridViewPicassoAdapter frames = (GridViewPicassoAdapter) grid.getAdapter();
		// The frame grid holds two entries and starts with the first, 01.png, selected.
		assertEquals(2, frames.getCount());
		assertEquals(0, frames.selected);
		// Waits for the second cell's image before tapping that cell.
		TestPhotos.idleUntilShown((ImageView) grid.getChildAt(1));
		grid.performItemClick(null, 1, 0);
		assertEquals(1, frames.selected);
		assertEquals("02.png", pickFromGallery().getStringExtra(MainActivity.id_frame));
	}

	@Test
	public void galleryPhotoGoesThroughCropToEditor() {
		open();
		activity.findViewById(R.id.galleryClick).performClick();
		// The gallery button starts a chooser whose wrapped Intent is GET_CONTENT for images. A
		// cancelled pick must start nothing further.
		Intent pick = answer(Activity.RESULT_CANCELED, null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		Intent crop = pickFromGallery();
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals("01.png", crop.getStringExtra(MainActivity.id_frame));
		assertEquals(photo, crop.getData());
		Uri cropped = Uri.parse("file:///cropped.jpg");
		// Answering the crop screen starts MainActivity with the same frame and the cropped Uri,
		// and this screen finishes.
		answer(Activity.RESULT_OK, cropped);
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("01.png", main.getStringExtra(MainActivity.id_frame));
		assertEquals(cropped, main.getData());
		assertTrue(activity.isFinishing());
	}

	/**
	 * The system's media scanner, which Robolectric lacks: a camera Intent with a file Uri asks it
	 * for the file's Uri, and this one answers with the file Uri itself. It takes the app's
	 * provider only for its empty ContentProvider methods.
	 */
	public static class MediaScanner extends InternalStorageContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			// Answers with the path as a file Uri, so the screen gets back the same Uri it gave
			// the camera.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}
	}

	@Test
	public void cameraWritesToStorageOrThroughTheProvider() throws Exception {
		// Registering under MediaStore.AUTHORITY routes the scanner call to MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		open();
		activity.findViewById(R.id.cameraClick).performClick();
		Uri mounted = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), HelperUI.tmp_camera));
		// With storage mounted, EXTRA_OUTPUT is a file Uri in external storage, and after an OK
		// result that same Uri is the data of the crop request.
		Intent capture = answer(Activity.RESULT_OK, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertEquals(mounted, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(mounted, shadowOf(activity).getNextStartedActivityForResult().intent.getData());

		// Unmounted, the output becomes the provider's CONTENT_URI. The test plays the camera by
		// writing three bytes through it. Those bytes must land in getFilesDir()/tmp_camera, and
		// that file's Uri goes on to crop.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Robolectric.setupContentProvider(InternalStorageContentProvider.class, InternalStorageContentProvider.CONTENT_URI.getAuthority());
		open();
		activity.findViewById(R.id.cameraClick).performClick();
		Uri output = shadowOf(activity).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(InternalStorageContentProvider.CONTENT_URI, output);
		ParcelFileDescriptor camera = activity.getContentResolver().openFileDescriptor(output, "w");
		FileOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(camera);
		out.write(new byte[] {1, 2, 3});
		out.close();
		answer(Activity.RESULT_OK, null);
		File written = new File(activity.getFilesDir(), HelperUI.tmp_camera);
		assertEquals(3, written.length());
		assertEquals(Uri.fromFile(written), shadowOf(activity).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void cropGivesArtSizeSquareOfTheEndSlidTo() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
		i.putExtra(MainActivity.id_frame, "01.png");
		// A landscape photo, so drags move the window along x.
		i.setData(TestPhotos.photo("wide.png", 1600, 800));
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, i).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
		View window = layout.getChildAt(0);
		Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shown));
		// With offset 0 and the frame drawn over the photo, this point near the top centre must be
		// white.
		assertColor(Color.WHITE, shown.getPixel(window.getWidth() / 2, window.getWidth() / 8), 0);

		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		// The move overshoots far to the left and is clamped at the photo's right end.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -2000, 100, 0));
		layout.getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// The result Uri is the saved file, decoded back. It must be ART_SIZE square, with both
		// side edges in RIGHT's colour within a tolerance of 6.
		Bitmap art = BitmapFactory.decodeStream(new FileInputStream(shadowOf(crop).getResultIntent().getData().getPath()));
		assertEquals(MainActivity.ART_SIZE, art.getWidth());
		assertEquals(MainActivity.ART_SIZE, art.getHeight());
		assertColor(RIGHT, art.getPixel(5, 400), 6);
		assertColor(RIGHT, art.getPixel(795, 400), 6);
	}

	@Test
	public void recreationKeepsThePickedFrame() {
		open();
		((GridView) activity.findViewById(R.id.frameGridView)).performItemClick(null, 1, 0);
		// recreate rebuilds the activity; the frame picked before it must still be passed on to
		// the next crop request.
		controller.recreate();
		activity = controller.get();
		assertEquals("02.png", pickFromGallery().getStringExtra(MainActivity.id_frame));
	}
}
