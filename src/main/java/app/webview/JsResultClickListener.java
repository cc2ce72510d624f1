/*
 * A dialog listener that settles a page's JsResult.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

// Answers a page's alert or confirm: 1 and 3 confirm, 0 and 2 cancel.
public final class JsResultClickListener implements DialogInterface.OnClickListener {

    public final JsResult result;
    public final int mode;

    public JsResultClickListener(JsResult result, int mode) {
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any mode other than 1 or 3 cancels. Exactly one of confirm or cancel has to reach the
        // page, or its script stays blocked waiting.
        if (mode == 1 || mode == 3) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
