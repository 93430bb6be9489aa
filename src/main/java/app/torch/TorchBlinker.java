/*
 * Runnable that plays a blink pattern on the controller's torch while the controller's running
 * flag stays set. Each pass walks the pattern, waits repeatDelay ms and starts over. running is
 * checked before each entry, so clearing it ends the run after the current entry and the repeat
 * delay.
 */
package app.torch;

public final class TorchBlinker implements Runnable {

    public final TorchController controller;
    public final int[] pattern;
    public final int interval;
    public final int repeatDelay;

    public TorchBlinker(final TorchController controller, final int[] pattern, final int interval, final int repeatDelay) {
        this.controller = controller;
        this.pattern = pattern;
        this.interval = interval;
        this.repeatDelay = repeatDelay;
    }

    @Override
    public final void run() {
        try {
            while (controller.running) {
                for (int i : pattern) {
                    if (!controller.running) {
                        break;
                    }
                    // positive entries light the torch for that long, negative ones are pauses
                    if (i > 0) {
                        controller.setTorch(true);
                        Thread.sleep(i);
                        controller.setTorch(false);
                        // interval is the dark gap after each lit entry: entry 400 with interval
                        // 200 gives 400 ms on, then 200 ms off.
                        Thread.sleep(interval);
                    }
                    else {
                        Thread.sleep(-i);
                    }
                }
                Thread.sleep(repeatDelay);
            }
            // Turns the torch off on a normal exit; an interrupt during a sleep ends the run
            // through the catch instead.
            controller.setTorch(false);
        }
        catch (Exception ex) {
        }
    }
}
