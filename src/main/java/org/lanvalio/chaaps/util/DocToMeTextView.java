/*
 * The view owns one SpannableStringBuilder that grows with every add call. Each call appends a
 * piece, colours only that piece's range, and then sets the whole builder as the view's text
 * again. Pieces keep adding up until reset, which clears both the builder and the shown text, so
 * the view must be reset before it is filled again.
 */
package org.lanvalio.chaaps.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView built up from pieces: black labels and grey values, as in "With: Dr. Smith".
 */
public class DocToMeTextView extends AppCompatTextView {
    /**
     * Grey used for the value pieces added by addNormalTextForPatient.
     */
    private static final int VALUE_COLOR = Color.parseColor("#707070");
    private final SpannableStringBuilder mContent = new SpannableStringBuilder();

    public DocToMeTextView(Context context) {
        super(context);
    }

    public DocToMeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocToMeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addNormalBlackText(String text) {
        append(text, Color.BLACK);
    }

    public void addNormalTextForPatient(String text) {
        append(text, VALUE_COLOR);
    }

    public void reset() {
        mContent.clear();
        setText("");
    }

    private void append(String text, int color) {
        int start = mContent.length();
        // Null becomes empty text, so its span then covers zero characters.
        mContent.append(text != null ? text : "");
        // EXCLUSIVE_EXCLUSIVE stops this colour from spreading onto text that is appended right
        // after it.
        mContent.setSpan(new ForegroundColorSpan(color), start, mContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(mContent);
    }
}
