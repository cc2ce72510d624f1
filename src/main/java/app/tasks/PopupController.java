/*
 * An abstract popup anchored to a view, shown at given coordinates.
 */
package app.tasks;

import android.view.View;

public abstract class PopupController {

    public View anchor;

    public abstract boolean isShowing();

    public abstract void show(int x, int y, boolean useOffsets, boolean showTitle);
}
