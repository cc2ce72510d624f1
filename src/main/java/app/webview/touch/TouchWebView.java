/*
 * Applies ScrollWebView's touch rules on top of BaseWebView, so it also inherits the listener that
 * BaseWebView puts on the SDK's rendering view. Each event first reaches an optional extra
 * listener. The raw x of the press then decides, for the rest of the gesture, whether the parent
 * may intercept moves: only presses in the left fifth of the screen width from WebUtils allow it.
 * Its decoder is named decodeText2, so it sits beside the inherited BaseWebView.decodeText instead
 * of hiding it. That means callers must pick the one whose delimiter matches the encoded text.
 */
package app.webview.touch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import app.web.view.BaseWebView;
import app.browser.BrowserActivity;

import app.webview2.WebUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TouchWebView extends BaseWebView {
    /**
     * Raw screen x of the most recent ACTION_DOWN. It persists through the moves of that gesture.
     */
    public float lastTouchX;
    /**
     * Extra listener that receives every dispatched event before the built-in handling; it may be
     * null.
     */
    public View.OnTouchListener touchListener;

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getTouchMarker();
    }

    public static String getTouchMarker() {
        return "f0g8j33rwsuqjuzq";
    }

    // Base64-decodes the text, keeps the part after the delimiter and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeText2(String encodedText) {
        try {
            TimeUnit.values();
            byte[] decoded = Base64.decode(encodedText, Base64.DEFAULT);
            Parcel.obtain();
            String decodedStr = new String(decoded);

            getTouchMarker();
            Resources.getSystem();

            // Split as a regex, which is literal here. Text lacking this delimiter makes parts[1]
            // throw, and the input comes back unchanged.
            String delimiter = "dd\u0115";
            String[] parts = decodedStr.split(delimiter);
            Collections.emptySet();

            String extracted = parts[1];
            Executors.defaultThreadFactory();

            getTouchMarker();
            Calendar.getInstance();
            getTouchMarker();
            traceNoOp("'", "'");

            // Quotes are unescaped before newlines, and a literal backslash-r is removed last. For
            // example, it\'s\r becomes it's.
            String replaced = extracted.replace("\\'", "'");
            Parcel.obtain();
            getTouchMarker();
            traceNoOp("\\n", "\\n");
            getTouchMarker();
            traceNoOp("\n", "\n");

            String withNewlines = replaced.replace("\\n", "\n");
            Looper.getMainLooper();
            getTouchMarker();
            traceNoOp("\\r", "\\r");
            getTouchMarker();
            traceNoOp("", "");

            String finalStr = withNewlines.replace("\\r", "");
            getTouchMarker();

            return finalStr;
        } catch (Exception ex) {
            getTouchMarker();
            return encodedText;
        }
    }

    public static void traceNoOp(String old, String newVal) {
        // no-op
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        int scrollOffset = computeHorizontalScrollOffset();
        // For example, a scroll range of 2000 with an extent of 1080 leaves 920 pixels of
        // horizontal scroll. A range of 0 means the content fits, so both directions report false.
        int scrollRange = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (scrollRange == 0) {
            return false;
        }
        // Rightward scrolling counts as blocked one pixel early: with 920, an offset of 919
        // already returns false.
        return direction < 0 ? scrollOffset > 0 : scrollOffset < scrollRange - 1;
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        getTouchMarker();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Blocking first means any action not matched below, such as up or cancel, ends with the
        // parent still shut out.
        requestDisallowInterceptTouchEvent(true);
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                // Only the press position is kept; the result of getRawY is not used.
                lastTouchX = event.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                boolean shouldDisableIntercept =
                    lastTouchX >= (WebUtils.screenWidth * 1.0f / 5.0f);
                requestDisallowInterceptTouchEvent(shouldDisableIntercept);
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        getTouchMarker();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchListenerWebview(View.OnTouchListener listener) {
        // Replaces any earlier extra listener; passing null turns the extra call off.
        touchListener = listener;
        getTouchMarker();
    }

    public void setParent(int viewId) {
        getTouchMarker();
    }

    public void setWebViewPage(BrowserActivity browser) {
        getTouchMarker();
    }
}
