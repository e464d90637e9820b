/*
 * Robolectric tests of the editor, opened as CreateNewActivity would open it, with an 800×800 test
 * photo and a frame asset name. Helpers drive its dialogs. option() clicks a toolbar button and
 * picks an item from the latest list dialog. brightness() opens the brightness dialog and sets its
 * bar. click() presses a dialog button. pickColour() opens the colour picker and answers it. Each
 * helper runs the main looper so posted work finishes before the art is read back from mainSIV.
 * Sticker tests draw a StickerView into an 800-square bitmap and send touches given in art units.
 */
package com.bradano.multishotphotoart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;

import static com.bradano.multishotphotoart.TestPhotos.LEFT;
import static com.bradano.multishotphotoart.TestPhotos.RIGHT;
import static com.bradano.multishotphotoart.TestPhotos.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Colour of the sticker the tests pick, checked in drawn and saved pixels.
	 */
	private static final int PURPLE = 0xFF673AB7;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Uri photo;

	@Before
	public void setUp() throws Exception {
		TestPhotos.mountAndRunTasksInPlace();
		photo = TestPhotos.photo("crop.png", 800, 800);
	}

	/** as CreateNewActivity starts it */
	private void open(String frame) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		i.putExtra(MainActivity.id_frame, frame);
		i.setData(photo);
		controller = Robolectric.buildActivity(MainActivity.class, i).setup();
		activity = controller.get();
		// Runs the work posted during setup so the art is rendered before any assertion.
		ShadowLooper.idleMainLooper();
	}

	private Bitmap art() {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.mainSIV)).getDrawable()).getBitmap();
	}

	private void option(int button, int which) {
		activity.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		ShadowLooper.idleMainLooper();
	}

	private HorizontalListView strip() {
		return (HorizontalListView) activity.findViewById(R.id.horizontalListView);
	}

	private void tap(View list, int position) {
		((android.widget.AdapterView<?>) list).performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
	}

	private void click(Dialog d, int button) {
		d.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private Dialog brightness(int value) {
		option(R.id.effectBtn, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		((SeekBar) d.findViewById(R.id.sbSeekbar)).setProgress(value);
		return d;
	}

	private static int preview(Dialog d, int image) {
		// Reads one fixed pixel of a dialog's preview bitmap.
		return ((BitmapDrawable) ((ImageView) d.findViewById(image)).getDrawable()).getBitmap().getPixel(50, 150);
	}

	private void pickColour(int button) {
		option(R.id.frameBtn, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void openingRendersTheArt() {
		open("01.png");
		assertEquals(800, art().getWidth());
		// The art is 800 wide. Point (300, 400) shows the photo's LEFT colour and (400, 100) is
		// white. Near the top edge, (400, 20) is a blurred mix with red and blue both above 60.
		assertColor(LEFT, art().getPixel(300, 400), 0);
		assertColor(Color.WHITE, art().getPixel(400, 100), 0);
		int blurred = art().getPixel(400, 20);
		assertTrue(Color.red(blurred) > 60 && Color.blue(blurred) > 60);
	}

	@Test
	public void filterStripAppliesFilterAndNeutralisesMix() {
		open("01.png");
		// Brightness is set to 50 first. After tapping the tenth of fourteen filters, the point
		// shows RIGHT exactly, so applying a filter also resets the earlier mix.
		click(brightness(50), R.id.sbBtn);
		option(R.id.effectBtn, 0);
		assertEquals(View.VISIBLE, strip().getVisibility());
		assertEquals(14, strip().getAdapter().getCount());
		tap(strip(), 10);
		assertColor(RIGHT, art().getPixel(300, 400), 1);
	}

	@Test
	public void brightnessPreviewsThenApplies() {
		open("01.png");
		Dialog d = brightness(50);
		assertTrue(d.isShowing());
		// The expected (100, 20, 20) is half of the (200, 40, 40) that the mixer test below
		// implies for LEFT. The same value is expected in the preview and, after OK, in the art.
		assertColor(Color.rgb(100, 20, 20), preview(d, R.id.sbImageView), 1);
		click(d, R.id.sbBtn);
		assertFalse(d.isShowing());
		assertColor(Color.rgb(100, 20, 20), art().getPixel(300, 400), 1);
	}

	@Test
	public void colourMixerPreviewsResetsAndApplies() {
		open("01.png");
		option(R.id.effectBtn, 2);
		Dialog d = ShadowDialog.getLatestDialog();
		SeekBar red = (SeekBar) d.findViewById(R.id.redSeekBar);
		red.setProgress(0);
		// Red at 0 removes red from the preview. Reset puts the bars back to 300 and the preview
		// back to LEFT. Blue at 0 is then applied to the art as (200, 40, 0).
		assertColor(Color.rgb(0, 40, 40), preview(d, R.id.cmImageView), 1);
		click(d, R.id.resetCMBtn);
		assertEquals(300, red.getProgress());
		assertColor(LEFT, preview(d, R.id.cmImageView), 1);
		((SeekBar) d.findViewById(R.id.blueSeekBar)).setProgress(0);
		click(d, R.id.okCMBtn);
		assertColor(Color.rgb(200, 40, 0), art().getPixel(300, 400), 1);
	}

	@Test
	public void backgroundColourPictureAndBlur() {
		open("01.png");
		int blurred = art().getPixel(5, 5);
		pickColour(AlertDialog.BUTTON_NEGATIVE);
		// Cancelling the picker leaves the blurred background untouched; OK makes it black.
		assertEquals(blurred, art().getPixel(5, 5));
		pickColour(AlertDialog.BUTTON_POSITIVE);
		assertColor(Color.BLACK, art().getPixel(5, 5), 0);
		option(R.id.frameBtn, 1);
		assertEquals(2, strip().getAdapter().getCount());
		tap(strip(), 1);
		// The second picture in the two-entry strip turns the background orange.
		assertColor(0xFFFF9800, art().getPixel(5, 5), 1);
		Bitmap shown = art();
		tap(strip(), 1);
		// Tapping the current entry again keeps the same bitmap object rather than rendering anew.
		assertSame(shown, art());
		option(R.id.frameBtn, 0);
		// Background option 0 brings back exactly the blurred pixel from before.
		assertEquals(blurred, art().getPixel(5, 5));
	}

	private static int stickerAt(StickerView sv, int x, int y) {
		Bitmap b = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
		sv.drawSticker(new Canvas(b));
		return b.getPixel(x, y);
	}

	/** a touch at x, y of the 800-unit art */
	private static void touch(StickerView sv, int action, float x, float y) {
		// The view may be laid out smaller than 800, so art units are scaled to view pixels.
		float scale = sv.getWidth() / 800f;
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * scale, y * scale, 0));
	}

	private static void drag(StickerView sv, float x, float y, float toX, float toY) {
		touch(sv, MotionEvent.ACTION_DOWN, x, y);
		touch(sv, MotionEvent.ACTION_MOVE, toX, toY);
		touch(sv, MotionEvent.ACTION_UP, toX, toY);
	}

	@Test
	public void stickerDialogAddsStickerThatMovesResizesRotatesAndGoes() {
		open("01.png");
		activity.findViewById(R.id.stickerBtn).performClick();
		ShadowLooper.idleMainLooper();
		Dialog d = ShadowDialog.getLatestDialog();
		HorizontalListView categories = (HorizontalListView) d.findViewById(R.id.stickerListView);
		GridView grid = (GridView) d.findViewById(R.id.stickerGridView);
		assertEquals(2, categories.getAdapter().getCount());
		assertEquals("sticker/01/thumb/01.png", grid.getAdapter().getItem(0));
		tap(categories, 1);
		assertEquals("sticker/02/thumb/01.png", grid.getAdapter().getItem(0));
		tap(grid, 0);
		assertFalse(d.isShowing());
		StickerView sv = (StickerView) activity.findViewById(R.id.stickerSV);
		// The picked sticker appears covering the centre, and the dialog closes.
		assertEquals(PURPLE, stickerAt(sv, 400, 400));

		drag(sv, 400, 400, 500, 400);
		// Dragging the middle moves the sticker 100 to the right: 550 is covered, 350 now empty.
		assertEquals(PURPLE, stickerAt(sv, 550, 400));
		assertEquals(0, stickerAt(sv, 350, 400));
		// bottom left corner: now 300 square, centred at 500, 400
		drag(sv, 405, 495, 355, 495);
		// Pulling the bottom-left corner 50 further out enlarges the sticker so that x 360 is
		// covered.
		assertEquals(PURPLE, stickerAt(sv, 360, 400));
		// bottom right corner: a quarter turn back
		drag(sv, 645, 545, 700, 400);
		// After the bottom-right corner drag, a point above the centre is covered and (360, 260)
		// is not.
		assertEquals(PURPLE, stickerAt(sv, 500, 210));
		assertEquals(0, stickerAt(sv, 360, 260));
		// top left corner
		touch(sv, MotionEvent.ACTION_DOWN, 355, 255);
		// A touch on the top-left corner removes the sticker, leaving the centre empty.
		assertEquals(0, stickerAt(sv, 500, 400));
	}

	@Test
	public void saveWritesArtWithStickersAndSaysSo() throws Exception {
		open("01.png");
		StickerView sv = (StickerView) activity.findViewById(R.id.stickerSV);
		// Two stickers are added, none.png first; the saved art must still show PURPLE at its
		// centre, within 12 for JPEG loss.
		sv.addSticker("sticker/02/big/none.png", null);
		sv.addSticker("sticker/02/big/01.png", null);
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.saveBtn).performClick();
		ShadowLooper.idleMainLooper();
		File[] saved = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save).listFiles();
		assertEquals(1, saved.length);
		Bitmap art = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
		assertEquals(800, art.getWidth());
		assertColor(PURPLE, art.getPixel(400, 400), 12);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(done.isShowing());
		// Cancelling the done dialog must start no other activity.
		done.cancel();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shareOffersSavedArt() {
		open("01.png");
		activity.findViewById(R.id.shareBtn).performClick();
		ShadowLooper.idleMainLooper();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Sharing saves the art first: the sent stream is a file that exists in folder_save.
		File f = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(f.exists());
		assertEquals(HelperUI.folder_save, f.getParentFile().getName());
	}

	@Test
	public void unreadablePhotoEndsEveryTaskWithoutArt() {
		// The file doesn't exist. After opening, save, share and each of the three effect options,
		// the loading text must be hidden. No done dialog and no chooser may appear.
		photo = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.png"));
		open("01.png");
		View loading = activity.findViewById(R.id.loadingText);
		assertEquals(View.GONE, loading.getVisibility());
		activity.findViewById(R.id.saveBtn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, loading.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.findViewById(R.id.shareBtn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, loading.getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
		for (int which = 0; which < 3; which++) {
			option(R.id.effectBtn, which);
			assertEquals(View.GONE, loading.getVisibility());
		}
	}

	@Test
	public void backClosesStripThenAsks() {
		open("01.png");
		option(R.id.effectBtn, 0);
		activity.onBackPressed();
		assertEquals(View.GONE, strip().getVisibility());
		assertFalse(activity.isFinishing());
		// The first back press hides the strip; the second asks, and OK finishes.
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreationKeepsTheArt() {
		open("02.png");
		option(R.id.effectBtn, 0);
		tap(strip(), 10);
		click(brightness(50), R.id.sbBtn);
		option(R.id.effectBtn, 2);
		Dialog d = ShadowDialog.getLatestDialog();
		((SeekBar) d.findViewById(R.id.greenSeekBar)).setProgress(0);
		click(d, R.id.okCMBtn);
		pickColour(AlertDialog.BUTTON_POSITIVE);
		Bitmap before = art();
		controller.recreate();
		activity = controller.get();
		ShadowLooper.idleMainLooper();
		// After recreation the art is a new bitmap with the same look. The expected (20, 0, 100)
		// combines filter 10, half brightness and green removed, the background stays black, and
		// the 02.png frame keeps (150, 400) white.
		assertNotEquals(before, art());
		assertColor(Color.rgb(20, 0, 100), art().getPixel(300, 400), 1);
		assertColor(Color.BLACK, art().getPixel(5, 5), 0);
		assertColor(Color.WHITE, art().getPixel(150, 400), 0);
	}
}
