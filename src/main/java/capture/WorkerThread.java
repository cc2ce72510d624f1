/*
 * Runs its own looper so decode requests queue on it one at a time. readyLatch opens only once
 * handler exists, and CaptureHandler waits on it before sending a frame. Each decode message
 * carries the frame bytes with width in arg1 and height in arg2, and gets an answer on
 * captureHandler: msg_scan_success with the decoded text, or msg_scan_failure.
 */
package capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.web.browser.mobile.app.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.concurrent.CountDownLatch;

// Decodes preview frames off the UI thread and tells the capture handler how each went.
public final class WorkerThread extends Thread {

    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public Handler handler;
    public final Handler captureHandler;

    public WorkerThread(Handler captureHandler) {
        this.captureHandler = captureHandler;
    }

    public static Result decode(LuminanceSource source) {
        try {
            // A new reader per call tries every format MultiFormatReader supports by default; the
            // ReaderException it throws when nothing is found becomes null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare, on this thread, so the handler is bound to this thread's
        // looper and not to the caller's.
        handler = new Handler(Looper.myLooper(), this::handleMessage);
        readyLatch.countDown();
        Looper.loop();
    }

    private boolean handleMessage(Message message) {
        if (message.what == R.id.msg_quit) {
            // Quitting the looper lets Looper.loop return, ending run and the thread.
            Looper.myLooper().quit();
            return true;
        }
        byte[] data = (byte[]) message.obj;
        // The crop is the whole frame, from origin 0,0 at full width and height with no mirroring:
        // for a 640 by 480 preview the source spans all 640 by 480 luminance bytes.
        Result result = decode(new PlanarYUVLuminanceSource(data, message.arg1, message.arg2,
                0, 0, message.arg1, message.arg2, false));
        if (result != null) {
            captureHandler.obtainMessage(R.id.msg_scan_success, result.getText()).sendToTarget();
        } else {
            captureHandler.sendEmptyMessage(R.id.msg_scan_failure);
        }
        return true;
    }
}
