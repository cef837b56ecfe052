/*
 * A plain holder with no validation. value may be any int, and the view draws negatives as 0;
 * color is a packed int handed to Paint.
 */
package com.obnovia.utils.Views;

/**
 * One segment of a StackedBarChartView: its value and colour.
 */
public class StackedBarChartData {

    private int value;
    private int color;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
