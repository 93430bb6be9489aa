/*
 * Drives a home-screen widget that toggles the camera flash: a tap sends the custom "turn.light"
 * broadcast back to this provider, which flips the torch through CameraManager. The flash camera
 * id, the last known torch state and the torch callback are static, so they outlast each provider
 * instance and are shared by all of them. torchOn changes only in onTorchStateChanged, which then
 * redraws every widget's on or off image. Without a flash camera, the widgets open WhiteScreen
 * instead.
 */
package com.galvonix.flashlight.led.widget;

import app.torch.TorchStateListener;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

public class MyWidgetProvider extends AppWidgetProvider
{
  /**
   * Null until initCamera runs, then either a flash camera id or the sentinel "CAMERA_NA".
   */
  public static String cameraId;
  public static boolean torchOn;
  public static TorchStateListener torchCallback;
  public Context context;
  
  /**
   * The sentinel is stored before the search, so the search runs once per process even when it
   * finds nothing or the camera service throws. A torch callback is then registered once, unless
   * there is no flash camera.
   */
  public final void initCamera(Context context) {
    if (cameraId == null) {
      cameraId = "CAMERA_NA";
      PackageManager packageManager = context.getPackageManager();
      if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
        CameraManager cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager != null) {
          try {
            for (String id : cameraManager.getCameraIdList()) {
              CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
              Boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
              if (flashAvailable != null && flashAvailable.booleanValue()) {
                cameraId = id;
                break;
              } 
            } 
          } catch (CameraAccessException cameraAccessException) {} 
        } 
      } 
    } 
    if (torchCallback == null && !cameraId.equals("CAMERA_NA")) {
      CameraManager cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
      if (cameraManager != null) {
        torchCallback = new TorchStateListener(this, 1);
        cameraManager.registerTorchCallback(torchCallback, null);
      } 
    } 
  }
  
  /**
   * Gives every widget a click intent and the image for torchOn. The widget id is the request
   * code, so each widget gets its own PendingIntent. cameraId must already be set by initCamera,
   * because equals() is called on it.
   */
  public final void refreshWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    if (appWidgetIds.length == 0)
      return; 
    int flags = 0;
    // FLAG_IMMUTABLE is required from API 31.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
      flags = PendingIntent.FLAG_IMMUTABLE; 
    for (int appWidgetId : appWidgetIds) {
      PendingIntent pendingIntent;
      if (!cameraId.equals("CAMERA_NA")) {
        Intent intent = new Intent(context, getClass());
        intent.setAction("turn.light");
        pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, flags);
      } else {
        // no flash available: fall back to the white screen
        Intent intent = new Intent(context, WhiteScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, flags | PendingIntent.FLAG_UPDATE_CURRENT);
      } 
      RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
      remoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
      remoteViews.setImageViewResource(R.id.widget_image, torchOn ? R.drawable.ico_widget_on : R.drawable.ico_widget_off);
      appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    } 
  }
  
  /**
   * Ignores reports for any camera other than the chosen flash camera, and does nothing when there
   * is none.
   */
  public final void onTorchStateChanged(Context context, String id, boolean enabled) {
    if (context == null)
      return; 
    initCamera(context);
    if (cameraId.equals("CAMERA_NA") || !cameraId.equals(id))
      return; 
    torchOn = enabled;
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    refreshWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class)));
  }
  
  /**
   * After the last widget is removed, the callback is unregistered and cleared, so a later
   * onEnabled registers a fresh one.
   */
  @Override
  public final void onDisabled(Context context) {
    this.context = context;
    if (torchCallback != null) {
      CameraManager cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
      if (cameraManager != null)
        cameraManager.unregisterTorchCallback(torchCallback); 
    } 
    torchCallback = null;
  }
  
  @Override
  public final void onEnabled(Context context) {
    this.context = context;
    initCamera(context);
  }
  
  @Override
  public final void onReceive(Context context, Intent intent) {
    // super.onReceive first dispatches the standard widget broadcasts to onUpdate, onEnabled and
    // onDisabled.
    super.onReceive(context, intent);
    this.context = context;
    if ("turn.light".equals(intent.getAction())) {
      initCamera(context);
      if (cameraId.equals("CAMERA_NA"))
        return; 
      CameraManager cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
      if (cameraManager != null)
        try {
          Log.i("Light", "setTorchMode " + !torchOn);
          // Requests the opposite of the last reported state. torchOn itself is not changed here.
          cameraManager.setTorchMode(cameraId, !torchOn);
        } catch (Exception exception) {} 
    } 
  }
  
  @Override
  public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    this.context = context;
    // initCamera runs before refreshWidgets, which reads cameraId.
    initCamera(context);
    refreshWidgets(context, appWidgetManager, appWidgetIds);
  }
}
