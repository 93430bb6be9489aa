/*
 * Runnable that creates a RenderThread, stores it in the activity, sets running and starts the
 * thread.
 */
package app.torch;

import com.galvonix.flashlight.led.widget.MainActivity;

public final class WorkerStarter implements Runnable {

	public final MainActivity activity;

	public WorkerStarter(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		final RenderThread thread = activity.renderThread = new RenderThread(activity);
		// running is set before start so the new thread's first check does not end it at once.
		activity.running = true;
		thread.start();
	}
}
