/*
 * Focus listener that checks an EditText when it loses focus. It parses the text as an integer and
 * sets an error when the value is outside the inclusive range min to max.
 */
package org.lanvalio.chaaps.fragments.Vitals.util;

import android.view.View;
import android.widget.EditText;

import org.lanvalio.chaaps.util.TextUtils;

public class OnFocusChangeListenerForMinMax implements View.OnFocusChangeListener {
    private int min, max;
    private String mErrorText;

    public OnFocusChangeListenerForMinMax(int min, int max, String errorText) {
        this.min = min;
        this.max = max;
        this.mErrorText = errorText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (v != null && v instanceof EditText) {
                // Only text that TextUtils.isValidValues accepts is parsed. Integer.valueOf throws
                // NumberFormatException for text such as "98.6".
                if (TextUtils.isValidValues(((EditText) v).getText().toString())) {
                    String value = ((EditText) v).getText().toString();
                    // Both bounds are inclusive. With min 30 and max 250, "250" passes while "251"
                    // and "29" get the error.
                    if (Integer.valueOf(value) >= min && Integer.valueOf(value) <= max) {
                    } else {
                        ((EditText) v).setError(String.format(mErrorText, min + "", max + ""), null);
                    }
                }
            }
        }
    }
}
