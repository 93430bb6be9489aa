/*
 * Sends the user to the publisher's store listing when the dialog button is clicked. It first asks
 * the package manager which activities handle a market search URI and launches the Play Store's
 * own activity directly if it is among them. Otherwise it opens the same search as a web page.
 */
package app.torch;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galvonix.flashlight.led.widget.MainActivity;

/**
 * Opens a store search. The Play Store app is used when it resolves the market URI; otherwise the
 * web page opens.
 */
public final class MoreAppsClickListener implements DialogInterface.OnClickListener {

    /**
     * Supplies both the package manager used for the lookup and the context that starts the chosen
     * activity.
     */
    public final MainActivity activity;

    public MoreAppsClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The same intent object is launched on the Play Store path, after its flags and explicit
        // component are added inside the loop.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Apps"));
        boolean found = false;
        // prefer the Play Store app, fall back to the browser
        for (final ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0)) {
            // Only the Play Store package is picked, by explicit component, so other apps handling
            // market URIs are never chosen.
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                final ActivityInfo activityInfo = info.activityInfo;
                final ComponentName comp = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                // NEW_TASK opens the store in its own task, and the other two flags bring an
                // existing store task to the front rather than stacking a copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(comp);
                activity.startActivity(intent);
                found = true;
                break;
            }
        }
        // Reached when no installed activity from that package resolves the intent.
        if (!found) {
            // The web fallback names the publisher by the same name as the market query.
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example Apps"));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // With no browser, the tap does nothing.
            try {
                activity.startActivity(browserIntent);
            }
            catch (ActivityNotFoundException ex) {
            }
        }
    }
}
