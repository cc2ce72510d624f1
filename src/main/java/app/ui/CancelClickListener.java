package app.ui;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import app.browser.BrowserActivity;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class CancelClickListener implements DialogInterface.OnCancelListener
{

    public final BrowserActivity activity;

    public CancelClickListener(BrowserActivity owner)
    {
        activity = owner;
        marker();
    }

    public static String marker() { return "wjoimcg46rb7muy"; }

    // Base64-decodes the value, takes the part after the separator and unescapes it; returns the input on failure.
    public static String decodeText(String encoded) {
        String decoded;
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Parcel.obtain();
            String text = new String(bytes);
            marker();
            Collections.emptyList();
            String[] splitParts = text.split("ef\u010d");
            System.nanoTime();
            decoded = splitParts[1];
        } catch (Exception error) {
            marker();
            return encoded;
        }

        Collections.emptySet();
        marker();
        SystemClock.uptimeMillis();
        marker();
        TimeUnit.values();
        String replaced = decoded.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        marker();
        Thread.yield();
        marker();
        Resources.getSystem();
        decoded = replaced.replace("\\n", "\n");
        Collections.emptySet();
        marker();
        Executors.defaultThreadFactory();
        marker();
        Collections.emptyList();
        decoded = decoded.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        marker();
        return decoded;
    }

    public static void debugNoop(String first, String second) {}

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.cancelFileCallbacks();
        marker();
    }
}
