/*
 * Handles focus changes for two kinds of owner chosen by index. Index 0 relays a SearchView's
 * focus change to the query-text focus listener stored inside the widget. Any other index treats
 * the owner as a BrowserActivity: on gaining focus the URL field is cleared when the current page
 * has a URL, and on losing focus it shows the page title, cut to 14 characters plus an ellipsis,
 * and the soft keyboard is hidden. decodeLabel decodes the embedded service name before it reaches
 * EncodedStrings.
 */
package app.tasks;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import app.browser.BrowserActivity;
import app.browser.EncodedStrings;
import app.web.view.BaseWebView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Executors;

public final class ActionFocusListener implements View.OnFocusChangeListener {

    /**
     * 0 selects the SearchView branch and every other value selects the browser branch, so owner
     * must be of the matching type.
     */
    public final int index;
    public final KeyEvent.Callback owner;

    /**
     * owner is cast only in onFocusChange, so a mismatched owner and index fail when focus first
     * changes, not here.
     */
    public ActionFocusListener(KeyEvent.Callback owner, int index) {
        this.index = index;
        this.owner = owner;
        focusTag();
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.index) {
            case 0:
                SearchView searchView = (SearchView) this.owner;
                View.OnFocusChangeListener onFocusChangeListener;
                try {
                    // The field is package-private in appcompat, so it is read by reflection.
                    Field field = SearchView.class.getDeclaredField("mOnQueryTextFocusChangeListener");
                    field.setAccessible(true);
                    onFocusChangeListener = (View.OnFocusChangeListener) field.get(searchView);
                } catch (ReflectiveOperationException e) {
                    // If the field is missing or cannot be read, the change is not relayed, and no
                    // exception escapes.
                    onFocusChangeListener = null;
                }
                if (onFocusChangeListener != null) {
                    onFocusChangeListener.onFocusChange(searchView, hasFocus);
                }

                focusTag();
                return;
            default:
                BrowserActivity browserActivity = (BrowserActivity) this.owner;
                // Nothing happens while no web view is current.
                if (browserActivity.currentWebView != null) {
                    if (hasFocus) {
                        // The URL and title are read from whichever wrapper matches the current
                        // view's type: x5WebWrapper when it is a BaseWebView, systemWebWrapper
                        // otherwise.
                        if (((browserActivity.currentWebView instanceof BaseWebView)
                                ? browserActivity.x5WebWrapper.getUrl()
                                : browserActivity.systemWebWrapper.getUrl()) != null) {
                            focusTag();
                            focusNoop("", "");
                            // The field is emptied only when a URL is present; with a null URL its
                            // text stays as it was.
                            browserActivity.urlEditText.setText("");
                        }
                    } else {
                        String title = ((browserActivity.currentWebView instanceof BaseWebView)
                                ? browserActivity.x5WebWrapper.getTitle()
                                : browserActivity.systemWebWrapper.getTitle());
                        // A title longer than 14 characters is cut to its first 14 with "..."
                        // appended, so a 20-character title shows as 17 characters. Titles of 14
                        // or fewer characters, and null, are set unchanged.
                        if (title != null && title.length() > 14) {
                            String shortened = String.valueOf(title.subSequence(0, 14));
                            focusTag();
                            focusNoop("...", "...");
                            browserActivity.urlEditText.setText(shortened + "...");
                        } else {
                            browserActivity.urlEditText.setText(title);
                        }
                        // On focus loss the keyboard is hidden using the focused view's window
                        // token, and the input method service name comes from the two-stage
                        // decode.
                        focusTag();
                        focusNoop("w7pkxI3HmsO6xI14YXZIbHNTTFpXTEVnMmx1Y0hWMFgyMWxkR2h2WkdWaXhJUEhtTWVXeElzPceaw7rEjWXDvMSP",
                                "w7pkxI3HmsO6xI14YXZIbHNTTFpXTEVnMmx1Y0hWMFgyMWxkR2h2WkdWaXhJUEhtTWVXeElzPceaw7rEjWXDvMSP");
                        ((InputMethodManager) browserActivity.getSystemService(EncodedStrings.decodeText(decodeLabel("w7pkxI3HmsO6xI14YXZIbHNTTFpXTEVnMmx1Y0hWMFgyMWxkR2h2WkdWaXhJUEhtTWVXeElzPceaw7rEjWXDvMSP")))).hideSoftInputFromWindow(
                                v.getWindowToken(), 0);
                    }
                }
                focusTag();
        }
    }

    public static String focusTag() {
        return "wzg0fwc3gr_sm0ly2e";
    }

    public static void focusNoop(String first, String second) {
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeLabel(String encoded) {
        String payload;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String decoded = new String(bytes);
            focusTag();
            SystemClock.elapsedRealtime();
            // Without the separator, index 1 throws and the catch returns the input unchanged;
            // with it, only the text between the first separator and the next one is kept.
            payload = decoded.split("\u01da\u00fa\u010d")[1];
        } catch (Exception e) {
            focusTag();
            return encoded;
        }
        ViewConfiguration.getLongPressTimeout();
        focusTag();
        focusNoop("\\'", "\\'");
        focusTag();
        String unescaped = payload.replace("\\'", "'");
        Thread.yield();
        focusTag();
        Collections.emptySet();
        focusTag();
        focusNoop("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        Resources.getSystem();
        focusTag();
        focusNoop("\\r", "\\r");
        focusTag();
        focusNoop("", "");
        // As in the click listener's decoder, a literal backslash-r is removed, not converted, so
        // an escaped CRLF pair becomes one newline.
        String result = withNewlines.replace("\\r", "");
        Executors.defaultThreadFactory();
        focusTag();
        return result;
    }
}
