/*
 * A menu item with id android.R.id.home, group, category and order 0, and the given title.
 */
package menu;

import android.content.Context;

import androidx.appcompat.view.menu.ActionMenuItem;

// The toolbar's home item.
public final class NavigationMenuItem extends ActionMenuItem {

    public NavigationMenuItem(Context context, CharSequence title) {
        super(context, 0, android.R.id.home, 0, 0, title);
    }
}
