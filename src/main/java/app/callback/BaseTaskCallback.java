/*
 * An abstract listener that a download's owner subclasses to follow its lifecycle: a start call,
 * progress counts, then one of several outcomes and a final end call. The class also holds a
 * shared text-zoom value and a helper that tints the window.
 */
package app.callback;

import android.app.Activity;

import download.TaskResult;

// A download's listener; the Downloader calls it on the main thread.
public abstract class BaseTaskCallback {

    // The web views' text zoom, kept in the preferences under "ts".
    public static int textZoom = 100;

    /**
     * Sets the window's status bar to the given ARGB color.
     */
    public static void applyPageColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public abstract void onStart();

    public abstract void onProgress(TaskResult task, int received, int total);

    public abstract void onFinish(TaskResult task);

    public abstract void onFailure();

    public abstract void onCancelled();

    public abstract void onRetry();

    public abstract void onSkip();

    public abstract void onEnd();
}
