/*
 * Dialog click handler whose action is fixed by kind at construction. Kind 0 stores a rated flag
 * in the shared preferences, then opens this app's own store listing, preferring the Play Store
 * app and falling back to the web page. Any other kind takes the tapped item index as the new
 * torch mode, stores it, and restarts the torch through the activity's turnOff and turnOn.
 */
package app.torch;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galvonix.flashlight.led.widget.MainActivity;

public final class OptionClickListener implements DialogInterface.OnClickListener {

	/**
	 * Selects the branch in onClick: 0 for the rating action, any other value for picking the
	 * torch mode.
	 */
	public final int kind;
	public final MainActivity activity;

	public OptionClickListener(final MainActivity activity, final int kind) {
        this.kind = kind;
		this.activity = activity;
    }

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (kind) {
			case 0:
				final SharedPreferences.Editor editor = activity.prefsHolder.preferences.edit();
				editor.putBoolean("flashlightLED.rated", true);
				// commit writes synchronously, so the rated flag is stored before the store is
				// opened.
				editor.commit();
				final String packageName = activity.getPackageName();
				// Same Play Store first, browser fallback as MoreAppsClickListener, but aimed at
				// this app's own package.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
				boolean found = false;
				// prefer the Play Store app, fall back to the browser
				for (final ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0)) {
					// Only an activity from the Play Store package is started directly; other
					// handlers of market links are passed over.
					if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
						final ActivityInfo activityInfo = info.activityInfo;
						final ComponentName comp = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						intent.setComponent(comp);
						activity.startActivity(intent);
						found = true;
						break;
					}
				}
				// Reached when no Play Store activity resolved; if no browser can open the page
				// either, the exception is ignored and the tap does nothing further.
				if (!found) {
					final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
					browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					try {
						activity.startActivity(browserIntent);
					}
					catch (ActivityNotFoundException ex) {
					}
				}
				break;
			default:
				// which is the index of the tapped dialog item and is used directly as the mode
				// number, so tapping the third item stores mode 2.
				activity.torchMode = which;
				final SharedPreferences.Editor editor2 = activity.prefsHolder.preferences.edit();
				editor2.putInt("flashlightLED.torchMode", which);
				editor2.commit();
				// A running torch is stopped first so that turnOn starts it afresh under the new
				// mode.
				if (activity.torchRunning) {
					activity.turnOff();
				}
				activity.turnOn();
				break;
        }
	}
}
