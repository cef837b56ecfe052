/*
 * Autocomplete text field that, when placed directly inside a TextInputLayout, passes the layout's
 * hint to the input method. The floating hint belongs to the layout and not to this view, so
 * without this step the keyboard's EditorInfo would carry no hint text.
 */
package com.obnovia.utils.textfieldboxes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

public class TextInputAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public TextInputAutoCompleteTextView(Context context) {
        super(context);
    }

    public TextInputAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Fills the hint only when a connection was created and nothing has set one already, so an
        // explicit hint is kept.
        if (connection != null && outAttrs.hintText == null) {
            ViewParent parent = this.getParent();
            // Only the direct parent is checked, so a layout that wraps an intermediate container
            // is not found.
            if (parent instanceof TextInputLayout) {
                outAttrs.hintText = ((TextInputLayout) parent).getHint();
            }
        }
        return connection;
    }
}
