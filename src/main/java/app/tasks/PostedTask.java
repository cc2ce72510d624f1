/*
 * A Runnable whose kind picks one of three jobs and whose target is cast to the type that kind
 * expects. A wrong pairing throws ClassCastException when run.
 */
package app.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import app.browser.BrowserActivity;
import app.camera.activity.CameraActivity;
import app.ui.DownloadProgressUpdater;
import app.ui.DownloadStartListener;
import app.webview2.WebUtils;

import capture.CaptureHandler;
import capture.WorkerThread;

import com.example.web.browser.mobile.app.R;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

import ui.BrowserHolder;

/**
 * 7: a download finished, the download bar hides. 10 and 11: the download of a TaskRunnable of kind 8
 * (X5 view) or 9 (platform view) gets its bar. 12: the scanner decodes the picked image off the UI
 * thread, then delivers on it.
 */
public final class PostedTask implements Runnable {

    public final int kind;
    public final Object target;

    public PostedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7:
                ((BrowserActivity) ((DownloadProgressUpdater) target).clickListener.arg2).bottomBar.setVisibility(View.GONE);
                return;
            case 10:
            case 11:
                TaskRunnable task = (TaskRunnable) target;
                // Kind 10 takes the activity from a BrowserHolder in task.first, and kind 11 from
                // a DownloadStartListener. In both cases task.second must be a String.
                BrowserActivity browser = kind == 10
                        ? ((BrowserHolder) task.first).browser : ((DownloadStartListener) task.first).activity;
                WebUtils.setupControls(browser, (String) task.second);
                return;
            // Every kind other than 7, 10 and 11 lands here and treats target as a CameraActivity.
            // This branch decodes a whole image, so it belongs on a worker thread.
            default:
                CameraActivity activity = (CameraActivity) target;
                Result result = null;
                // A null path, or a file BitmapFactory cannot read, leaves bitmap null, and the
                // scan then reports failure.
                Bitmap bitmap = activity.imagePath == null ? null : BitmapFactory.decodeFile(activity.imagePath);
                if (bitmap != null) {
                    // Needs one int per pixel: a 4000x3000 image takes 12,000,000 ints, about 48
                    // MB.
                    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    result = WorkerThread.decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
                }
                // A final copy so that the lambda can capture the result.
                Result decoded = result;
                // UI work goes back to the main thread, and the progress dialog is dismissed on
                // both outcomes.
                activity.runOnUiThread(() -> {
                    activity.progressDialog.dismiss();
                    if (decoded != null) {
                        CaptureHandler.returnResult(activity, decoded.getText());
                    } else {
                        Toast.makeText(activity, R.string.scan_failed, Toast.LENGTH_SHORT).show();
                    }
                });
        }
    }
}
