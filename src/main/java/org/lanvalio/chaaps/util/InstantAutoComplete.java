/*
 * An auto-complete field that offers suggestions even when empty, filtering on focus and opening
 * its drop-down on touch. Both happen only while the externally managed isDataSelected flag is
 * false, so a caller sets the flag once a value is chosen to stop the list reappearing.
 */
package org.lanvalio.chaaps.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class InstantAutoComplete extends AppCompatAutoCompleteTextView {

    /**
     * Only setIsDataSelected changes this flag; the view never sets it itself.
     */
    private boolean isDataSelected;

    public InstantAutoComplete(Context context) {
        super(context);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Empty text also counts as enough; with a threshold of 2, "" and "ab" pass while "a" does
     * not.
     */
    @Override
    public boolean enoughToFilter() {
        return getText().length() == 0 || getText().length() >= getThreshold();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && getAdapter() != null && !isDataSelected) {
            // Filters on the current text, which may be empty, so the suggestions are ready as
            // soon as focus arrives.
            performFiltering(getText(), 0);
        }
    }

    public boolean isDataSelected() {
        return isDataSelected;
    }

    public void setIsDataSelected(boolean isDataSelected) {
        this.isDataSelected = isDataSelected;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDataSelected) {
            // Runs for every touch event, not just a tap, before the normal handling.
            showDropDown();
        }
        return super.onTouchEvent(event);
    }
}
