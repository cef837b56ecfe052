// Stand-in for the support library's ViewCompat (com.android.support is not on Maven Central), which hellocharts 1.5.8 calls.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
