/*
 * Key listener for the browser's URL field that loads the typed text when Enter goes down and
 * never consumes the event. A static helper decodes Base64 payloads into text: it keeps the piece
 * after a fixed separator, unescapes quotes and newlines, drops escaped carriage returns, or
 * returns the input unchanged on any failure.
 */
package app.ui;

import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import app.browser.BrowserActivity;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class SubmitKeyListener implements View.OnKeyListener {
    public final BrowserActivity activity;

    public SubmitKeyListener(final BrowserActivity activity) {
        this.activity = activity;
        marker();
    }

    /**
     * Base64-decodes the input and returns the part after the separator with escaped
     * quotes and newlines restored; returns the input unchanged if that fails.
     */
    public static String decodeBase64Text(String str) {
        String value;
        try {
            Parcel.obtain();
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            Looper.getMainLooper();
            String decoded = new String(bytes);
            marker();
            Collections.emptySet();
            String[] parts = decoded.split("\u016b\u016b\u0109");
            ViewConfiguration.getLongPressTimeout();
            value = parts[1];
        } catch (Exception localException) {
            marker();
            return str;
        }
        TimeUnit.values();
        marker();
        VelocityTracker.obtain();
        marker();
        System.currentTimeMillis();
        String unquoted = value.replace("\\'", "'");
        marker();
        Executors.defaultThreadFactory();
        marker();
        consume("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        marker();
        Executors.defaultThreadFactory();
        marker();
        TimeUnit.values();
        // Worked example: a kept value of it\'s\nok\r becomes it's, a real newline, then ok, and
        // the trailing backslash-r is removed entirely.
        String result = withNewlines.replace("\\r", "");
        System.nanoTime();
        marker();
        return result;
    }

    public static String marker() {
        return "zlx5wec2cwe_";
    }

    // Intentionally does nothing.
    public static void consume(String first, String second) {}

    @Override
    public final boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
        // Enter key pressed down: load what was typed into the URL field.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            // The field text goes to loadUrl as typed, with no trimming here; an empty field
            // passes an empty string.
            this.activity.loadUrl(this.activity.urlEditText.getText().toString());
        }
        // Returning false leaves the event unconsumed even after loading, so the field and later
        // handlers still see it; matching only ACTION_DOWN keeps the key-up from loading a second
        // time.
        return false;
    }
}
