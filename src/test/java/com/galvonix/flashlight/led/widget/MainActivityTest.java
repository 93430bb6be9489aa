package com.galvonix.flashlight.led.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private TorchScreen screen;

	@After
	public void close() {
		if (screen != null) {
			screen.close();
		}
	}

	private static SharedPreferences prefs() {
		return TorchScreen.context().getSharedPreferences("flashlightLED.sharedName", 0);
	}

	@Test
	public void launch() {
		TorchScreen.flash(true);
		screen = new TorchScreen();
		final String frame = screen.awaitFrame(0);
		for (final String part : new String[] { "drawable/flash_off", "drawable/button_off", "drawable/lcd",
				"drawable/ic_info", "drawable/ic_moreapps", "text STEADY", "text SCREEN", "text 50%" }) {
			assertTrue(part, frame.contains(part));
		}
		assertFalse(frame.contains("drawable/flash_on"));
		final AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		assertEquals(screen.activity.getString(R.string.info), shadowOf(info).getMessage());
		assertFalse(prefs().getBoolean("flashlightLED.firstTime", true));
		assertTrue(prefs().getLong("flashlightLED.firstTimeAppRun", 0) > 0);
		info.dismiss();
		screen.close();
		screen = new TorchScreen();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
