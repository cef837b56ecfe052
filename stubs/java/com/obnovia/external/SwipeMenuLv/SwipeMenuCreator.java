// Replacement for the vendored swipe-menu list (com.baoyz.swipemenulistview is not served).
package com.obnovia.external.SwipeMenuLv;

/**
 * Fills the menu of a row; called for each row the list shows.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
