/*
 * One instance per button, with the mode fixed at construction; any mode other than 0 and 1 closes
 * the scanner.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import app.camera.activity.CameraActivity;

// The scanner's buttons: 0 picks an image to decode, 1 switches the flash, 2 closes the scanner.
public final class ClickHandler implements View.OnClickListener {

    public final CameraActivity activity;
    public final int mode;

    public ClickHandler(CameraActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // Asks any app for an image; the pick comes back to the activity under request
                // code 100.
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 100);
                return;
            case 1:
                // The flag is flipped before toggleFlashMode runs, so that method sees the new
                // state.
                activity.isFlashOn = !activity.isFlashOn;
                activity.toggleFlashMode();
                return;
            default:
                activity.finish();
        }
    }
}
