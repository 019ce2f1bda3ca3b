package org.lanvalio.chaaps.util.validator;

import java.util.ArrayList;

/**
 * The fields of a screen to check together.
 */
public class Form {

    private final ArrayList<Validate> mValidates = new ArrayList<>();

    public void addValidates(Validate validate) {
        mValidates.add(validate);
    }

    /**
     * Checks every field, so each invalid one shows its error, and returns true when all pass.
     */
    public boolean validate() {
        boolean valid = true;
        for (Validate validate : mValidates) {
            valid &= validate.isValid();
        }
        return valid;
    }
}
