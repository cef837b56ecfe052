// Stand-in for the support library's SparseArrayCompat that material-calendarview 1.4.3 names
// (com.android.support is not served): the androidx one under the old name.
package android.support.v4.util;

public class SparseArrayCompat<E> extends androidx.collection.SparseArrayCompat<E> {
}
