/*
 * Checks that TaskRunnable, run directly on the test thread, adds a fragment to a ListRegistry
 * under a key with no list yet.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.u_2;

import app.webview2.ListRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {

    @Test
    public void registeringAFragmentUnderAKeyWithNoListYetStartsTheList() {
        ListRegistry registry = new ListRegistry(1);
        u_2 fragment = new u_2() {};

        new TaskRunnable(registry, 4, fragment).run();

        // The registry starts empty, so its only value is the new one-element list.
        assertEquals(Collections.singletonList(fragment), registry.map.values().iterator().next());
    }
}
