/*
 * Background drawing loop for the main screen's surface. Each pass locks the canvas, recomputes
 * the layout rectangles when the surface size changes, decoding each bitmap the first time it is
 * needed, and hands the canvas to the activity's drawScreen before posting it. Afterwards it
 * sleeps on lock until signal is called. All layout results are written into fields of the
 * activity for drawScreen and other activity code to read. The loop ends when the activity's
 * running flag is false at the top of a pass.
 */
package app.torch;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvonix.flashlight.led.widget.MainActivity;
import com.galvonix.flashlight.led.widget.R;

public final class RenderThread extends Thread {

	public final MainActivity activity;
	/**
	 * Monitor shared with signal; signalled is only read and written while holding it.
	 */
	public final Object lock = new Object();
	public boolean signalled;

	public RenderThread(final MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * notify wakes only a thread already waiting, so a signal sent while a frame is being drawn is
	 * remembered in signalled and the next frame follows without waiting.
	 */
	public final void signal() {
		synchronized(lock) {
			signalled = true;
			lock.notify();
		}
	}

	@Override
	public final void run() {
		for (;;) {
			// running is checked only here, so after it is cleared the thread still waits at the
			// end of the current pass and needs one more signal before it exits.
			if (!activity.running) {
				break;
			}
			// While the surface is not ready the loop goes straight back to the top without
			// waiting, re-checking both flags.
			if (!activity.surfaceReady) {
				continue;
			}
			Canvas canvas = null;
			try {
				// lockCanvas can return null; then nothing is drawn or posted and the thread goes
				// on to wait for the next signal.
				canvas = activity.surfaceHolder.lockCanvas(null);
				if (canvas != null) {
					int y;
					final int windowX = canvas.getWidth();
					final int windowY = canvas.getHeight();
					// recompute the layout only when the surface size changed
					if (this.activity.onBackground == null || this.activity.layoutHeight != windowY || this.activity.layoutWidth != windowX) {
						this.activity.layoutWidth = windowX;
						this.activity.layoutHeight = windowY;
						final Resources activityResources = this.activity.getResources();
						// Each bitmap is decoded once and kept in the activity, so a later size
						// change only recomputes rectangles.
						if (this.activity.onBackground == null) {
							activity.onBackground = BitmapFactory.decodeResource(activityResources, R.drawable.flash_on);
						}
						// y is reused: here it is the background height, later the icon height and
						// then the battery strip height.
						y = MainActivity.scaledHeight(this.activity, windowX, activity.onBackground);
						this.activity.onBackgroundRect = new Rect(0, 0, windowX, y);
						// The top panel overlaps the background by about 6.1% of its height. For
						// example, y = 1000 gives overlapY = 61.
						final int overlapY = (int) (0.06118546f * y);
						if (activity.topBackground == null) {
							activity.topBackground = BitmapFactory.decodeResource(activityResources, R.drawable.flash_off);
						}
						final float ratio = this.activity.topBackground.getWidth() / (float) this.activity.topBackground.getHeight();
						// The panel runs from the overlap line to the bottom and keeps its bitmap
						// ratio, centred horizontally. With windowY 1920, y 1000 and overlapY 61,
						// targetY is 981.
						final int targetY = windowY - y + overlapY;
						// Width follows from the bitmap ratio: ratio 0.5 and targetY 981 give
						// targetX 490, and on a 1080-wide window halfX is 295.
						final int targetX = (int) (targetY * ratio);
						final int halfX = (windowX - targetX) / 2;
						this.activity.topRect = new Rect(halfX, y - overlapY, halfX + targetX, windowY);
						if (this.activity.onIcon == null) {
							this.activity.onIcon = BitmapFactory.decodeResource(activityResources, R.drawable.flash_top_on);
						}
						y = MainActivity.scaledHeight(this.activity, targetX, this.activity.onIcon);
						// The icon shares the panel's left, top and right edges; its height comes
						// from scaledHeight at the panel width.
						this.activity.onIconRect = new Rect(this.activity.topRect.left, this.activity.topRect.top, this.activity.topRect.right, y + this.activity.topRect.top);
						if (this.activity.offButton == null) {
							this.activity.offButton = BitmapFactory.decodeResource(activityResources, R.drawable.button_off);
						}
						// Button height is a fixed share of the panel height: targetY 981 gives
						// 218, and the button top sits 392 below the panel top.
						final int buttonSize = (int) (0.2225f * targetY);
						final float buttonRatio = this.activity.offButton.getWidth() / (float) this.activity.offButton.getHeight();
						final int buttonSizeX = (int) (buttonSize * buttonRatio);
						final int buttonPosX = (windowX - buttonSizeX) / 2;
						final int buttonPosY = this.activity.topRect.top + (int) (0.40f * targetY);
						this.activity.bottomRect = new Rect(buttonPosX, buttonPosY, buttonPosX + buttonSizeX, buttonPosY + buttonSize);
						if (this.activity.onGlow == null) {
							this.activity.onGlow = BitmapFactory.decodeResource(activityResources, R.drawable.button_on);
						}
						if (this.activity.buttonFrame == null) {
							this.activity.buttonFrame = BitmapFactory.decodeResource(activityResources, R.drawable.switch_bck);
						}
						// The three rows below the button share switchX as width and switchY as
						// height and are centred; their tops lie 67%, 75.5% and 84% of targetY
						// below the panel top. targetX 490 gives switchX 241.
						final int switchX = (int) (0.49261084f * targetX);
						final int switchY = MainActivity.scaledHeight(this.activity, switchX, this.activity.buttonFrame);
						final int buttonTop = this.activity.topRect.top;
						final int buttonLeft = (windowX - switchX) / 2;
						final int switchYSpace = (int) (0.67f * targetY);
						final int buttonRight = buttonLeft + switchX;
						final int buttonBottom = switchYSpace + switchY + buttonTop;
						final int statusLeft = buttonLeft;
						final int statusTop = buttonTop + (int) (0.755f * targetY);
						final int statusRight = buttonLeft + switchX;
						final int statusBottom = statusTop + switchY;
						final int spareLeft = buttonLeft;
						final int spareTop = buttonTop + (int) (0.84f * targetY);
						this.activity.modeRowRect = new Rect(buttonLeft, buttonTop + switchYSpace, buttonRight, buttonBottom);
						this.activity.screenRowRect = new Rect(statusLeft, statusTop, statusRight, statusBottom);
						this.activity.spareRect = new Rect(spareLeft , spareTop, buttonLeft + switchX, spareTop + switchY);
						// The text fills the row height less a 21% margin taken twice: switchY 100
						// gives 100 - 21 * 2 = 58.
						final int textSize = switchY - (int) (0.21f * switchY) * 2;
						this.activity.textPaint.setTextSize(textSize);
						this.activity.centerPaint.setTextSize(textSize);
						// The blur radius is a sixth of the text size with a floor of 1, so very
						// small text still gets a positive radius; 58 gives 9.
						this.activity.centerPaint.setMaskFilter(new BlurMaskFilter(Math.max(textSize / 6, 1), BlurMaskFilter.Blur.OUTER));
						if (this.activity.batteryIcon == null) {
							this.activity.batteryIcon = BitmapFactory.decodeResource(activityResources, R.drawable.lcd);
						}
						final int batteryLeft = buttonLeft;
						y = MainActivity.scaledHeight(this.activity, switchX, this.activity.batteryIcon);
						// The battery strip starts at the same 84% offset as spareRect, so the two
						// share a top edge.
						final int batteryTop = ((int) (0.84f * targetY)) + this.activity.topRect.top;
						this.activity.batteryRect = new Rect(batteryLeft, batteryTop, batteryLeft + switchX, batteryTop + y);
						// Text x positions are fixed fractions of the strip width: switchX 241
						// puts them 64 and 166 px from its left edge.
						this.activity.batteryTextX = this.activity.batteryRect.left + (int) (0.26780f * switchX);
						this.activity.temperatureTextX = this.activity.batteryRect.left + (int) (0.68940f * switchX);
						// Touch areas are larger than what is drawn: each widens its rectangle by
						// half its width on both sides, and vertically they meet at the midpoints
						// between neighbouring rectangles, so torchTouchRect, modeTouchRect,
						// screenTouchRect and touchArea share their boundaries.
						this.activity.torchTouchRect = new Rect(
								this.activity.bottomRect.left - this.activity.bottomRect.width() / 2,
								this.activity.bottomRect.top - this.activity.bottomRect.width() / 2,
								this.activity.bottomRect.right + this.activity.bottomRect.width() / 2,
								this.activity.bottomRect.bottom + (this.activity.modeRowRect.top - this.activity.bottomRect.bottom) / 2);
						this.activity.modeTouchRect = new Rect(
								this.activity.modeRowRect.left - this.activity.modeRowRect.width() / 2,
								this.activity.bottomRect.bottom + (this.activity.modeRowRect.top - this.activity.bottomRect.bottom) / 2,
								this.activity.modeRowRect.right + this.activity.modeRowRect.width() / 2,
								this.activity.modeRowRect.bottom + (this.activity.screenRowRect.top - this.activity.modeRowRect.bottom) / 2);
						this.activity.screenTouchRect = new Rect(
								this.activity.screenRowRect.left - this.activity.screenRowRect.width() / 2,
								this.activity.modeRowRect.bottom + (this.activity.screenRowRect.top - this.activity.modeRowRect.bottom) / 2,
								this.activity.screenRowRect.right + this.activity.screenRowRect.width() / 2,
								this.activity.screenRowRect.bottom + (this.activity.spareRect.top - this.activity.screenRowRect.bottom) / 2);
						this.activity.touchArea = new Rect(
								this.activity.spareRect.left - this.activity.spareRect.width() / 2,
								this.activity.screenRowRect.bottom + (this.activity.spareRect.top - this.activity.screenRowRect.bottom) / 2,
								this.activity.spareRect.right + this.activity.spareRect.width() / 2,
								this.activity.spareRect.bottom + this.activity.spareRect.height() / 2);
						if (this.activity.infoIcon == null) {
							this.activity.infoIcon = BitmapFactory.decodeResource(activityResources, R.drawable.ic_info);
						}
						if (this.activity.moreAppsIcon == null) {
							this.activity.moreAppsIcon = BitmapFactory.decodeResource(activityResources, R.drawable.ic_moreapps);
						}
						// Both icons are squares of 10% of the window width, inset half a size
						// from the bottom corners; a 1080x1920 window gives 108 px squares with
						// infoRect from 918,1758 to 1026,1866 and moreAppsRect from 54 to 162
						// across.
						final int infoSize = (int) (0.1f * windowX);
						final int infoPosX = windowX - infoSize / 2 - infoSize;
						final int infoPosY = windowY - infoSize / 2 - infoSize;
						this.activity.infoRect = new Rect(
                                infoPosX, infoPosY,
								windowX - infoSize / 2, windowY - infoSize / 2);
						this.activity.moreAppsRect = new Rect(infoSize / 2, infoPosY, infoSize / 2 + infoSize, windowY - infoSize / 2);
					}
					// Drawing runs inside the try, so the finally block still posts the canvas if
					// drawScreen throws.
					this.activity.drawScreen(canvas);
				}
			}
			finally {
				if (canvas != null) {
					try {
						// An IllegalArgumentException from posting is ignored, so the loop carries
						// on.
						activity.surfaceHolder.unlockCanvasAndPost(canvas);
					}
					catch (IllegalArgumentException ex) {
					}
				}
			}
			synchronized(lock) {
				try {
					// The wait is skipped when a signal arrived during the frame; clearing
					// signalled afterwards folds several signals into one redraw.
					if (!signalled) {
						lock.wait();
					}
				}
				catch(InterruptedException ex) {
				}
				signalled = false;
			}
		}
	}
}
