// Replacement for the vendored swipe-menu list (com.baoyz.swipemenulistview is not served).
package com.obnovia.external.SwipeMenuLv;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu behind one row: its items, in the order they were added (that order is the index the
 * click listener receives), and the adapter's view type of the row.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();
    private final int viewType;

    /**
     * Takes a view type, not the Context that the library's SwipeMenu takes.
     */
    SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    public int getViewType() {
        return viewType;
    }
}
