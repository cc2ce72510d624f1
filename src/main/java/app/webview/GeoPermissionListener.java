/*
 * The confirm-button listener for the location prompt. It grants the stored origin through the X5
 * callback, passing retain as false so the grant is not remembered for later requests.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

// Lets the page's origin use the location.
public final class GeoPermissionListener implements DialogInterface.OnClickListener {

    public final X5ChromeClient client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeoPermissionListener(X5ChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is ignored, since this listener is set only on the confirm button.
        callback.invoke(origin, true, false);
    }
}
