/*
 * Names the private preferences file that holds load stages and empties it with apply(), which
 * clears memory at once and writes to disk later.
 */
package app.loader;

import android.content.Context;

/** The stages of the game's load, kept in the app's SharedPreferences. */
public class LoadStageStore {
    public static final String PREFS_NAME = "load_stages";

    /** Clears every stored stage, so the next load starts from the first. */
    public static void resetStages(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
