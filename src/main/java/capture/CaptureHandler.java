/*
 * Lives on the main looper and runs a decode loop with WorkerThread: each frame goes to the
 * worker, a failure asks for the next frame, and a success returns the text to the host and
 * finishes it. Auto-focus is asked for again each time it reports while the state is PREVIEW.
 * CameraController.instance must be set with its camera open before construction, or no frame is
 * ever requested.
 */
package capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.webview2.CameraHost;

import cameracore.CameraController;

import com.example.web.browser.mobile.app.R;

// Runs the scan: starts the preview and the decoding, then returns the text found.
public final class CaptureHandler extends Handler {

    public static final int PREVIEW = 1;
    public static final int SUCCESS = 2;
    public static final int DONE = 3;

    public final CameraHost host;
    public final WorkerThread workerThread;
    public int state;

    public CaptureHandler(CameraHost host, String characterSet, Object decodeFormats) {
        super(Looper.getMainLooper());
        this.host = host;
        workerThread = new WorkerThread(this);
        workerThread.start();
        // Starting at SUCCESS lets restartPreviewAndDecode pass its guard and begin the first
        // round.
        state = SUCCESS;
        CameraController.instance.startPreview();
        restartPreviewAndDecode();
    }

    public static void returnResult(CameraHost host, String text) {
        // The caller gets RESULT_OK with the decoded text as EXTRA_TEXT.
        host.setResult(Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT, text));
        host.finish();
    }

    private void restartPreviewAndDecode() {
        if (state == SUCCESS) {
            state = PREVIEW;
            try {
                // Blocks the main thread until the worker has built its handler; without this the
                // frame request could carry a null handler and the frame would be dropped. An
                // interrupt is ignored and the request goes ahead anyway.
                workerThread.readyLatch.await();
            } catch (InterruptedException ignored) {
            }
            CameraController.instance.requestPreviewFrame(workerThread.handler, R.id.msg_decode);
            CameraController.instance.requestAutoFocus(this, R.id.msg_auto_focus);
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.msg_auto_focus) {
            // Once a success sets the state to SUCCESS, a late focus report stops the focus cycle.
            if (state == PREVIEW) {
                CameraController.instance.requestAutoFocus(this, R.id.msg_auto_focus);
            }
        } else if (message.what == R.id.msg_scan_success) {
            state = SUCCESS;
            returnResult(host, (String) message.obj);
        } else if (message.what == R.id.msg_scan_failure) {
            // Focus keeps cycling on its own, so a failed decode only needs a fresh frame.
            state = PREVIEW;
            CameraController.instance.requestPreviewFrame(workerThread.handler, R.id.msg_decode);
        }
    }
}
