package app.webview;

import android.content.DialogInterface;

// The refusal of a page's request: the dialog closes.
public final class PermissionClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final ChromeClient2 client;

    public PermissionClickListener(int mode, ChromeClient2 client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
