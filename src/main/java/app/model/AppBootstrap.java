package app.model;

import android.app.Activity;

/**
 * Called last in MyMidlet.onCreate with the activity and false. No code reads anything it could
 * set, so it keeps nothing.
 */
public final class AppBootstrap {
    public static void init(Activity activity, boolean flag) {
    }
}
