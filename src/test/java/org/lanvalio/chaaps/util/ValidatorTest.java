/*
 * Builds a Form of three EditTexts, each with a Validate holding a NotEmptyValidator. One
 * validate() call must mark every failing field with the validator_empty error, and filling the
 * fields must clear those errors.
 */
package org.lanvalio.chaaps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.validator.Form;
import org.lanvalio.chaaps.util.validator.Validate;
import org.lanvalio.chaaps.util.validator.validator.NotEmptyValidator;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void formFlagsEveryBlankFieldUntilAllAreFilled() {
        Context context = RuntimeEnvironment.getApplication();
        EditText first = new EditText(context);
        EditText last = new EditText(context);
        EditText city = new EditText(context);
        Form form = new Form();
        for (EditText field : new EditText[]{first, last, city}) {
            Validate validate = new Validate(field);
            validate.addValidator(new NotEmptyValidator(context));
            form.addValidates(validate);
        }
        first.setText("Jane");
        // Whitespace alone counts as empty.
        last.setText("   ");
        assertFalse(form.validate());
        assertNull(first.getError());
        assertEquals(context.getString(R.string.validator_empty), last.getError().toString());
        // city is flagged too, so validate() checks every field rather than stopping at the first
        // failure.
        assertEquals(context.getString(R.string.validator_empty), city.getError().toString());
        last.setText("Doe");
        city.setText("Springfield");
        assertTrue(form.validate());
        // A field that now passes has its earlier error cleared.
        assertNull(last.getError());
    }
}
