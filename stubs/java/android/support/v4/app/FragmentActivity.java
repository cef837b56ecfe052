// Stand-in for the old support library's FragmentActivity, which Glide 3.7.0's with() overloads and
// instanceof checks name; the app's activities are androidx ones, so Glide takes them as Activity.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
