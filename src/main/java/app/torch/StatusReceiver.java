/*
 * Broadcast receiver that turns each received intent into the activity's battery text through
 * batteryLevelText, then wakes the render thread, if there is one, so the new value gets drawn.
 */
package app.torch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvonix.flashlight.led.widget.MainActivity;

public final class StatusReceiver extends BroadcastReceiver {

	public final MainActivity activity;

	public StatusReceiver(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		activity.batteryLevel = activity.batteryLevelText(intent);
		final RenderThread thread = activity.renderThread;
		if (thread != null) {
			thread.signal();
		}
	}
}
