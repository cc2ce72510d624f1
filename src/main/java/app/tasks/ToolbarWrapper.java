/*
 * An abstract holder of a toolbar view, its title, a window callback and a menu-prepared flag.
 */
package app.tasks;

import android.view.View;
import android.view.Window;

public abstract class ToolbarWrapper {

    public View toolbar;
    public CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuPrepared;
}
