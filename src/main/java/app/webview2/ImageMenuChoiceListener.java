/*
 * Takes the activity and the pressed image's URL from a long-press listener, for either the
 * platform web view or the X5 one, and acts on that URL when a menu row is picked. Each choice
 * does its one job and returns at once, so no two ever run for the same click.
 */
package app.webview2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import app.browser.BrowserActivity;

import com.example.web.browser.mobile.app.R;

// The image menu: 0 saves the image, 1 copies its link, 2 shares the link, 3 opens it.
public final class ImageMenuChoiceListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final String url;

    /**
     * Both constructors read the image URL from the hit-test result's extra; they differ only in
     * which engine's result type they accept.
     */
    public ImageMenuChoiceListener(SystemLongClickListener owner, WebView.HitTestResult result) {
        this.activity = owner.activity;
        this.url = result.getExtra();
    }

    public ImageMenuChoiceListener(TencentLongClickListener owner, com.tencent.smtt.sdk.WebView.HitTestResult result) {
        this.activity = owner.activity;
        this.url = result.getExtra();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The menu is closed before any choice runs, so a choice that opens a chooser or loads a
        // page doesn't leave the dialog on screen.
        dialog.dismiss();
        switch (which) {
            case 0:
                WebUtils.setupControls(activity, url);
                return;
            case 1:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The URL serves as both the clip's label and its text.
                clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
                return;
            case 2:
                // Plain-text SEND with the URL as EXTRA_TEXT; wrapping it in a chooser titled from
                // a string resource lets the user pick the app every time.
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
                activity.startActivity(Intent.createChooser(send, activity.getString(R.string.image_menu_third)));
                return;
            // Any index other than 0 to 2 lands here, and the cast needs the activity to be a
            // BrowserActivity or it throws ClassCastException.
            default:
                ((BrowserActivity) activity).loadUrl(url);
        }
    }
}
