/*
 * Drives the camera torch through CameraManager for one camera id and reports each successful
 * change to the activity. Blinking runs on its own thread with a TorchBlinker that calls back into
 * setTorch. The volatile running flag is how that thread learns to stop.
 */
package app.torch;

import android.hardware.camera2.CameraManager;
import android.util.Log;

import com.galvonix.flashlight.led.widget.MainActivity;

import java.util.Arrays;

public final class TorchController {

	/**
	 * Positive entries are on-times and negative entries are pauses, in milliseconds, as read by
	 * TorchBlinker.
	 */
	public static final int[] BLINK_PATTERN = {
		400, 400, 400, -400, 1200, 1200, 1200, -400, 400, 400, 400
	};

	public MainActivity activity;
	public String cameraId;
	public CameraManager cameraManager;
	public boolean hasFlash;
	public volatile boolean running;
	public Thread blinkThread;

    public TorchStateListener torchCallback;

	/**
	 * The activity is told the new state after the torch call. A failing setTorchMode is
	 * swallowed, and the activity keeps the state it had.
	 */
	public final void setTorch(final boolean state) {
		try {
			Log.i("Light", "setTorchMode " + state);
			cameraManager.setTorchMode(cameraId, state);
		}
		catch (Exception ex) {
			return;
		}
		activity.onLightChanged(state);
	}

	/**
	 * An earlier blinker is stopped by clearing running and interrupting its thread before the new
	 * one starts, so blinkThread always refers to the latest thread.
	 */
	public final void startBlinking(final int[] pattern, final int interval, final int repeatDelay) {
		if (running) {
			running = false;
			if (blinkThread != null) {
				blinkThread.interrupt();
				blinkThread = null;
			}
		}
		running = true;
		Log.i("Light", "Starting light " + Arrays.toString(pattern) + " sleep=" + interval + " interval=" + repeatDelay);
		blinkThread = new Thread(new TorchBlinker(this, pattern, interval, repeatDelay));
		blinkThread.start();
	}

}
