// Stand-in for the vendored SuperToolTips ToolTip: hands on to the served
// com.nhaarman.supertooltips.ToolTip (the served one has no Position).
package com.obnovia.external.supertooltips;

/**
 * A tooltip's text, colour, animation and shadow, built in a chain. The position is kept for the
 * caller; the served tooltip view places itself above or below its view.
 */
public class ToolTip {

    public enum AnimationType {
        FROM_MASTER_VIEW
    }

    public enum Position {
        RIGHT
    }

    final com.nhaarman.supertooltips.ToolTip served = new com.nhaarman.supertooltips.ToolTip();
    Position position;

    public ToolTip withText(String text) {
        served.withText(text);
        return this;
    }

    public ToolTip withText(int resId) {
        served.withText(resId);
        return this;
    }

    public ToolTip withColor(int color) {
        served.withColor(color);
        return this;
    }

    public ToolTip withPosition(Position position) {
        this.position = position;
        return this;
    }

    public ToolTip withAnimationType(AnimationType type) {
        served.withAnimationType(com.nhaarman.supertooltips.ToolTip.AnimationType.valueOf(type.name()));
        return this;
    }

    public ToolTip withShadow() {
        served.withShadow();
        return this;
    }
}
