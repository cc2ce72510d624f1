/*
 * Keeps the Camera in a static field shared by every instance, so callers go openDriver, then
 * startPreview, then ask for focus and frames. Both requests are ignored unless a camera is open
 * and the preview is running. Results come back through the two callback objects, each loaded with
 * the Handler and message id to report to just before the camera is asked.
 */
package cameracore;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

// Opens the camera on the preview surface and hands preview frames out one at a time.
public final class CameraController {

    /**
     * Static, so openDriver on any instance reuses a camera that another instance already opened.
     */
    public static Camera camera;
    public static CameraController instance;

    public final Context context;
    public boolean previewing;
    /**
     * True by default, so each requestPreviewFrame yields at most one frame; false registers a
     * callback the camera calls for every frame.
     */
    public boolean oneShotPreview = true;
    public final PreviewCallbackHandler previewCallback = new PreviewCallbackHandler();
    public final FocusCallbackHandler focusCallback = new FocusCallbackHandler();

    public CameraController(Context context) {
        this.context = context;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open returns null when the device has no back-facing camera, hence the second
            // null check.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        // The previewing flag makes a repeat call a no-op instead of restarting a running preview.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void requestAutoFocus(Handler handler, int messageId) {
        if (camera != null && previewing) {
            // Handler and id go into the callback before autoFocus, so the callback knows where to
            // report when focusing ends.
            focusCallback.handler = handler;
            focusCallback.messageId = messageId;
            camera.autoFocus(focusCallback);
        }
    }

    public void requestPreviewFrame(Handler handler, int messageId) {
        if (camera != null && previewing) {
            previewCallback.handler = handler;
            previewCallback.messageId = messageId;
            if (oneShotPreview) {
                camera.setOneShotPreviewCallback(previewCallback);
            } else {
                camera.setPreviewCallback(previewCallback);
            }
        }
    }
}
