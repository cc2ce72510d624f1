/*
 * An animator update listener that copies each animated integer into the host's progress bar and
 * into its progress field, keeping the two equal. The chrome clients read that field to decide
 * when to finish the bar.
 */
package app.webview;

import android.animation.ValueAnimator;

// Mode 0 serves a BrowserController, mode 1 a WebViewConfigurator.
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int mode;
    public final Object target;

    public ProgressUpdateListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values; a float animator would throw
        // ClassCastException here.
        int value = (Integer) animation.getAnimatedValue();
        // Any mode other than 0 is treated as a WebViewConfigurator.
        if (mode == 0) {
            BrowserController controller = (BrowserController) target;
            controller.progressBar.setProgress(value);
            controller.progress = value;
        } else {
            WebViewConfigurator configurator = (WebViewConfigurator) target;
            configurator.progressBar.setProgress(value);
            configurator.progress = value;
        }
    }
}
