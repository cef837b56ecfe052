// Replacement for the vendored duo navigation drawer's menu (nl.psdcompany:duo-navigation-drawer is
// not served): the list of options; a tap on one reports its position and item.
package com.obnovia.external.duoNavigation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DuoMenuView extends ListView {

    public interface OnMenuClickListener {
        void onFooterClicked();

        void onHeaderClicked();

        void onOptionClicked(int position, Object objectClicked);
    }

    public DuoMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub has no header or footer views, so it never calls onHeaderClicked or
     * onFooterClicked.
     */
    public void setOnMenuClickListener(final OnMenuClickListener listener) {
        setOnItemClickListener((parent, view, position, id) ->
                listener.onOptionClicked(position, parent.getItemAtPosition(position)));
    }
}
