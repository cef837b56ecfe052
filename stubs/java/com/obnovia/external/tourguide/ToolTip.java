// Stand-in for the vendored TourGuide's ToolTip (com.github.worker8:tourguide is not served): the
// code only declares a field of this type and never builds one.
package com.obnovia.external.tourguide;

/**
 * Empty, unlike the TourGuide library's ToolTip, which carries a tip's title, description and
 * colours.
 */
public class ToolTip {
}
