/*
 * Runs the main flashlight screen: a SurfaceView drawn by drawScreen, and touch handling that
 * toggles the camera torch through a TorchController, opens the mode picker, or switches to a
 * full-brightness white screen. Fields such as torchRunning, lightOn, torchMode, screenLightOn,
 * batteryLevel and temperatureText hold the state that drawScreen reads. turnOn, turnOff,
 * onLightChanged, onSensorChanged and the touch handler call renderThread.signal() after changing
 * that state, when a render thread exists. Battery broadcasts and the ambient temperature sensor
 * are attached in onResume and detached in onPause, and the torch callback in onStart and onStop.
 * onCreate must run first, since it builds the controller, paints, mode names and dialog that the
 * other methods use.
 */
package com.galvonix.flashlight.led.widget;

import app.torch.TorchStateListener;
import app.torch.TorchController;
import app.torch.WorkerStarter;
import app.torch.MoreAppsClickListener;
import app.torch.OptionClickListener;
import app.torch.StatusReceiver;
import app.torch.RenderThread;
import app.torch.Prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class MainActivity
  extends Activity
  implements SurfaceHolder.Callback, SensorEventListener
{
  public static final int BASE_MODE = 0;
  /**
   * Registered for battery broadcasts in onResume and unregistered in onPause.
   */
  public final StatusReceiver batteryReceiver = new StatusReceiver(this);
  public int batteryTextX;
  public Rect bottomRect;
  public Bitmap buttonFrame;
  public final Rect textBounds = new Rect();
  /**
   * Starts at the same "50%" that batteryLevelText falls back to when the level is unknown.
   */
  public String batteryLevel = "50%";
  public Bitmap batteryIcon;
  public Rect batteryRect;
  public TextPaint centerPaint;
  public int temperatureTextX;
  public AlertDialog modeDialog;
  public String[] modeNames;
  public Rect screenRowRect;
  public Rect modeTouchRect;
  /**
   * Index into modeNames, read from preferences in onCreate. In turnOn, 0 is steady light, 1 is a
   * fixed blink pattern, and 2 to 6 are even blinking whose period shrinks as the index grows.
   */
  public int torchMode;
  public String screenModeLabel;
  public Prefs prefsHolder;
  /**
   * True while the whole surface is painted white at full brightness. Touches then only switch it
   * back off.
   */
  public boolean screenLightOn = false;
  /**
   * Window brightness captured before screen light forces it to full, and put back when screen
   * light ends.
   */
  public float savedBrightness;
  public WindowManager.LayoutParams savedWindowParams;
  public Bitmap offButton;
  public Rect onBackgroundRect;
  public Bitmap onBackground;
  public Bitmap onGlow;
  public Bitmap topBackground;
  public Bitmap onIcon;
  public Rect onIconRect;
  public Rect screenTouchRect;
  /**
   * What the app last asked the torch to do, set by turnOn and turnOff. lightOn is the separate,
   * reported state.
   */
  public boolean torchRunning = false;
  public boolean surfaceReady = false;
  public Rect spareRect;
  public SurfaceHolder surfaceHolder;
  public RenderThread renderThread;
  public SurfaceView surfaceView;
  public TextPaint textPaint;
  public Rect topRect;
  public Rect modeRowRect;
  public Rect torchTouchRect;
  /**
   * Last light state passed to onLightChanged. It picks the on or off artwork in drawScreen.
   */
  public boolean lightOn;
  public TorchController torch;
  public SensorManager sensorManager;
  public Sensor temperatureSensor;
  /**
   * Stays null until a reading arrives, and drawScreen leaves the temperature out until then.
   */
  public String temperatureText = null;
  /**
   * Set on every onResume, so that the next onLightChanged call brings torchRunning in line with
   * the reported light once.
   */
  public boolean stateChangePending;
  /**
   * Cleared in surfaceDestroyed before the render thread is interrupted.
   */
  public boolean running = true;
  public Bitmap infoIcon;
  public Rect infoRect;
  public Bitmap moreAppsIcon;
  public Rect moreAppsRect;
  public int layoutWidth;
  public int layoutHeight;
  public Rect touchArea;
  
  /**
   * Keeps the bitmap's aspect ratio at the given width: a 200x100 bitmap drawn 400 wide gets
   * height 200. The float cast keeps the ratio from being truncated to an integer.
   */
  public static int scaledHeight(MainActivity activity, int width, Bitmap bitmap) {
    return (int)((float)bitmap.getHeight() / bitmap.getWidth() * width);
  }
  
  /**
   * Paints one frame from the current fields. In screen-light mode only white is drawn. Otherwise
   * the black background gets the on or off artwork, the mode row, the screen-light row and the
   * status row. Text is centred vertically with baseline = rect.top + (rect.height - textHeight) /
   * 2 - bounds.top, where bounds.top is negative. For example, a row at top 100 and height 80,
   * with text bounds of top -30 and height 40, gives baseline 150.
   */
  public final void drawScreen(Canvas canvas) {
    if (!this.screenLightOn) {
      canvas.drawColor(Color.BLACK);
      if (this.lightOn) {
        canvas.drawBitmap(this.onBackground, null, this.onBackgroundRect, null);
        canvas.drawBitmap(this.topBackground, null, this.topRect, null);
        canvas.drawBitmap(this.onIcon, null, this.onIconRect, null);
        canvas.drawBitmap(this.onGlow, null, this.bottomRect, null);
      } else {
        canvas.drawBitmap(this.topBackground, null, this.topRect, null);
        canvas.drawBitmap(this.offButton, null, this.bottomRect, null);
      } 
      // Colour and alignment are set again on every frame, because the status row further down
      // switches textPaint to black and left-aligned.
      this.textPaint.setColor(-9111820);
      this.textPaint.setTextAlign(Paint.Align.CENTER);
      canvas.drawBitmap(this.buttonFrame, null, this.modeRowRect, null);
      // torchMode must be 0 to 6 here, since modeNames holds seven entries.
      this.textPaint.getTextBounds(this.modeNames[this.torchMode], 0, this.modeNames[this.torchMode].length(), this.textBounds);
      canvas.drawText(this.modeNames[this.torchMode], (canvas.getWidth() / 2.0F), -this.textBounds.top + this.modeRowRect.top + (this.modeRowRect.height() - this.textBounds.height()) / 2.0F, this.centerPaint);
      canvas.drawText(this.modeNames[this.torchMode], (canvas.getWidth() / 2.0F), -this.textBounds.top + this.modeRowRect.top + (this.modeRowRect.height() - this.textBounds.height()) / 2.0F, this.textPaint);
      canvas.drawBitmap(this.buttonFrame, null, this.screenRowRect, null);
      this.textPaint.getTextBounds(this.screenModeLabel, 0, this.screenModeLabel.length(), this.textBounds);
      canvas.drawText(this.screenModeLabel, (canvas.getWidth() / 2.0F), -this.textBounds.top + this.screenRowRect.top + (this.modeRowRect.height() - this.textBounds.height()) / 2.0F, this.centerPaint);
      canvas.drawText(this.screenModeLabel, (canvas.getWidth() / 2.0F), -this.textBounds.top + this.screenRowRect.top + (this.modeRowRect.height() - this.textBounds.height()) / 2.0F, this.textPaint);
      // The status row is left-aligned from batteryTextX and temperatureTextX.
      this.textPaint.setColor(Color.BLACK);
      this.textPaint.setTextAlign(Paint.Align.LEFT);
      canvas.drawBitmap(this.batteryIcon, null, this.batteryRect, null);
      this.textPaint.getTextBounds(this.batteryLevel, 0, this.batteryLevel.length(), this.textBounds);
      canvas.drawText(this.batteryLevel, this.batteryTextX, -this.textBounds.top + this.batteryRect.top + (this.batteryRect.height() - this.textBounds.height()) / 2.0F, this.textPaint);
      canvas.drawBitmap(this.infoIcon, null, this.infoRect, null);
      canvas.drawBitmap(this.moreAppsIcon, null, this.moreAppsRect, null);
      // Skipped until either the battery broadcast (when there is no sensor) or the sensor has
      // supplied a value.
      if (this.temperatureText != null) {
        this.textPaint.getTextBounds(this.temperatureText, 0, this.temperatureText.length(), this.textBounds);
        canvas.drawText(this.temperatureText, this.temperatureTextX, -this.textBounds.top + this.batteryRect.top + (this.batteryRect.height() - this.textBounds.height()) / 2.0F, this.textPaint);
      } 
    } else {
      canvas.drawColor(Color.WHITE);
    } 
  }
  
  /**
   * Marks the torch as running, starts the output for the current mode, then asks for a redraw.
   */
  public final void turnOn() {
    this.torchRunning = true;
    // A torchMode outside 0 to 6 matches no case, which leaves torchRunning true with nothing
    // started.
    switch (this.torchMode) {
		case 1:
        this.torch.startBlinking(TorchController.BLINK_PATTERN, 400, 2800);
        break;
		  case 0:
        this.torch.setTorch(true);
        break;
		  case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        // higher modes blink with a shorter period
        int period = 700 - this.torchMode * 100;
        // Mode 2 gives 500 ms and mode 6 gives 100 ms. The same value is passed as the single
        // pattern entry and as both timing arguments.
        this.torch.startBlinking((new int[] { period }), period, period);
        break; 
    } 
    if (this.renderThread != null)
      this.renderThread.signal(); 
  }
  
  /**
   * Stops any blinking first, by clearing the controller's running flag and interrupting and
   * dropping its blink thread, and only then switches the torch off. It also works when nothing
   * blinks, because a null blink thread is skipped.
   */
  public final void turnOff() {
    this.torchRunning = false;
    TorchController torchController = this.torch;
    torchController.running = false;
    Thread blinkThread = torchController.blinkThread;
    if (blinkThread != null) {
      blinkThread.interrupt();
      torchController.blinkThread = null;
    } 
    this.torch.setTorch(false);
    if (this.renderThread != null)
      this.renderThread.signal(); 
  }
  
  /**
   * Turns a battery broadcast into a truncated whole percent: level 57 of scale 100 gives "57%",
   * and level 3 of scale 4 gives "75%". A null intent, or a missing level or scale (read as -1),
   * falls back to "50%".
   */
  public final String batteryLevelText(Intent intent) {
    if (intent != null) {
      int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
      // without a temperature sensor the battery temperature (tenths of a degree) is shown
      if (this.temperatureSensor == null) {
        // Integer division drops the tenths, so 305 gives "30°C".
        this.temperatureText = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 30) / 10 + "°C";
      } 
      if (level != -1 && scale != -1)
        return (int)((float)level / scale * 100.0F)+"%"; 
    } 
    return "50%";
  }
  
  /**
   * Reconciles the app's torch state with a reported light state. Only the first call after each
   * onResume acts: light reported on while not running starts the current mode through turnOn, and
   * in steady mode 0, light reported off while running calls turnOff. Later calls only record
   * lightOn and redraw when it changed.
   */
  public final void onLightChanged(boolean on) {
    Log.i("Light", "in main light=" + on + " current=" + this.lightOn);
    if (this.stateChangePending) {
      this.stateChangePending = false;
      if (!this.torchRunning && on) {
        turnOn();
      } else if (this.torchMode == 0 && !on && this.torchRunning) {
        turnOff();
      } 
    } 
    if (this.lightOn != on) {
      this.lightOn = on;
      if (this.renderThread != null)
        this.renderThread.signal(); 
    } 
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window window = getWindow();
    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setNavigationBarColor to take effect.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setNavigationBarColor(Color.BLACK);
    setContentView(R.layout.mainview);
    // Prefs is a process-wide singleton, created on first use over a private preferences file.
    if (Prefs.instance == null) {
      Prefs prefs = new Prefs();
      prefs.preferences = getSharedPreferences("flashlightLED.sharedName", Context.MODE_PRIVATE);
      Prefs.instance = prefs;
    } 
    this.prefsHolder = Prefs.instance;
    // The saved mode defaults to 0, steady light, on first launch.
    this.torchMode = this.prefsHolder.preferences.getInt("flashlightLED.torchMode", 0);
    this.textPaint = new TextPaint();
    // centerPaint copies textPaint's settings at this point, before drawScreen starts changing
    // textPaint's colour and alignment.
    this.centerPaint = new TextPaint(this.textPaint);
    this.centerPaint.setColor(-9111820);
    this.centerPaint.setTextAlign(Paint.Align.CENTER);
    TorchController torchController = new TorchController();
    torchController.running = false;
    torchController.activity = this;
    // hasFlash and cameraId together decide whether onStart registers a torch callback.
    torchController.hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    CameraManager cameraManager = (CameraManager)getSystemService(Context.CAMERA_SERVICE);
    torchController.cameraManager = cameraManager;
    // first camera that has a flash unit
    String flashCameraId = null;
    if (cameraManager != null) {
      try {
        for (String id : cameraManager.getCameraIdList()) {
          Boolean flashAvailable = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
          if (flashAvailable != null && flashAvailable) {
            flashCameraId = id;
            break;
          } 
        } 
      } catch (CameraAccessException cameraAccessException) {}
    } 
    // Stays null if no camera reports a flash or the camera service threw. In that case onStart
    // registers no torch callback.
    torchController.cameraId = flashCameraId;
    this.torch = torchController;
    this.surfaceView = findViewById(R.id.surfaceView_lighter);
    this.surfaceView.setZOrderOnTop(true);
    this.surfaceHolder = this.surfaceView.getHolder();
    this.surfaceHolder.setFormat(PixelFormat.RGBA_8888);
    this.modeNames = new String[] { getResources().getString(R.string.mode1), getResources().getString(R.string.mode2), getResources().getString(R.string.mode3), getResources().getString(R.string.mode4), getResources().getString(R.string.mode5), getResources().getString(R.string.mode6), getResources().getString(R.string.mode7) };
    this.screenModeLabel = getResources().getString(R.string.SCREEN_MODE);
    getResources().getString(R.string.camera_on);
    getResources().getString(R.string.camera_off);
    // surfaceCreated and surfaceDestroyed start and stop the render thread, and set surfaceReady.
    this.surfaceHolder.addCallback(this);
    this.sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
    // getDefaultSensor returns null on devices without an ambient temperature sensor. That null
    // decides whether the temperature comes from the sensor or from battery broadcasts.
    this.temperatureSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Item taps go to OptionClickListener with code 1. The dialog is built once here and reused by
    // every mode-row tap.
    builder.setTitle(R.string.mode_title).setItems(this.modeNames, new OptionClickListener(this, 1));
    this.modeDialog = builder.create();
    // Registering a null receiver returns the current sticky battery intent without registering
    // anything, so the level is known before the first broadcast arrives.
    this.batteryLevel = batteryLevelText(registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
  }
  
  /**
   * Builds the dialogs requested by showDialog: 0 is the rating prompt, 1 the info message and 2
   * the more-apps offer. Any other id gets null. None of them can be cancelled with back, only
   * closed with a button.
   */
  @Override
  public final Dialog onCreateDialog(int id) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    switch (id) {
		case 0:
        builder.setTitle(R.string.app_name)
          .setIcon(R.mipmap.ic_launcher_round)
          .setCancelable(false)
          .setMessage(R.string.rate_msg)
          .setPositiveButton(R.string.ok, new OptionClickListener(this, 0))
          .setNegativeButton(R.string.no, null);
        return builder.create();
		  case 1:
        builder.setTitle(R.string.app_name)
          .setIcon(R.mipmap.ic_launcher_round)
          .setCancelable(false)
          .setMessage(R.string.info)
          .setPositiveButton(R.string.ok, null);
        return builder.create();
		  case 2:
        builder.setTitle(R.string.more_apps_title)
          .setIcon(R.mipmap.ic_launcher_round)
          .setCancelable(false)
          .setMessage(R.string.more_apps_msg)
          .setPositiveButton(R.string.more_apps_button_ok, new MoreAppsClickListener(this))
          .setNegativeButton(R.string.more_apps_button_cancel, null);
        return builder.create();
    } 
    return null;
  }
  
  @Override
  public final void onPause() {
    super.onPause();
    try {
      // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
      // and that exception is ignored.
      unregisterReceiver(this.batteryReceiver);
    } catch (IllegalArgumentException illegalArgumentException) {}
    // Unregisters only if onResume could have registered, because both depend on temperatureSensor
    // being non-null.
    if (this.temperatureSensor != null)
      this.sensorManager.unregisterListener(this); 
  }
  
  @Override
  public final void onResume() {
    super.onResume();
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    registerReceiver(this.batteryReceiver, intentFilter);
    if (this.temperatureSensor != null)
      this.sensorManager.registerListener(this, this.temperatureSensor, SensorManager.SENSOR_DELAY_NORMAL); 
    // On first launch the flag is cleared, the launch time is saved for the rating delay in
    // onTouchEvent, and the info dialog (id 1) is shown.
    if (this.prefsHolder.preferences.getBoolean("flashlightLED.firstTime", true)) {
      SharedPreferences.Editor editor = this.prefsHolder.preferences.edit();
      editor.putBoolean("flashlightLED.firstTime", false);
      editor.commit();
      long now = System.currentTimeMillis();
      SharedPreferences.Editor runEditor = this.prefsHolder.preferences.edit();
      runEditor.putLong("flashlightLED.firstTimeAppRun", now);
      runEditor.commit();
      showDialog(1);
    } 
    // Arms onLightChanged to resync the torch once after each return to the foreground.
    this.stateChangePending = true;
  }
  
  @Override
  public final void onSensorChanged(SensorEvent event) {
    // For this sensor type values[0] is degrees Celsius. It is printed as an unrounded float, for
    // example "21.5°C".
    this.temperatureText = event.values[0] + "°C";
    if (this.renderThread != null)
      this.renderThread.signal(); 
  }
  
  @Override
  public final void onStart() {
    super.onStart();
    TorchController torchController = this.torch;
    // The callback is registered only when the device has a flash and onCreate found a flash
    // camera. With a null handler, callbacks arrive on the calling thread's looper.
    if (torchController.hasFlash && torchController.cameraId != null) {
      CameraManager cameraManager = torchController.cameraManager;
      if (cameraManager != null) {
        torchController.torchCallback = new TorchStateListener(torchController, 0);
        cameraManager.registerTorchCallback(torchController.torchCallback, null);
      } 
    } 
  }
  
  @Override
  public final void onStop() {
    super.onStop();
    // Unregisters the callback set in onStart, if any. The field keeps the old listener until the
    // next onStart replaces it.
    TorchController torchController = this.torch;
    CameraManager cameraManager = torchController.cameraManager;
    if (cameraManager != null) {
      TorchStateListener torchCallback = torchController.torchCallback;
      if (torchCallback != null)
        cameraManager.unregisterTorchCallback(torchCallback); 
    } 
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    int x = (int)event.getX();
    int y = (int)event.getY();
    if (!this.surfaceReady || this.touchArea == null)
      return false; 
    if (!this.screenLightOn) {
      // Taps act on release only.
      if (event.getAction() == MotionEvent.ACTION_UP) {
        if (this.torchTouchRect.contains(x, y)) {
          if (this.torchRunning) {
            turnOff();
          } else {
            turnOn();
          } 
          // ask for a rating at most once an hour, after the app has been in use for a while
          if (!this.torchRunning) {
            // Reached only when this tap turned the torch off.
            long currentTime = System.currentTimeMillis();
            long lastRateTime = this.prefsHolder.preferences.getLong("flashlightLED.lastTimeRate", 0L);
            long firstRunTime = this.prefsHolder.preferences.getLong("flashlightLED.firstTimeAppRun", currentTime);
            // Times are in milliseconds: a prompt needs more than 100 s since first run, more than
            // 1 h since the last prompt, and no rating yet. If firstTimeAppRun was never saved, it
            // defaults to now, so the difference is 0 and no prompt appears.
            if (currentTime - firstRunTime > 100000L)
              if (currentTime - lastRateTime > 3600000L)
                if (!this.prefsHolder.preferences.getBoolean("flashlightLED.rated", false)) {
                  long now = System.currentTimeMillis();
                  SharedPreferences.Editor editor = this.prefsHolder.preferences.edit();
                  // The prompt time is saved before the dialog shows, so the next prompt waits at
                  // least an hour.
                  editor.putLong("flashlightLED.lastTimeRate", now);
                  editor.commit();
                  showDialog(0);
                }  
          } 
          return true;
        }  
        if (this.modeTouchRect.contains(x, y)) {
          this.modeDialog.show();
          return true;
        } 
        if (this.screenTouchRect.contains(x, y)) {
          this.screenLightOn = true;
          if (this.renderThread != null)
            this.renderThread.signal(); 
          Window window = getWindow();
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          window.setNavigationBarColor(Color.WHITE);
          Toast.makeText(this, R.string.screen_light_tunr_off, Toast.LENGTH_LONG).show();
          // The current brightness is saved before it is forced to full, so the next release can
          // restore it.
          this.savedWindowParams = getWindow().getAttributes();
          this.savedBrightness = this.savedWindowParams.screenBrightness;
          this.savedWindowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
          getWindow().setAttributes(this.savedWindowParams);
          return true;
        } 
        // These two taps fall through to return false even after a dialog is shown.
        if (this.infoRect.contains(x, y))
          showDialog(1); 
        if (this.moreAppsRect.contains(x, y))
          showDialog(2); 
      }
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      // A release anywhere ends screen-light mode.
      this.screenLightOn = false;
      if (this.renderThread != null)
        this.renderThread.signal(); 
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setNavigationBarColor(Color.BLACK);
      this.savedWindowParams = getWindow().getAttributes();
      // savedBrightness still holds the value from the tap that started screen light.
      this.savedWindowParams.screenBrightness = this.savedBrightness;
      getWindow().setAttributes(this.savedWindowParams);
    } 
    return false;
  }
  
  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }
  
  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    // When no render thread exists, a WorkerStarter is posted on the current thread's looper after
    // 50 ms. surfaceReady is set at once, so touches are then held back only by touchArea.
    if (this.renderThread == null) {
      Handler handler = new Handler();
      handler.postDelayed(new WorkerStarter(this), 50L);
    } 
    this.surfaceReady = true;
  }
  
  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    Thread thread = this.renderThread;
    if (thread != null) {
      // running is cleared before the interrupt. Nulling the field lets the next
      // surfaceCreated start a new thread.
      this.running = false;
      thread.interrupt();
      this.renderThread = null;
    } 
    // With surfaceReady false, onTouchEvent ignores touches until the next surfaceCreated.
    this.surfaceReady = false;
  }
  
  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}
