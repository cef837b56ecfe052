/*
 * Callback for text changes, receiving the new text and whether it is empty.
 */
package com.obnovia.utils.textfieldboxes;

public interface SimpleTextChangedWatcher {
    void onTextChanged(String text, boolean isEmpty);
}
