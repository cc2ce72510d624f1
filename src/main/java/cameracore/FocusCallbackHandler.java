/*
 * Posts the focus result, with success boxed as the message object, once per request. The handler
 * is cleared after sending, so further callbacks are dropped until a new request sets it again.
 */
package cameracore;

import android.hardware.Camera;
import android.os.Handler;

// Tells the handler, as message messageId, that the camera has focused.
public final class FocusCallbackHandler implements Camera.AutoFocusCallback {

    public Handler handler;
    public int messageId;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Handler target = handler;
        if (target != null) {
            target.obtainMessage(messageId, success).sendToTarget();
            handler = null;
        }
    }
}
