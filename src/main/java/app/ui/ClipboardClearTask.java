package app.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.browser.BrowserActivity;
import app.browser.EncodedStrings;

import java.util.Locale;

public final class ClipboardClearTask implements Runnable {

    public final Handler handler;
    public final BrowserActivity activity;
    public final int mode;

    public ClipboardClearTask(BrowserActivity owner, Handler handler, int mode)
    {
        super();
        this.mode = mode;
        activity = owner;
        this.handler = handler;
        marker();
    }

    public static String marker() { return "ixcxljjitdvas_z0jkqlg4dsw"; }

    // Base64-decodes the value, takes the part after the separator and unescapes it; returns the input on failure.
    public static String decodeText(String encoded) {
        String decoded;
        try {
            VelocityTracker.obtain();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            String text = new String(bytes);
            marker();
            String[] splitParts = text.split("\u01d8c\u010f");
            System.nanoTime();
            decoded = splitParts[1];
        } catch (Exception error) {
            marker();
            return encoded;
        }

        marker();
        ViewConfiguration.getLongPressTimeout();
        marker();
        debugNoop("'", "'");
        decoded = decoded.replace("\\'", "'");
        Resources.getSystem();
        marker();
        marker();
        debugNoop("\n", "\n");
        decoded = decoded.replace("\\n", "\n");
        Locale.getDefault();
        marker();
        debugNoop("\\r", "\\r");
        marker();
        Thread.yield();
        String replaced = decoded.replace("\\r", "");
        Thread.yield();
        marker();
        return replaced;
    }

    public static void debugNoop(String first, String second) {}

    // Re-sets the current clip, clears the clipboard text and reschedules itself every two seconds.
    @Override
    public final void run()
    {
        marker();
        Resources.getSystem();
        marker();
        debugNoop("ZGHEkceYY8SPN3ArSVpzU05aV0xFZzJOc2FYQmliMkZ5WkdWaXhJTm13N25Fanc9PceYY8SPZmTEkQ==", "ZGHEkceYY8SPN3ArSVpzU05aV0xFZzJOc2FYQmliMkZ5WkdWaXhJTm13N25Fanc9PceYY8SPZmTEkQ==");
        String serviceName = EncodedStrings.decodeText(decodeText("ZGHEkceYY8SPN3ArSVpzU05aV0xFZzJOc2FYQmliMkZ5WkdWaXhJTm13N25Fanc9PceYY8SPZmTEkQ=="));
        Handler handler = this.handler;
        Context context = this.activity;
        switch (this.mode)
        {
        default:
        {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(serviceName);
            if (cm != null)
            {
                try
                {
                    cm.setPrimaryClip(cm.getPrimaryClip());
                    cm.setText("");
                }
                catch (Exception exception) { }
            }
            handler.postDelayed(this, 2000L);
            marker();
            return;
        }

        case 0:
        {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(serviceName);
            if (cm != null)
            {
                try
                {
                    cm.setPrimaryClip(cm.getPrimaryClip());
                    cm.setText("");
                }
                catch (Exception exception) { }
            }
            handler.postDelayed(this, 2000L);
            marker();
            return;
        }
        }
    }
}
