/*
 * Robolectric shadow for AbsSpinner that forwards setSelection straight to the framework's own
 * method through a @Direct reflector. This skips ShadowAbsSpinner's handling of the call.
 */
package com.obnovia.main;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test host: a spinner reports a new selection on its next layout, as on a device (Robolectric's
 * own shadow reports it at once, inside setSelection).
 */
@Implements(AbsSpinner.class)
public class ShadowDeviceSpinner extends ShadowAbsSpinner {

    /**
     * The spinner this shadow wraps, injected by Robolectric.
     */
    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    protected void setSelection(int position) {
        // Calls the real AbsSpinner.setSelection instead of ShadowAbsSpinner's, so the selection
        // is reported the way the framework reports it.
        reflector(AbsSpinnerReflector.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
