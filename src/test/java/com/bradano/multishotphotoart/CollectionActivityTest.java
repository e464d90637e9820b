/*
 * Robolectric tests of the collection screen. Each test starts with storage mounted and three
 * files in HelperUI.folder_save, all holding JPEG data under the names a.jpg, b.JPG and c.png. The
 * helpers reopen the activity and open the detail view of the grid's first item. They also read
 * that view's visibility and click a detail button, unwrapping the chooser Intent it starts.
 * answerDelete answers the delete dialog, then runs the main looper so the dialog's work finishes
 * before anything is asserted.
 */
package com.bradano.multishotphotoart;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionActivityTest {
	private File folder;
	private CollectionActivity activity;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		TestPhotos.mountAndRunTasksInPlace();
		folder = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save);
		folder.mkdirs();
		for (String name : new String[] {"a.jpg", "b.JPG", "c.png"}) {
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			// The contents are the same JPEG bytes in every file, so which files the grid lists
			// depends on their names alone.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
	}

	private void open() {
		activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		grid = (GridView) activity.findViewById(R.id.collectionGridView);
	}

	/** opens the detail view of the first file, and gives that file */
	private File pickFirst() {
		open();
		grid.performItemClick(null, 0, 0);
		// The adapter's items are file names, resolved here against the save folder.
		return new File(folder, (String) grid.getAdapter().getItem(0));
	}

	private int detail() {
		return activity.findViewById(R.id.collectionLayoutView).getVisibility();
	}

	private Intent offered(int button) {
		activity.findViewById(button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private void answerDelete(int button) {
		activity.findViewById(R.id.delColBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void gridShowsTheSavedJpgs() throws Exception {
		open();
		// Two entries are expected from the three files written in setUp.
		assertEquals(2, grid.getAdapter().getCount());
		// Waits for the second cell's image to load before the files under it are removed.
		TestPhotos.idleUntilShown((ImageView) grid.getChildAt(1));
		// With the folder itself deleted, reopening must give an empty grid rather than fail.
		for (File f : folder.listFiles()) f.delete();
		folder.delete();
		open();
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void detailOpensAndCloseOrBackHidesIt() throws Exception {
		pickFirst();
		assertEquals(View.VISIBLE, detail());
		TestPhotos.idleUntilShown((ImageView) activity.findViewById(R.id.collectionIV));
		activity.findViewById(R.id.closeColBtn).performClick();
		assertEquals(View.GONE, detail());
		grid.performItemClick(null, 0, 0);
		// The first back press only hides the detail view; the second finishes the activity.
		activity.onBackPressed();
		assertEquals(View.GONE, detail());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void setAsOffersThePickedFile() {
		File f = pickFirst();
		Intent set = offered(R.id.setAsColBtn);
		assertEquals(Intent.ACTION_ATTACH_DATA, set.getAction());
		assertEquals(Uri.fromFile(f), set.getData());
	}

	@Test
	public void shareOffersThePickedFile() {
		File f = pickFirst();
		Intent send = offered(R.id.shareColBtn);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteAsksThenDeletesOrSaysItCouldNot() {
		File f = pickFirst();
		// A negative answer keeps the file. A positive one deletes it, drops it from the grid,
		// hides the detail view and shows file_deleted.
		answerDelete(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(f.exists());
		answerDelete(AlertDialog.BUTTON_POSITIVE);
		assertFalse(f.exists());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.GONE, detail());
		String deleted = RuntimeEnvironment.getApplication().getString(R.string.file_deleted);
		assertEquals(deleted, ShadowToast.getTextOfLatestToast());

		grid.performItemClick(null, 0, 0);
		// The file is removed behind the screen's back, so the next delete can't succeed. The grid
		// keeps its count, the detail view stays open and file_not_deleted is shown.
		new File(folder, (String) grid.getAdapter().getItem(0)).delete();
		answerDelete(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, detail());
		String notDeleted = RuntimeEnvironment.getApplication().getString(R.string.file_not_deleted);
		assertEquals(notDeleted, ShadowToast.getTextOfLatestToast());
	}
}
