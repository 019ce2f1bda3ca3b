/*
 * Reads the empty-field message from resources once, at construction. It accepts text only when
 * trimming leaves at least one character, and null counts as empty.
 */
package org.lanvalio.chaaps.util.validator.validator;

import android.content.Context;

import org.lanvalio.chaaps.R;

/**
 * Rejects empty or blank text.
 */
public class NotEmptyValidator {

    private final String mMessage;

    public NotEmptyValidator(Context context) {
        mMessage = context.getString(R.string.validator_empty);
    }

    public boolean isValid(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }

    public String getMessage() {
        return mMessage;
    }
}
