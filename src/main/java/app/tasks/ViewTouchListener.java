/*
 * A touch listener that keeps a given view focused. It checks focus first, so requestFocus runs
 * only when the view lacks it.
 */
package app.tasks;

import android.view.MotionEvent;
import android.view.View;

// Gives the web view focus when a touch goes down or up on it; the touch goes on as usual.
public final class ViewTouchListener implements View.OnTouchListener {

    public final int mode;
    public final View view;

    public ViewTouchListener(int mode, View view) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !view.hasFocus()) {
            view.requestFocus();
        }
        // Returning false leaves the event to the touched view's own handlers, so scrolling and
        // clicks still work.
        return false;
    }
}
