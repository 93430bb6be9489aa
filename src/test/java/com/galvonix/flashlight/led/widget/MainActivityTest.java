/*
 * Robolectric tests that drive the flashlight activity through the TorchScreen harness. They tap
 * its drawn rectangles, then check the frame the render thread paints, the shadow camera's torch
 * mode, dialogs, toasts, started intents and saved preferences. Each test that creates a screen
 * stores it in a field so the @After hook can stop its render and blink threads. The store and
 * rating tests also depend on time values written straight into the preferences file.
 */
package com.galvonix.flashlight.led.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.WindowManager;

import app.torch.OptionClickListener;
import app.torch.MoreAppsClickListener;
import app.torch.TorchController;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set by each test so close() can end the threads that screen started.
	 */
	private TorchScreen screen;

	@After
	public void close() throws InterruptedException {
		// A test that fails before it builds a screen leaves this null.
		if (screen != null) {
			screen.close();
		}
	}

	private static SharedPreferences prefs() {
		return TorchScreen.context().getSharedPreferences("flashlightLED.sharedName", 0);
	}

	private static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void clickOk(final AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the handler the click posted before the test checks its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStarted() {
		return shadowOf(screen.activity).getNextStartedActivity();
	}

	private static String lastLightLog() {
		final java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Light");
		// Searches from the newest log entry, so the result belongs to the latest light start.
		for (int i = logs.size() - 1; i >= 0; i--) {
			if (logs.get(i).msg.startsWith("Starting light")) {
				return logs.get(i).msg;
			}
		}
		return null;
	}

	/** Launches with a flash and closes the first-run info dialog. */
	private TorchScreen launched() {
		// flash(true) installs a flash camera before the activity starts, so the flashlight
		// controls are live.
		TorchScreen.flash(true);
		screen = new TorchScreen();
		// On a fresh install the first launch shows the info dialog, which would otherwise stay on
		// top of later dialogs.
		latestDialog().dismiss();
		return screen;
	}

	@Test
	public void launch() throws InterruptedException {
		TorchScreen.flash(true);
		screen = new TorchScreen();
		assertEquals(MainActivity.class.getName(), screen.activity.getIntent().getComponent().getClassName());
		// Waits for the first posted frame so the check does not run against an empty canvas.
		final String frame = screen.awaitFrame(0);
		for (final String part : new String[] { "drawable/flash_off", "drawable/button_off", "drawable/lcd",
				"drawable/ic_info", "drawable/ic_moreapps", "text STEADY", "text SCREEN", "text 50%" }) {
			assertTrue(part, frame.contains(part));
		}
		assertFalse(frame.contains("drawable/flash_on"));
		final AlertDialog info = latestDialog();
		assertTrue(info.isShowing());
		assertEquals(screen.activity.getString(R.string.info), shadowOf(info).getMessage());
		assertFalse(prefs().getBoolean("flashlightLED.firstTime", true));
		assertTrue(prefs().getLong("flashlightLED.firstTimeAppRun", 0) > 0);
		info.dismiss();
		screen.close();
		// With the first-time flag now false, no new dialog is built, and the latest dialog is the
		// one dismissed above.
		screen = new TorchScreen();
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void powerButtonTurnsTheTorchOnAndOff() throws Exception {
		final MainActivity activity = launched().activity;
		final ShadowCameraManager cameras = shadowOf(activity.torch.cameraManager);
		final String on = screen.tap(activity.torchTouchRect);
		assertTrue(cameras.getTorchMode(TorchScreen.CAMERA));
		assertTrue(activity.lightOn);
		assertTrue(on.contains("drawable/flash_on") && on.contains("drawable/button_on"));
		final String off = screen.tap(activity.torchTouchRect);
		assertFalse(cameras.getTorchMode(TorchScreen.CAMERA));
		assertFalse(activity.lightOn);
		assertTrue(off.contains("drawable/button_off"));
		// a tap made while a frame is being posted shows in the frame after it
		final CountDownLatch release = screen.holdNextPost();
		final int held = screen.frames;
		screen.touch(activity.torchTouchRect);
		release.countDown();
		// The held frame counts as held + 1, and the one that must show flash_on is drawn after
		// it.
		assertTrue(screen.awaitFrame(held + 1).contains("drawable/flash_on"));
		screen.tap(activity.torchTouchRect);
		// a torch lit elsewhere after a resume is adopted
		screen.controller.pause().resume();
		activity.torch.cameraManager.setTorchMode(TorchScreen.CAMERA, true);
		assertTrue(activity.torchRunning && activity.lightOn);
	}

	@Test
	public void torchCallbackFollowsOnlyTheFlashCamera() throws Exception {
		final MainActivity activity = launched().activity;
		screen.touch(activity.torchTouchRect);
		final ShadowCameraManager cameras = shadowOf(activity.torch.cameraManager);
		// Camera "1" has no flash, so torch changes on it must not move the activity's light
		// state.
		cameras.addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
		activity.torch.cameraManager.setTorchMode("1", false);
		assertTrue(activity.lightOn);
		activity.torch.cameraManager.setTorchMode(TorchScreen.CAMERA, false);
		assertFalse(activity.lightOn);
	}

	@Test
	public void modeRowChoosesTheMode() throws Exception {
		final MainActivity activity = launched().activity;
		screen.touch(activity.modeTouchRect);
		final AlertDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		assertArrayEquals(activity.modeNames, shadowOf(dialog).getItems());
		final int before = screen.frames;
		// Item 1 is SOS, which the frame text, the stored torchMode and the restart below all
		// confirm.
		shadowOf(dialog).clickOnItem(1);
		assertTrue(screen.awaitFrame(before).contains("text SOS"));
		assertEquals(1, prefs().getInt("flashlightLED.torchMode", 0));
		assertTrue(activity.torchRunning && activity.torch.running);
		assertEquals("Starting light " + Arrays.toString(TorchController.BLINK_PATTERN) + " sleep=400 interval=2800", lastLightLog());
		screen.close();
		// A new screen reads the saved mode, so SOS survives a restart.
		screen = new TorchScreen();
		assertEquals(1, screen.activity.torchMode);
		assertTrue(screen.awaitFrame(0).contains("text SOS"));
	}

	@Test
	public void modeChoiceRestartsTheLightAtItsPeriod() throws Exception {
		final MainActivity activity = launched().activity;
		final OptionClickListener modes = new OptionClickListener(activity, 1);
		modes.onClick(null, 1);
		for (int mode = 2; mode <= 6; mode++) {
			final Thread old = activity.torch.blinkThread;
			modes.onClick(null, mode);
			// Modes 2 to 6 blink at an even period: mode 2 gives 500 ms and mode 6 gives 100 ms.
			final int period = 700 - 100 * mode;
			assertEquals("Starting light [" + period + "] sleep=" + period + " interval=" + period, lastLightLog());
			// Each new mode must stop the previous blink thread within two seconds.
			old.join(2000);
			assertFalse(old.isAlive());
		}
		// Mode 0 is steady light, which runs with no blink thread and leaves the torch on.
		modes.onClick(null, 0);
		assertNull(activity.torch.blinkThread);
		assertTrue(shadowOf(activity.torch.cameraManager).getTorchMode(TorchScreen.CAMERA));
	}

	@Test
	public void screenRowLightsTheScreen() throws Exception {
		final MainActivity activity = launched().activity;
		final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// A brightness other than full is set first so the test can see it restored later.
		params.screenBrightness = 0.3f;
		activity.getWindow().setAttributes(params);
		// A colour of -1 is opaque white, so the whole surface is filled white.
		assertTrue(screen.tap(activity.screenTouchRect).contains("draw color -1"));
		assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals(activity.getString(R.string.screen_light_tunr_off), ShadowToast.getTextOfLatestToast());
		// Any tap while the screen light shows ends it, and the flashlight face comes back with
		// the old brightness.
		final String back = screen.tap(activity.infoRect);
		assertTrue(back.contains("drawable/flash_off"));
		assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0f);
	}

	@Test
	public void batteryBroadcastFillsTheStatusRow() {
		final MainActivity activity = launched().activity;
		final int before = screen.frames;
		// Level 45 out of scale 50 shows as 90%, and a temperature of 285 in tenths of a degree
		// shows as 28°C.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_TEMPERATURE, 285));
		shadowOf(Looper.getMainLooper()).idle();
		final String frame = screen.awaitFrame(before);
		assertTrue(frame.contains("text 90%"));
		assertTrue(frame.contains("text 28°C"));
	}

	@Test
	public void temperatureSensorOutranksTheBattery() {
		TorchScreen.flash(true);
		final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
		final SensorManager sensors = TorchScreen.context().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(sensor);
		screen = new TorchScreen();
		final MainActivity activity = screen.activity;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 21.5f }).build());
		// The battery's 285 must not replace the sensor reading. With no level or scale extras,
		// the level text is 50%, the same as the launch frame.
		assertEquals("50%", activity.batteryLevelText(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 285)));
		assertEquals("21.5°C", activity.temperatureText);
	}

	@Test
	public void infoIconShowsTheInfoDialog() {
		final MainActivity activity = launched().activity;
		screen.touch(activity.infoRect);
		assertTrue(latestDialog().isShowing());
		assertEquals(activity.getString(R.string.info), shadowOf(latestDialog()).getMessage());
	}

	@Test
	public void moreAppsOpensThePublisherPage() {
		final MainActivity activity = launched().activity;
		screen.touch(activity.moreAppsRect);
		final AlertDialog dialog = latestDialog();
		assertEquals(activity.getString(R.string.more_apps_msg), shadowOf(dialog).getMessage());
		clickOk(dialog);
		assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example Apps"), nextStarted().getData());
	}

	@Test
	public void storeLinksPreferThePlayStoreAndFailQuietly() {
		final MainActivity activity = launched().activity;
		// With activity checking on, starting an intent that nothing handles throws. A null result
		// proves both listeners caught that failure.
		shadowOf(TorchScreen.context()).checkActivities(true);
		new OptionClickListener(activity, 0).onClick(null, 0);
		new MoreAppsClickListener(activity).onClick(null, 0);
		assertNull(nextStarted());
		// Checking is turned off again so later starts are recorded for inspection.
		shadowOf(TorchScreen.context()).checkActivities(false);
		final String details = "market://details?id=" + activity.getPackageName();
		for (final String market : new String[] { "market://search?q=pub:Example Apps", details }) {
			final ResolveInfo store = new ResolveInfo();
			store.activityInfo = new ActivityInfo();
			store.activityInfo.name = "Store";
			store.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
			store.activityInfo.applicationInfo.packageName = "com.android.vending";
			// Registers a Play Store activity for both the publisher search and this app's details
			// URI.
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), store);
		}
		new MoreAppsClickListener(activity).onClick(null, 0);
		assertEquals(new ComponentName("com.android.vending", "Store"), nextStarted().getComponent());
		new OptionClickListener(activity, 0).onClick(null, 0);
		final Intent rate = nextStarted();
		assertEquals(new ComponentName("com.android.vending", "Store"), rate.getComponent());
		assertEquals(Uri.parse(details), rate.getData());
	}

	@Test
	public void turningTheTorchOffAsksForARating() {
		final MainActivity activity = launched().activity;
		// A first run 101 seconds ago is old enough for turning the torch off to show the rating
		// prompt.
		prefs().edit().putLong("flashlightLED.firstTimeAppRun", System.currentTimeMillis() - 101000).commit();
		screen.touch(activity.torchTouchRect);
		screen.touch(activity.torchTouchRect);
		final AlertDialog rate = latestDialog();
		assertTrue(rate.isShowing());
		assertEquals(activity.getString(R.string.rate_msg), shadowOf(rate).getMessage());
		assertTrue(prefs().getLong("flashlightLED.lastTimeRate", 0) > 0);
		clickOk(rate);
		assertTrue(prefs().getBoolean("flashlightLED.rated", false));
		// No store resolves here, so accepting opens the web details page.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()), nextStarted().getData());
	}

	@Test
	public void ratingPromptWaitsAndStopsOnceRated() {
		final MainActivity activity = launched().activity;
		final long now = System.currentTimeMillis();
		// A first run 99 s ago is too recent to prompt. A last prompt 3599 s ago, just under an
		// hour, also blocks one.
		final long[][] cases = { { now - 99000, 0 }, { now - 101000, now - 3599000 } };
		for (final long[] times : cases) {
			prefs().edit().putLong("flashlightLED.firstTimeAppRun", times[0]).putLong("flashlightLED.lastTimeRate", times[1]).commit();
			screen.touch(activity.torchTouchRect);
			screen.touch(activity.torchTouchRect);
			assertFalse(latestDialog().isShowing());
		}
		// Once rated is true, there is no prompt even with lastTimeRate cleared.
		prefs().edit().putLong("flashlightLED.lastTimeRate", 0).putBoolean("flashlightLED.rated", true).commit();
		screen.touch(activity.torchTouchRect);
		screen.touch(activity.torchTouchRect);
		assertFalse(latestDialog().isShowing());
	}
}
