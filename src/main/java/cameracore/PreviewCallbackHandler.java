/*
 * Reads the preview size from the camera's current parameters and sends it as arg1 and arg2 with
 * the raw frame bytes. Clearing the handler afterwards drops later frames, even under a repeating
 * callback, until the next request.
 */
package cameracore;

import android.hardware.Camera;
import android.os.Handler;

// Hands one preview frame to the handler as message messageId (width, height, data).
public final class PreviewCallbackHandler implements Camera.PreviewCallback {

    public Handler handler;
    public int messageId;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Handler target = handler;
        if (target != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            target.obtainMessage(messageId, size.width, size.height, data).sendToTarget();
            handler = null;
        }
    }
}
