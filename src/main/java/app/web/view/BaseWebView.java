/*
 * Wraps the Tencent SDK WebView so that its rendering view is clickable and reports touches to a
 * ViewTouchListener from construction onward. It also offers a static text decoder. Subclasses
 * declare their own decoders that split on other delimiters.
 */
package app.web.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;

import app.tasks.ViewTouchListener;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class BaseWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch handling is attached to getView(), the view the SDK renders into, rather than to
        // this wrapper object.
        getView().setClickable(true);
        getView().setOnTouchListener(new ViewTouchListener(3, this));
        getTraceTag();
    }

    public static void noOpTrace(String old, String newVal) {
        // no-op intentionally
    }

    // Base64-decodes the text, keeps the part after the delimiter and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeText(String encodedText) {
        try {
            Parcel.obtain();
            byte[] decoded = Base64.decode(encodedText, Base64.DEFAULT);
            System.nanoTime();
            String fullString = new String(decoded);

            getTraceTag();
            SystemClock.uptimeMillis();

            // split takes a regex, and these characters have no regex meaning, so the delimiter
            // matches literally. Text without it gives a single part, parts[1] throws, and the
            // catch returns the input as given.
            String delimiter = "\ue7c8f\u0113";
            String[] parts = fullString.split(delimiter);
            Collections.emptySet();

            String raw = parts[1];

            getTraceTag();
            noOpTrace("\\'", "\\'");
            getTraceTag();
            noOpTrace("'", "'");
            String replaced = raw.replace("\\'", "'");
            Locale.getDefault();

            getTraceTag();
            Collections.emptyList();
            getTraceTag();
            noOpTrace("\n", "\n");
            // The order matters: quotes are unescaped first, then a literal backslash-n becomes a
            // newline, and a backslash-r is dropped. For example, a\nb\r becomes a, a newline,
            // then b.
            String withNewlines = replaced.replace("\\n", "\n");
            Calendar.getInstance();
            getTraceTag();
            noOpTrace("\\r", "\\r");
            getTraceTag();
            System.nanoTime();
            String finalString = withNewlines.replace("\\r", "");
            Resources.getSystem();
            getTraceTag();

            return finalString;
        } catch (Exception ex) {
            getTraceTag();
            return encodedText;
        }
    }

    public static String getTraceTag() {
        return "s4fc3ryucv3zp5hcaay49m9wg82gpwoqb_kv";
    }
}
