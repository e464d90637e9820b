/*
 * Tests the home screen as the launcher starts it. launch() resolves the package's launch Intent
 * to its activity class, so the tests also pin which activity is the launcher. With storage
 * mounted each button starts its screen. Unmounted, a warning dialog shows and nothing starts.
 */
package com.bradano.multishotphotoart;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@SuppressWarnings("unchecked")
	private Activity launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bradano.multishotphotoart");
		// Unchecked, because the class comes from a name in the launch Intent.
		Class<? extends Activity> home = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		return Robolectric.buildActivity(home, launcher).setup().get();
	}

	@Test
	public void launcherOpensBothScreens() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity home = launch();
		home.findViewById(R.id.createNewBtn).performClick();
		// getNextStartedActivity removes what it returns, so the next assert sees only the
		// collection Intent.
		assertEquals(CreateNewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.collectionBtn).performClick();
		assertEquals(CollectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unmountedStorageWarnsAndOpensNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity home = launch();
		home.findViewById(R.id.createNewBtn).performClick();
		home.findViewById(R.id.collectionBtn).performClick();
		// Both buttons were clicked, yet the only effect is the warning dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
