/*
 * Adapts a list of SpinnerItem objects to spinner rows, showing each item's "title" entry as text
 * and tinting rows whose selected flag is set. getView and getDropDownView both read titles
 * through getTitle, and both read items through getItem, which uses the mObjects field.
 * setSpinnerData swaps that list and clearSpinnerSelection resets its flags, and each then calls
 * notifyDataSetChanged so views are rebuilt.
 */
package org.lanvalio.chaaps.util.spinnerUtil;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {
    private ArrayList<SpinnerItem> mObjects;
    private final Context mContext;

    public SpinnerAdapter(Context context, ArrayList<SpinnerItem> objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        this.mObjects = objects;
        mContext = context;
    }

    /**
     * Builds the closed-spinner view: the title gets fixed padding, and the background is reset to
     * white before the selected check so a recycled row never keeps an earlier selection colour.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutUtil.getLayoutInflater(mContext)
                    .inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        // When the title is not valid, a recycled view keeps its previous padding.
        TextView tvTitle = (TextView) convertView.findViewById(android.R.id.text1);
        String title = getTitle(position);

        if (TextUtils.isTextValid(title)) {
            tvTitle.setText(title);
            tvTitle.setPadding(15,30,15,30);
        } else {
            tvTitle.setText("");
        }

        convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        SpinnerItem spinnerItem = getItem(position);

        if (spinnerItem != null && spinnerItem.selected) {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext,
                    R.color.spinner_selection_bg));
        }

        return convertView;
    }

    /**
     * Falls back to "" when the item, its displayItem map or the title key is missing, so callers
     * can set the text without a null check on those paths.
     */
    private String getTitle(int position) {
        String title = "";
        SpinnerItem spinnerItem = getItem(position);

        if (spinnerItem != null && spinnerItem.displayItem != null && spinnerItem.displayItem
                .containsKey(SpinnerUtil.TITLE)) {
            title = spinnerItem.displayItem.get(SpinnerUtil.TITLE);
        }

        return title;
    }

    /**
     * Reads from mObjects instead of the array held by ArrayAdapter, so it follows the list passed
     * to setSpinnerData.
     */
    @Override
    public SpinnerItem getItem(int position) {
        return mObjects.get(position);
    }


    /**
     * Inflates R.layout.spinner_item directly, so a resource set through setDropDownViewResource
     * is not used for these rows.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutUtil.getLayoutInflater(mContext)
                    .inflate(R.layout.spinner_item, parent, false);
        }

        String title = getTitle(position);

        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setText(title);

        return convertView;
    }

    public ArrayList<SpinnerItem> getSpinnerData() {
        return this.mObjects;
    }

    public void setSpinnerData(ArrayList<SpinnerItem> objects) {
        this.mObjects = objects;
        notifyDataSetChanged();
    }

    /**
     * A null list is a no-op; otherwise every flag is cleared in place and views are redrawn.
     */
    public void clearSpinnerSelection() {
        if (mObjects == null)
            return;

        for (SpinnerItem spinnerItem : mObjects) {
            spinnerItem.selected = false;
        }
       notifyDataSetChanged();
    }
}
