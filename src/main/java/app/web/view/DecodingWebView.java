/*
 * Adds a constructor and a static decoder to BaseWebView. The decoder hides the parent's
 * decodeText and differs from it only in the delimiter it splits on, so a call through this class
 * name must match this delimiter.
 */
package app.web.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;

import java.util.Collections;
import java.util.concurrent.Executors;

public class DecodingWebView extends BaseWebView {

    public DecodingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getLabelTag();
    }

    // Base64-decodes the text, keeps the part after the delimiter and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeText(String encodedText) {
        try {
            byte[] decoded = Base64.decode(encodedText, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String decodedStr = new String(decoded);

            getLabelTag();
            traceNoOp("e\u01d4\u0113", "e\u01d4\u0113");

            // Used as a regex, but its characters carry no regex meaning. If it occurs more than
            // once, only the text between the first and second occurrence is kept.
            String delimiter = "e\u01d4\u0113";
            String[] parts = decodedStr.split(delimiter);
            Executors.defaultThreadFactory();

            // Input without the delimiter yields one part, so this index throws and the catch
            // returns the input unchanged.
            String extractTarget = parts[1];

            Parcel.obtain();
            getLabelTag();
            traceNoOp("\\'", "\\'");
            getLabelTag();
            Collections.emptyList();

            String fixedQuotes = extractTarget.replace("\\'", "'");
            SystemClock.elapsedRealtime();
            getLabelTag();
            Parcel.obtain();
            getLabelTag();

            String fixedNewlines = fixedQuotes.replace("\\n", "\n");
            getLabelTag();
            traceNoOp("\\r", "\\r");
            getLabelTag();
            Resources.getSystem();

            // A literal backslash followed by r is deleted rather than turned into a carriage
            // return, unlike backslash-n, which becomes a real newline above.
            String cleaned = fixedNewlines.replace("\\r", "");
            System.currentTimeMillis();
            getLabelTag();

            return cleaned;
        } catch (Exception ex) {
            getLabelTag();
            return encodedText;
        }
    }

    public static String getLabelTag() {
        return "wf4ox8jrcpu4bwy4uot";
    }

    public static void traceNoOp(String first, String second) {
        // no-op implementation
    }
}
