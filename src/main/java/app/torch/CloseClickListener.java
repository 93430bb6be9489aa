/*
 * Click handler that ends the given WhiteScreen by calling its finish method each time the view it
 * is attached to is clicked.
 */
package app.torch;

import android.view.View;

import com.galvonix.flashlight.led.widget.WhiteScreen;

public final class CloseClickListener implements View.OnClickListener {

	public final WhiteScreen screen;

	public CloseClickListener(WhiteScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(final View view) {
		this.screen.finish();
	}
}
