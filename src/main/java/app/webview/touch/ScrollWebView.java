/*
 * A platform WebView that decides, gesture by gesture, whether its parent may take over touch
 * events. The constructor installs a ViewTouchListener. dispatchTouchEvent first blocks
 * interception and passes each event to an optional extra listener. It records where each press
 * started, and on every move it lets the parent intercept only when that press began in the left
 * fifth of the screen width from WebUtils. canScrollHorizontally reports from the scroll offset
 * and range whether content remains in a given direction.
 */
package app.webview.touch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import app.browser.BrowserActivity;

import app.webview2.WebUtils;

import app.tasks.ViewTouchListener;

import java.util.Collections;
import java.util.Locale;

public class ScrollWebView extends WebView {
   /**
    * Raw screen x of the latest ACTION_DOWN. It is kept for the whole gesture and replaced only by
    * the next down.
    */
   public float lastTouchX;
   /**
    * Optional, and set through setOnTouchListenerWebview. It runs in addition to the listener
    * installed in the constructor, and its return value is ignored.
    */
   public View.OnTouchListener touchListener;

   public ScrollWebView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setClickable(true);
      this.setOnTouchListener(new ViewTouchListener(2, this));
      getScrollMarker();
   }

   // Base64-decodes the text, keeps the part after the delimiter and unescapes it;
   // returns the input unchanged if that fails.
   public static String decodeText(String encodedText) {
      try {
         Locale.getDefault();
         byte[] decoded = Base64.decode(encodedText, Base64.DEFAULT);
         Collections.emptySet();
         String decodedStr = new String(decoded);
         getScrollMarker();
         Collections.emptySet();
         // Matched literally by split, since none of these characters is a regex metacharacter.
         // The text after its first occurrence, up to any second one, is kept.
         String delimiter = "\u00f9\u00fc\u0101";

         String[] parts = decodedStr.split(delimiter);
         String extracted = parts[1];

         System.currentTimeMillis();
         getScrollMarker();

         Thread.yield();
         getScrollMarker();
         Collections.emptyList();
         String quotesFixed = extracted.replace("\\'", "'");

         SystemClock.elapsedRealtime();
         getScrollMarker();
         getScrollMarker();
         Collections.emptyList();
         String newlinesFixed = quotesFixed.replace("\\n", "\n");

         Resources.getSystem();
         getScrollMarker();
         getScrollMarker();
         traceNoOp("", "");
         String finalResult = newlinesFixed.replace("\\r", "");

         System.nanoTime();
         getScrollMarker();

         return finalResult;
      } catch (Exception ex) {
         getScrollMarker();
         return encodedText;
      }
   }

   public static String getScrollMarker() {
      return "ham8pc0f17e8";
   }

   public static void traceNoOp(String key, String value) {
      // No operation
   }

   @Override
   public final boolean canScrollHorizontally(int direction) {
      int offset = this.computeHorizontalScrollOffset();
      // How far the content extends past the viewport. For example, a range of 1500 with an extent
      // of 1000 gives 500.
      int scrollRange = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();
      if (scrollRange == 0) {
         return false;
      } else {
         // Leftward is possible when the offset is above 0. Rightward uses range minus 1, so with
         // 500, an offset of 499 already reports no room to scroll.
         return direction < 0 ? offset > 0 : offset < scrollRange - 1;
      }
   }

   @Override
   public final void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
      getScrollMarker();
   }

   @Override
   public final boolean dispatchTouchEvent(MotionEvent event) {
      // Every event starts by blocking the parent. Only moves recompute this below, so down, up
      // and cancel events leave interception blocked.
      this.requestDisallowInterceptTouchEvent(true);
      if (this.touchListener != null) {
         this.touchListener.onTouch(this, event);
      }

      int action = event.getAction();
      if (action != MotionEvent.ACTION_DOWN) {
         if (action == MotionEvent.ACTION_MOVE) {
            // With a screen width of 1080, the threshold is 216. A press that began at x 100 lets
            // the parent intercept, while one that began at 300 keeps it blocked.
            boolean disallowIntercept = this.lastTouchX >= (WebUtils.screenWidth * 1.0F / 5.0F);
            this.requestDisallowInterceptTouchEvent(disallowIntercept);
         }
      } else {
         event.getRawY();
         // Only x is stored; the result of getRawY is not used.
         this.lastTouchX = event.getRawX();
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
      getScrollMarker();
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      return super.onTouchEvent(event);
   }

   public void setOnTouchListenerWebview(View.OnTouchListener listener) {
      this.touchListener = listener;
      getScrollMarker();
   }

   public void setParent(int parentId) {
      getScrollMarker();
   }

   public void setWebViewPage(BrowserActivity activity) {
      getScrollMarker();
   }
}
