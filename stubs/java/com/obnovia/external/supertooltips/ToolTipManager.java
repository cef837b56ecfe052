// Stand-in for the vendored SuperToolTips ToolTipManager (not in the served library): shows the
// tooltips through the served com.nhaarman.supertooltips.ToolTipRelativeLayout.
package com.obnovia.external.supertooltips;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

/**
 * Shows one tooltip at a time over the activity's content, pointing at a view. A tap on the
 * tooltip, a new tooltip or closeActiveTooltip removes it.
 */
public class ToolTipManager {

    private final Activity activity;
    private ToolTipRelativeLayout layer;
    private ToolTipView active;

    public ToolTipManager(Activity activity) {
        this.activity = activity;
    }

    public void showToolTip(ToolTip toolTip, View view) {
        closeActiveTooltip();
        if (layer == null) {
            layer = new ToolTipRelativeLayout(activity);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layer,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        active = layer.showToolTipForView(toolTip.served, view);
        active.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
            @Override
            public void onToolTipViewClicked(ToolTipView toolTipView) {
                // the served view has removed itself
                if (active == toolTipView) {
                    active = null;
                }
            }
        });
    }

    public void closeActiveTooltip() {
        if (active != null) {
            active.remove();
            active = null;
        }
    }
}
