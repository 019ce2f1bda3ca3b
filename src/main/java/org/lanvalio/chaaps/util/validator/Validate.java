/*
 * Runs one field's NotEmptyValidator list, in the order the validators were added, against the
 * TextView's current text. The first failure sets its message as the view's error and stops the
 * run. Passing every validator clears the error, and Form calls isValid for each of its fields.
 */
package org.lanvalio.chaaps.util.validator;

import android.widget.TextView;

import java.util.ArrayList;

import org.lanvalio.chaaps.util.validator.validator.NotEmptyValidator;

/**
 * The validators of one field. The first one that fails shows its message as the field's error.
 */
public class Validate {

    private final TextView mSourceView;
    private final ArrayList<NotEmptyValidator> mValidators = new ArrayList<>();

    public Validate(TextView sourceView) {
        mSourceView = sourceView;
    }

    public void addValidator(NotEmptyValidator validator) {
        mValidators.add(validator);
    }

    public boolean isValid() {
        for (NotEmptyValidator validator : mValidators) {
            if (!validator.isValid(mSourceView.getText())) {
                mSourceView.setError(validator.getMessage());
                return false;
            }
        }
        // Clearing here removes an error left by an earlier failed check once the text passes.
        // With no validators added, the field always passes.
        mSourceView.setError(null);
        return true;
    }
}
