/*
 * Wraps one Activity reference, fixed at construction, for code needing it.
 */
package base;

import android.app.Activity;

public final class ActivityHelper {

    public final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
