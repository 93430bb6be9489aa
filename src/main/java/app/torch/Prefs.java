/*
 * Static holder for one SharedPreferences reference, shared through the instance field.
 */
package app.torch;

import android.content.SharedPreferences;

public final class Prefs {

    public static Prefs instance;
    public SharedPreferences preferences;
}
