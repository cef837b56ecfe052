// Replacement for the vendored duo navigation drawer (nl.psdcompany:duo-navigation-drawer is not
// served): a drawer layout whose start drawer holds the DuoMenuView.
package com.obnovia.external.duoNavigation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obnovia.external.duoNavigation.widgets.DuoDrawerToggle;

/**
 * Its children are the content and, with layout_gravity "start", the menu side, which holds the
 * DuoMenuView.
 */
public class DuoDrawerLayout extends DrawerLayout {

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoMenuView getMenuView() {
        return find(this);
    }

    private static DuoMenuView find(View view) {
        if (view instanceof DuoMenuView)
            return (DuoMenuView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DuoMenuView found = find(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * This opens the drawer at once, with animate false, and closeDrawer below closes it the same
     * way. The library's drawer slides the content aside as it opens and closes.
     */
    public void openDrawer() {
        openDrawer(GravityCompat.START, false);
    }

    public void closeDrawer() {
        closeDrawer(GravityCompat.START, false);
    }

    public boolean isDrawerOpen() {
        return isDrawerOpen(GravityCompat.START);
    }

    public void setDrawerListener(DuoDrawerToggle toggle) {
        addDrawerListener(toggle);
    }
}
