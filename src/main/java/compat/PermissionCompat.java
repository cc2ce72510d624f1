/*
 * Thin pass-throughs to the Context and Activity permission calls, both of which need API level 23
 * or later. request always uses request code 0, so results can't be told apart by code.
 */
package compat;

import android.app.Activity;
import android.content.Context;

public final class PermissionCompat {

    private PermissionCompat() {
    }

    public static int check(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void request(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 0);
    }
}
