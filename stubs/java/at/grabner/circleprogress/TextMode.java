// Replacement for Circle-Progress-View (com.github.jakob-grabner:Circle-Progress-View is not served).
package at.grabner.circleprogress;

/**
 * What the centre of the circle shows: VALUE, the current value rounded.
 */
public enum TextMode {
    /**
     * The only mode here; the library's TextMode also has PERCENT and TEXT.
     */
    VALUE
}
