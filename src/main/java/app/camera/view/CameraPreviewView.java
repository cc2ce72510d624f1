/*
 * A plain View subclass with only the two-argument constructor that layout inflation uses, so it
 * can be declared in XML; it draws nothing itself.
 */
package app.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// The frame drawn over the camera preview.
public class CameraPreviewView extends View {

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
