/*
 * Collects texts and listeners in a DialogParams and turns them into an AlertDialog. Only the
 * positive button has a setter here, so the title, message and negative button come from whoever
 * fills params directly.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.example.web.browser.mobile.app.R;

// Builds the file-saved dialog from its params.
public final class DialogBuilder {

    public final DialogParams params;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    public void setPositive(DialogInterface.OnClickListener listener) {
        // The label is read from a string resource when the setter runs.
        params.positiveText = params.context.getText(R.string.file_dialog_positive);
        params.positiveListener = listener;
    }

    public AlertDialog create() {
        // Fields left unset stay null, and AlertDialog leaves out a button whose text is empty or
        // null.
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(params.negativeText, params.negativeListener)
                .create();
    }
}
