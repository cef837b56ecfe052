// Replacement for the vendored duo navigation drawer's toggle (nl.psdcompany:duo-navigation-drawer
// is not served): the action bar's menu button opens and closes the DuoDrawerLayout.
package com.obnovia.external.duoNavigation.widgets;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.obnovia.external.duoNavigation.views.DuoDrawerLayout;

public class DuoDrawerToggle extends ActionBarDrawerToggle {

    public DuoDrawerToggle(Activity activity, DuoDrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
