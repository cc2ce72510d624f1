/*
 * Holds a map from string keys to linked lists of u_2 items, sized up front by the capacity given,
 * plus an ItemSource that getSource returns exactly as last assigned.
 */
package app.webview2;

import androidx.fragment.app.u_2;

import events.ItemSource;

import java.util.HashMap;
import java.util.LinkedList;

public final class ListRegistry {

    public final HashMap<String, LinkedList<u_2>> map;
    public ItemSource source;

    public ListRegistry(int capacity) {
        map = new HashMap<>(capacity);
    }

    public static void addToList(LinkedList<u_2> list, u_2 item) {
        list.add(item);
    }

    public ItemSource getSource() {
        return source;
    }
}
