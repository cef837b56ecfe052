// Replacement for the vendored bottom navigation (com.aurelhubert:ahbottomnavigation is not served).
package com.obnovia.external.BottomNavigation;

/**
 * One tab of the bottom navigation: its title and its icon (a drawable resource).
 */
public class AHBottomNavigationItem {

    private final String title;
    private final int drawableRes;

    /**
     * Carries no colour, unlike the library's item.
     */
    public AHBottomNavigationItem(String title, int drawableRes) {
        this.title = title;
        this.drawableRes = drawableRes;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawableRes() {
        return drawableRes;
    }
}
