/*
 * A single, process-wide instance that queues Runnables on a one-thread executor. Jobs posted from
 * any thread, such as a StatEvent or a TaskRunnable, never overlap and run in the order post was
 * called.
 */
package app.webview2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs posted work in order on one background thread.
public final class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
