/*
 * A click listener whose mode picks one of two actions on the BrowserActivity.
 */
package app.ui;

import android.view.View;

import app.browser.BrowserActivity;

// The download bar's buttons: 1 hides the bar, 2 reloads the current page.
public final class BrowserControlListener implements View.OnClickListener {

    public final BrowserActivity activity;
    public final int mode;

    public BrowserControlListener(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // Any mode other than 1 reloads, not only 2.
        if (mode == 1) {
            activity.bottomBar.setVisibility(View.GONE);
        } else {
            activity.reloadCurrentView();
        }
    }
}
