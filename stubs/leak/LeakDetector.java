package leak;

import android.app.Application;

/**
 * Stand-in for the leak watcher library (served only as an AAR whose resources and manifest
 * this build can't merge): install hands back a watcher that watches nothing.
 */
public class LeakDetector {
    public static ReferenceWatcher install(Application application) {
        return new ReferenceWatcher();
    }
}
