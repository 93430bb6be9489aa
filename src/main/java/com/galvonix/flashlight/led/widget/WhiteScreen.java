/*
 * Shows the white screen that both widgets open; it closes on back or on a tap handled by
 * CloseClickListener.
 */
package com.galvonix.flashlight.led.widget;

import app.torch.CloseClickListener;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * White screen at full brightness, kept on by FLAG_KEEP_SCREEN_ON.
 */
public class WhiteScreen
  extends Activity
{
  /**
   * Window brightness from before the full-brightness override. It is saved in onResume and put
   * back in onPause.
   */
  public float savedBrightness;
  
  @Override
  public final void onBackPressed() {
    finish();
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setNavigationBarColor(Color.WHITE);
    setContentView(R.layout.white_screen);
    findViewById(R.id.ll_white_screen).setOnClickListener(new CloseClickListener(this));
  }
  
  /**
   * Restoring here pairs with the override in onResume, so leaving the activity by any route hands
   * back the earlier brightness.
   */
  @Override
  public final void onPause() {
    super.onPause();
    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    layoutParams.screenBrightness = this.savedBrightness;
    getWindow().setAttributes(layoutParams);
  }
  
  /**
   * The toast is shown on every resume, not only on creation, and the brightness is saved before
   * it is forced to full.
   */
  @Override
  public final void onResume() {
    super.onResume();
    Toast.makeText(this, R.string.screen_light_tunr_off, Toast.LENGTH_LONG).show();
    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    this.savedBrightness = layoutParams.screenBrightness;
    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
    getWindow().setAttributes(layoutParams);
  }
}
