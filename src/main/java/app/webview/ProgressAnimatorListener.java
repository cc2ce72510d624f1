/*
 * An animator end listener shared by both web view hosts. Mode 0 reads the bar from a
 * BrowserController, and any other mode reads it from a WebViewConfigurator.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

// Hides the progress bar once its animation has reached 100.
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {

    public final int mode;
    public final Object target;

    public ProgressAnimatorListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressBar bar = mode == 0 ? ((BrowserController) target).progressBar : ((WebViewConfigurator) target).progressBar;
        // The bar is checked for 100 rather than hidden on every end, because a cancelled
        // animation also ends; one stopped short of 100 leaves the bar in view.
        if (bar.getProgress() == 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
