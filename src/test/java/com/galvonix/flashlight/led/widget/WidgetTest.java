/*
 * Robolectric tests for the two home-screen widgets and the white screen they can open. Widgets
 * are created through the shadow AppWidgetManager and tapped through their inflated views. The
 * tests then read the widget icon's resource id and the shadow camera's torch mode. The provider's
 * static camera id, torch flag and callback are cleared before each test, so one test's
 * registration cannot leak into the next.
 */
package com.galvonix.flashlight.led.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/**
	 * Each test gets its own shadow, so widget ids and views are not shared.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(TorchScreen.context()));

	@Before
	public void reset() {
		// These static fields would otherwise keep the camera and callback from an earlier test.
		MyWidgetProvider.cameraId = null;
		MyWidgetProvider.torchOn = false;
		MyWidgetProvider.torchCallback = null;
	}

	private static void tap(final View widget, final int id) {
		widget.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int icon(final int widgetId) {
		final ImageView image = widgets.getViewFor(widgetId).findViewById(R.id.widget_image);
		// The icon is checked through the drawable resource it was created from.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void torchWidgetTogglesTheFlash() {
		final ShadowCameraManager cameras = TorchScreen.flash(true);
		final int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget);
		assertEquals(R.drawable.ico_widget_off, icon(id));
		tap(widgets.getViewFor(id), R.id.widget_layout);
		assertTrue(cameras.getTorchMode(TorchScreen.CAMERA));
		assertEquals(R.drawable.ico_widget_on, icon(id));
		tap(widgets.getViewFor(id), R.id.widget_layout);
		assertFalse(cameras.getTorchMode(TorchScreen.CAMERA));
		assertEquals(R.drawable.ico_widget_off, icon(id));
	}

	@Test
	public void torchWidgetFollowsOnlyTheFlashCameraUntilRemoved() throws Exception {
		final ShadowCameraManager cameras = TorchScreen.flash(true);
		// A second camera with no flash, whose torch changes the widget must ignore.
		cameras.addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
		final int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget);
		final CameraManager manager = TorchScreen.context().getSystemService(CameraManager.class);
		manager.setTorchMode("1", true);
		assertEquals(R.drawable.ico_widget_off, icon(id));
		manager.setTorchMode(TorchScreen.CAMERA, true);
		assertEquals(R.drawable.ico_widget_on, icon(id));
		// After the disabled broadcast the callback is gone, so turning the flash off leaves the
		// icon showing on.
		widgets.getAppWidgetProviderFor(id).onReceive(TorchScreen.context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		manager.setTorchMode(TorchScreen.CAMERA, false);
		assertEquals(R.drawable.ico_widget_on, icon(id));
	}

	@Test
	public void torchWidgetWithoutFlashOpensTheWhiteScreen() {
		// Without a flash, tapping the torch widget falls back to the white screen.
		TorchScreen.flash(false);
		final int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget);
		tap(widgets.getViewFor(id), R.id.widget_layout);
		assertEquals(WhiteScreen.class.getName(), shadowOf(TorchScreen.context()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void screenWidgetOpensTheWhiteScreen() {
		final int id = widgets.createWidget(MyWidgetProviderScreen.class, R.layout.widget_screen);
		tap(widgets.getViewFor(id), R.id.widget_image_screen);
		final Intent started = shadowOf(TorchScreen.context()).getNextStartedActivity();
		assertEquals(WhiteScreen.class.getName(), started.getComponent().getClassName());
		// NO_HISTORY keeps the white screen out of the back stack once the user leaves it.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, started.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
	}

	@Test
	public void whiteScreenLightsUntilTappedOrBack() {
		final ActivityController<WhiteScreen> controller = Robolectric.buildActivity(WhiteScreen.class).create();
		final WhiteScreen white = controller.get();
		final WindowManager.LayoutParams params = white.getWindow().getAttributes();
		// A dimmer brightness is set before resume so the test can check it comes back on pause.
		params.screenBrightness = 0.4f;
		white.getWindow().setAttributes(params);
		controller.start().resume();
		assertEquals(1.0f, white.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals(white.getString(R.string.screen_light_tunr_off), ShadowToast.getTextOfLatestToast());
		white.findViewById(R.id.ll_white_screen).performClick();
		assertTrue(white.isFinishing());
		controller.pause();
		assertEquals(0.4f, white.getWindow().getAttributes().screenBrightness, 0f);
		// A second instance checks that pressing back also finishes the activity.
		final WhiteScreen back = Robolectric.setupActivity(WhiteScreen.class);
		back.onBackPressed();
		assertTrue(back.isFinishing());
	}
}
