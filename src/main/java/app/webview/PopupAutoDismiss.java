/*
 * A countdown of 3000 ms that ticks every 1000 ms. The ticks do nothing, and only the finish
 * dismisses the popup, so start must be called after the popup is shown.
 */
package app.webview;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

// Closes the popup a few seconds after it shows.
public final class PopupAutoDismiss extends CountDownTimer {

    public final PopupWindow popup;

    public PopupAutoDismiss(PopupWindow popup) {
        super(3000, 1000);
        this.popup = popup;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        popup.dismiss();
    }
}
