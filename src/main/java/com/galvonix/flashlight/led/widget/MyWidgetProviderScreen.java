/*
 * Sets up a second widget whose tap always opens WhiteScreen, whether or not the device has a
 * flash.
 */
package com.galvonix.flashlight.led.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

public class MyWidgetProviderScreen extends AppWidgetProvider
{
  @Override
  public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // Each update rebuilds the click intent for every widget id given, so an empty array does
    // nothing.
    for (int appWidgetId : appWidgetIds) {
      Intent intent = new Intent(context, WhiteScreen.class);
      // NO_HISTORY keeps WhiteScreen out of the back stack once the user leaves it, and NEW_TASK
      // is required to start an activity from a non-activity context.
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
      // From API 31 the intent is also immutable. The widget id is the request code.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
      RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_screen);
      remoteViews.setOnClickPendingIntent(R.id.widget_image_screen, pendingIntent);
      appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    } 
  }
}
