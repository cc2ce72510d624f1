/*
 * Custom confirm/cancel dialog whose title text, HTML body, button labels and listeners are public
 * fields that callers set after construction and before the first show, because onCreate reads
 * them once to build the content view. Both constructors size the window to a width from a
 * dimension resource and a content-wrapping height. The one-argument form is non-cancelable, and
 * the two-argument form can be cancelled by back press or an outside touch. show skips a finishing
 * or destroyed activity, dismiss swallows failures, and showErrorDialog is a static fallback that
 * reports errors in a plain alert.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.web.browser.mobile.app.R;

public final class MessageDialog extends Dialog {
    public CharSequence message;
    public String confirmText;
    public String cancelText;
    public DialogInterface.OnClickListener positiveListener;
    public final Context context;
    public DialogInterface.OnClickListener negativeListener;
    public int width;
    public int height;
    public String htmlText;

    public MessageDialog(final Context context) {
        super(context, R.style.ij);
        // Width 0 and height 300 survive into onCreate if the resource lookup below throws: for
        // example, if getDimensionPixelSize fails, width stays 0 and height 300, so the content
        // view is added at 0 by 300 pixels.
        this.width = 0;
        this.height = 300;
        this.message = null;
        this.htmlText = null;
        this.confirmText = null;
        this.cancelText = null;
        this.positiveListener = null;
        this.negativeListener = null;
        this.context = context;
        try {
            context.getResources();
            final Window window = this.getWindow();
            this.width = context.getResources().getDimensionPixelSize(R.dimen.cc);
            // The height wraps the content, and the width comes from a dimension resource. If anything
            // here throws, the message goes to an error dialog and construction still completes.
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = this.width;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
        } catch (Exception ex) {
            showErrorDialog(context, ex.getLocalizedMessage());
        }
    }

    /**
     * The int argument is not read; this overload differs from the first only in allowing cancel
     * by back press and outside touch.
     */
    public MessageDialog(final Context context, final int n) {
        super(context, R.style.ij);
        this.width = 0;
        this.height = 300;
        this.message = null;
        this.htmlText = null;
        this.confirmText = null;
        this.cancelText = null;
        this.positiveListener = null;
        this.negativeListener = null;
        this.context = context;
        try {
            context.getResources();
            final Window window = this.getWindow();
            this.width = context.getResources().getDimensionPixelSize(R.dimen.cc);
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = this.width;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            this.setCanceledOnTouchOutside(true);
            this.setCancelable(true);
        } catch (Exception ex) {
            showErrorDialog(context, ex.getLocalizedMessage());
        }
    }

    public static void showErrorDialog(final Context context, final String message) {
        if (context == null) {
            return;
        }
        // Title, icon and button label come from resources, so only the message varies between
        // error dialogs.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.au)).setMessage(message).setIcon(R.drawable.bd).setPositiveButton(context.getString(R.string.ak), new ErrorDialogButtonListener()).create();
        // TYPE_SYSTEM_ALERT gives the error dialog its own system window instead of one tied to an
        // activity token.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public final void dismiss() {
        // Any exception from the framework dismiss is dropped, so a failed dismiss never reaches
        // the caller.
        try {
            super.dismiss();
        } catch (Exception ex) {}
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        final View contentView = View.inflate(this.context, R.layout.ad, null);
        final TextView cancelButton = contentView.findViewById(R.id.d1);
        final TextView titleView = contentView.findViewById(R.id.e8);
        final TextView confirmButton = contentView.findViewById(R.id.e0);
        ((TextView)contentView.findViewById(R.id.d2)).setText(Html.fromHtml(this.htmlText));
        titleView.setText(this.message);
        // Both buttons share one listener class bound to this dialog; cancel gets index 0 and
        // confirm index 1.
        cancelButton.setOnClickListener(new DialogButtonListener(this, 0));
        confirmButton.setOnClickListener(new DialogButtonListener(this, 1));
        cancelButton.setText(this.cancelText);
        confirmButton.setText(this.confirmText);
        // The size comes from the constructor fields, so the content view matches the window width
        // set there.
        this.addContentView(contentView, new ViewGroup.LayoutParams(this.width, this.height));
    }

    @Override
    public final void show() {
        final Activity activity = (Activity)this.context;
        // A null context casts to null, skips the lifecycle checks and goes straight to
        // super.show().
        if (activity != null) {
            // Rather than attaching a window to an activity that is going away, show returns
            // silently and the dialog is never displayed.
            if (activity.isFinishing()) {
                return;
            }
            if (activity.isDestroyed()) {
                return;
            }
        }
        super.show();
    }
}
