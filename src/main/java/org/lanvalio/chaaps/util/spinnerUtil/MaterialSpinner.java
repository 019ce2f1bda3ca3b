package org.lanvalio.chaaps.util.spinnerUtil;

import android.content.Context;
import android.util.AttributeSet;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

/**
 * Drop-down field of the app's forms. The chosen row's title is the field text.
 */
public class MaterialSpinner extends MaterialBetterSpinner {

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getSelectedText() {
        return getText() == null ? "" : getText().toString();
    }
}
