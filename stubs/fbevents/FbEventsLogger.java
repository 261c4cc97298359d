package fbevents;

import android.content.Context;

/** Stand-in for the Facebook SDK's app events logger; the app only creates and hands it out. */
public class FbEventsLogger {
    public static FbEventsLogger newLogger(Context context) {
        return new FbEventsLogger();
    }
}
