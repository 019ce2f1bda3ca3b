/*
 * EditText that reports AUTOFILL_TYPE_NONE, so Android's autofill framework treats the field as
 * not autofillable. Its constructors only pass through to AppCompatEditText.
 */
package org.lanvalio.chaaps.fragments.Vitals.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextSearch extends AppCompatEditText {

    public EditTextSearch(Context context) {
        super(context);
    }

    public EditTextSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getAutofillType() {
        return View.AUTOFILL_TYPE_NONE;
    }
}
