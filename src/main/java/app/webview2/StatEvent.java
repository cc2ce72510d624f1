/*
 * A Runnable meant for the dispatcher's queue: when run, it writes its id as decimal text to the
 * info log under the StatEvent tag.
 */
package app.webview2;

import android.util.Log;

// A usage event; there is no statistics service here, so it is logged.
public final class StatEvent implements Runnable {

    public final int id;

    public StatEvent(int id) {
        this.id = id;
    }

    @Override
    public void run() {
        Log.i("StatEvent", String.valueOf(id));
    }
}
