/*
 * Prints each screen as an indented tree of its content view: class, resource id, visibility when
 * not VISIBLE, and text for TextViews, two more spaces per level. The camera screen is created and
 * started, then resumed inside a guard that catches NullPointerException, and its tree is printed
 * either way.
 */
package app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.browser.BrowserActivity;
import app.browser.FileChooserActivity;
import app.camera.activity.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Starts each screen under Robolectric and prints its views. Run by the README's start command.
@RunWith(RobolectricTestRunner.class)
public class ShowScreens {

    @Test
    public void show() {
        print(Robolectric.buildActivity(BrowserActivity.class).setup());
        print(Robolectric.buildActivity(FileChooserActivity.class).setup());
        // Built step by step instead of with setup, so the resume alone can be wrapped in the try.
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).create().start();
        try {
            camera.resume();
        } catch (NullPointerException e) {
            System.out.println("CameraActivity.onResume stopped: " + e.getMessage());
        }
        print(camera);
    }

    private static void print(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        System.out.println("== " + activity.getClass().getSimpleName());
        // android.R.id.content is the frame the activity's layout is placed in, so window
        // decoration above it is left out.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // getResourceEntryName gives the bare name, such as copy_button for R.id.copy_button;
        // views without an id print none.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // VISIBLE prints nothing, so only hidden views are marked.
        String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE";
        System.out.println(indent + view.getClass().getSimpleName() + id + visibility + text);
        // WebView extends ViewGroup, so it is excluded by type to print it as a leaf.
        if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
