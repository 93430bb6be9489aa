/*
 * Stands in for the device and launcher in the activity tests. flash() sets up the camera feature
 * and camera "0", then clears the Prefs instance, and it must run before a TorchScreen is built.
 * The constructor launches the activity from the launcher intent. It hands the activity a proxy
 * SurfaceHolder whose canvases draw into bitmaps, so each posted frame can be read back as a text
 * description. The frame counter, the last canvas and a pair of latches are shared with the
 * activity's render thread. That lets tests wait for a frame, or hold one before it is posted.
 */
package com.galvonix.flashlight.led.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.torch.Prefs;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The host's part for tests: a flash camera, the launcher's start and a surface over a bitmap. */
final class TorchScreen {

	/**
	 * The id of the only camera with a flash, which the tests check for torch mode.
	 */
	static final String CAMERA = "0";

	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	/**
	 * Written on the render thread and read by the test thread, hence volatile.
	 */
	volatile Canvas lastFrame;
	volatile int frames;
	/**
	 * Set only by holdNextPost. When release is set, the next post stops until the test counts it
	 * down.
	 */
	private volatile CountDownLatch posting, release;

	static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	static ShadowCameraManager flash(final boolean present) {
		// Clears the static Prefs instance so each test starts from the preferences Robolectric
		// resets.
		Prefs.instance = null;
		shadowOf(context().getPackageManager()).setSystemFeature("android.hardware.camera.flash", present);
		final CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, present);
		final ShadowCameraManager cameras = shadowOf(context().getSystemService(CameraManager.class));
		cameras.addCamera(CAMERA, characteristics);
		return cameras;
	}

	/** Starts the activity that the launcher intent names, and gives it a drawn surface. */
	TorchScreen() {
		// Launching from the package's launch intent also checks that the launcher entry names
		// MainActivity.
		final Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activity = controller.get();
		// Only lockCanvas and unlockCanvasAndPost act. Any other boolean method returns false and
		// the rest return null.
		final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) {
						// Every frame gets a new 1080×1920 bitmap, so a description never mixes
						// two frames.
						return lastFrame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
					}
					if (method.getName().equals("unlockCanvasAndPost")) {
						final CountDownLatch held = release;
						if (held != null) {
							// Cleared before waiting, so only one post is held per holdNextPost
							// call.
							release = null;
							posting.countDown();
							held.await();
						}
						frames++;
					}
					return method.getReturnType() == boolean.class ? false : null;
				});
		activity.surfaceHolder = holder;
		activity.surfaceCreated(holder);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		awaitFrame(0);
	}

	/** Waits until a frame after the given count is posted and the render thread waits again. */
	String awaitFrame(final int after) {
		// Both conditions are needed, because the frame count moves before the render thread
		// finishes and goes back to waiting. That gives 2000 tries of 5 ms each, about ten
		// seconds.
		for (int wait = 0; frames <= after || activity.renderThread.getState() != Thread.State.WAITING; wait++) {
			if (wait > 2000) {
				throw new AssertionError("no frame drawn");
			}
			LockSupport.parkNanos(5000000);
		}
		final ShadowLegacyCanvas canvas = (ShadowLegacyCanvas) shadowOf(lastFrame);
		// The shadow canvas records bitmaps and colours in its description, while text comes only
		// from its text history.
		final StringBuilder drawn = new StringBuilder(canvas.getDescription());
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			drawn.append("\ntext ").append(canvas.getDrawnTextEvent(i).text);
		}
		return drawn.toString();
	}

	/** Has a frame drawn and holds it before it is posted; counting the returned latch down posts it. */
	CountDownLatch holdNextPost() throws InterruptedException {
		final CountDownLatch held = new CountDownLatch(1);
		posting = new CountDownLatch(1);
		release = held;
		activity.renderThread.signal();
		// Blocks until the render thread has drawn and reached the post, so the test knows a frame
		// is in flight.
		posting.await();
		return held;
	}

	/** Releases a touch in the middle of the area. */
	void touch(final Rect area) {
		// Only an ACTION_UP is sent, which is enough for the activity's touch handling to react.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, area.exactCenterX(), area.exactCenterY(), 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the area and returns the frame drawn after it. */
	String tap(final Rect area) {
		final int before = frames;
		touch(area);
		return awaitFrame(before);
	}

	/** Ends the render thread and any blinking thread. */
	void close() throws InterruptedException {
		final Thread render = activity.renderThread;
		final Thread blink = activity.torch.blinkThread;
		// The threads are read first because turnOff may clear the blink-thread field.
		activity.surfaceDestroyed(activity.surfaceHolder);
		activity.turnOff();
		render.join();
		if (blink != null) {
			blink.join();
		}
	}
}
