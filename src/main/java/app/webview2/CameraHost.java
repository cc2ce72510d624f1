/*
 * Implemented by a screen that can set an activity result and finish, matching Activity's own
 * methods.
 */
package app.webview2;

import android.content.Intent;

// What the scanner's capture handler needs of its screen.
public interface CameraHost {

    void setResult(int resultCode, Intent data);

    void finish();
}
