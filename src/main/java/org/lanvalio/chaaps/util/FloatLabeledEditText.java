package org.lanvalio.chaaps.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.spinnerUtil.MaterialSpinner;

/**
 * An input field with its label above it. The field is the child from the layout: an EditText
 * (R.id.etFloating), a MaterialSpinner (R.id.customMaterialSpinner) or an autocomplete view.
 */
public class FloatLabeledEditText extends LinearLayout {
    private final TextView mHintView;

    public FloatLabeledEditText(Context context) {
        this(context, null);
    }

    public FloatLabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The label follows its field: hidden while the field is hidden, shown while it shows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        EditText field = getEditText();
        if (field != null) {
            mHintView.setVisibility(field.getVisibility());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setHint(CharSequence hint) {
        mHintView.setText(hint);
    }

    public void setHintColor(int color) {
        mHintView.setTextColor(color);
    }

    /**
     * The first EditText inside, whatever id it has been given since.
     */
    public EditText getEditText() {
        return findEditText(this);
    }

    public MaterialSpinner getSpinner() {
        return findViewById(R.id.customMaterialSpinner);
    }

    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup) {
                EditText editText = findEditText((ViewGroup) child);
                if (editText != null) {
                    return editText;
                }
            }
        }
        return null;
    }
}
