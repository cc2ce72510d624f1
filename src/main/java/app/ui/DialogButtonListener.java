/*
 * A click listener for a MessageDialog's own buttons. It forwards the click to the dialog's
 * DialogInterface listeners with the matching BUTTON constant.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

// MessageDialog's buttons: 0 is cancel, 1 confirm; either closes the dialog.
public final class DialogButtonListener implements View.OnClickListener {

    public final MessageDialog dialog;
    public final int which;

    public DialogButtonListener(MessageDialog dialog, int which) {
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        // A null listener is skipped, and a which other than 0 or 1 calls neither listener; the
        // dialog still closes.
        if (which == 0 && dialog.negativeListener != null) {
            dialog.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        } else if (which == 1 && dialog.positiveListener != null) {
            dialog.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        // Dismissal comes after the listener call, so the listener runs while the dialog is still
        // showing.
        dialog.dismiss();
    }
}
