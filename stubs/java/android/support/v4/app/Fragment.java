// Stand-in for the old support library's Fragment, which Glide 3.7.0's with() overloads and
// instanceof checks name; the app's fragments are androidx ones, so nothing is ever one of these.
package android.support.v4.app;

/**
 * Empty, unlike the support library's Fragment, which has a lifecycle and a view.
 */
public class Fragment {
}
