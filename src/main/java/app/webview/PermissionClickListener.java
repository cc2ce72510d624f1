/*
 * A button listener that closes its dialog and does nothing else; which button was pressed does
 * not matter.
 */
package app.webview;

import android.content.DialogInterface;

// The refusal of a page's request: the dialog closes.
public final class PermissionClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final X5ChromeClient client;

    public PermissionClickListener(int mode, X5ChromeClient client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
