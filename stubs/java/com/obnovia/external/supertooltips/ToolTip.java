// Replacement for the vendored SuperToolTips (com.nhaarman.supertooltips has no Position nor
// ToolTipManager): what a tooltip shows and how.
package com.obnovia.external.supertooltips;

/**
 * Built by chained calls; ToolTipManager shows it.
 */
public class ToolTip {

    public enum Position {LEFT, RIGHT, TOP, BOTTOM}

    public enum AnimationType {FROM_MASTER_VIEW, FROM_TOP, NONE}

    int textResId;
    CharSequence text;
    int color;
    Position position = Position.BOTTOM;
    AnimationType animationType = AnimationType.FROM_MASTER_VIEW;
    boolean shadow;

    public ToolTip withText(int resId) {
        this.textResId = resId;
        return this;
    }

    public ToolTip withText(CharSequence text) {
        this.text = text;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withPosition(Position position) {
        this.position = position;
        return this;
    }

    public ToolTip withAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        return this;
    }

    public ToolTip withShadow() {
        this.shadow = true;
        return this;
    }
}
