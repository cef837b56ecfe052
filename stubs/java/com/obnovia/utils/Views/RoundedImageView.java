// Stand-in for the app's vendored RoundedImageView: hands on to the served
// com.makeramen.roundedimageview.RoundedImageView.
package com.obnovia.utils.Views;

import android.content.Context;
import android.util.AttributeSet;

public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
