package org.lanvalio.chaaps.util.autocompleteTextUtil;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import at.grabner.circleprogress.CircleProgressView;

import com.androidquery.AQuery;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.FloatLabeledEditText;
import org.lanvalio.chaaps.util.InputUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.autocompleteTextUtil.Listeners.AutoCompleteCrossListener;
import org.lanvalio.chaaps.util.autocompleteTextUtil.Listeners.OnAutoCompleteSelected;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

/**
 * Static helpers for custom autocomplete layouts. Each helper finds its FrameLayout through AQuery
 * by the header view id.
 */
public class AutoCompleteUtil {


    /**
     * NAME must stay "name" while CustomAutoCompleteTextViewBack reads that literal key from
     * selected maps.
     */
    public static String NAME = "name";
    public static String SPECIALITY = "specialty";
    public static String ID = "id";
    public static String SPECIALITY_ID = "specialty_id";
    public static String DESCRIPTION = "description";
    public static String FAX = "fax";
    public static String PHONE = "phone";
    public static String LOCATION = "location";
    public static String BILL_TYPE = "billtype";
    public static String IMG_ID = "img_id";
    public static String PT_IMG_ID = "pt_img_id";
    public static final String TITLE = "title";
    public static final String OBJECT = "object";
    public static String FORMAT = "format";
    public static String LINK = "link";


    /**
     * Get custom view of AutoComplete Text View
     * @param aQuery aquery object
     * @param headerViewId layout view id
     * @param hintText hint of text
     * @param isRequired is field required
     * @return AutoCompleteTextView
     */
    public static AutoCompleteTextView getCustomAutoCompleteTv(final AQuery aQuery, int headerViewId, String hintText, final boolean isRequired){
        // The header view must be a FrameLayout that contains customAutoCompleteTv. A threshold of
        // 3 starts filtering from the third typed character.
        FrameLayout frameLayout = (FrameLayout) aQuery.id(headerViewId).getView();
        AutoCompleteTextView autoCompleteTextView = frameLayout.findViewById(R.id.customAutoCompleteTv);
        autoCompleteTextView.setHint(hintText);
        autoCompleteTextView.setThreshold(3);
        return autoCompleteTextView;
    }

    /*Method to return the AutoCompleteTextView held by the frame layout*/
    private static AutoCompleteTextView getAutoCompleteLayout(FrameLayout frameLayout, String hintText){
        TextInputLayout textInputLayout = frameLayout.findViewById(R.id.floatingTextInputLayout);
        // An empty hint leaves the layout's own hint in place. hintText must not be null.
        if(!hintText.isEmpty()){
            textInputLayout.setHint(hintText);
        }
        return textInputLayout.findViewById(R.id.customAutoCompleteTv);
    }

    /**
     * Show auto complete progress view
     * @param aQuery aquery object of current view
     * @param headerViewId layout view id
     */
    public static void showAutoCompleteProgressView(AQuery aQuery, int headerViewId){
        // Unlike the hide method, this has no null checks. The header and its
        // autoCompleteCircleView must exist, and the call must run on the UI thread.
        FrameLayout frameLayout = (FrameLayout) aQuery.id(headerViewId).getView();

        CircleProgressView circleProgressView = frameLayout.findViewById(R.id.autoCompleteCircleView);
        circleProgressView.setShowTextWhileSpinning(false);
        circleProgressView.spin();
        circleProgressView.setSpinSpeed(5f);
        circleProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding auto complete progress view
     * @param aQuery aQuery object
     * @param headerViewId view id
     */
    public static void hideAutoCompleteProgressView(AQuery aQuery, int headerViewId){

        // Tolerates a missing header or progress view and logs any exception, so it is safe to
        // call when the progress view was never shown.
        try{
            FrameLayout frameLayout = (FrameLayout) aQuery.id(headerViewId).getView();
            if(frameLayout != null){
                CircleProgressView circleProgressView = frameLayout.findViewById(R.id.autoCompleteCircleView);
                if(circleProgressView != null){
                    circleProgressView.stopSpinning();
                    circleProgressView.clearAnimation();
                    circleProgressView.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            Logger.logException(e);
        }

    }

    /**
     * Show auto complete image view
     * @param aQuery aquery object of current view
     * @param headerViewId layout view id of header view
     */
    public static void showAutoCompleteImage(AQuery aQuery, int headerViewId){
        FrameLayout frameLayout = (FrameLayout) aQuery.id(headerViewId).getView();

        frameLayout.findViewById(R.id.customAutoCompleteImageView).setVisibility(View.VISIBLE);
    }


    /**
     * Hide auto complete image view
     * @param aQuery aquery object of current view
     * @param headerViewId layout view id
     */
    public static void hideAutoCompleteImage(AQuery aQuery, int headerViewId){
        FrameLayout frameLayout = (FrameLayout) aQuery.id(headerViewId).getView();

        frameLayout.findViewById(R.id.customAutoCompleteImageView).setVisibility(View.GONE);
    }


    /**
     * Method to set autocomplete field with local data
     * @param context local context
     * @param autoCompleteView autocompleteTextView
     * @param dataList local data to search in
     * @param selectedText default parameter for title text
     * @param onAutoCompleteSelected listener for selected element
     */
    public static void setWithLocalData(final FragmentActivity context, final AutoCompleteTextView autoCompleteView,
                                        final ArrayList<? extends Object> dataList, String selectedText,
                                        final OnAutoCompleteSelected onAutoCompleteSelected){
        //If custom text is passed to show in the field updating the same
        selectedText =  ""+selectedText;
        autoCompleteView.setText(selectedText);
        autoCompleteView.setSelection(selectedText.length());
        // AutoCompleteTextView applies a threshold of 1 to any value at or below 0.
        autoCompleteView.setThreshold(0);

        /*Show list on click*/
        autoCompleteView.setOnClickListener(v -> {
            // A fresh adapter on each click resets the dropdown to the full list, discarding
            // earlier filtering. The dropdown opens 350 ms later.
            final AutoCompleteUtil.LocalDataAdapter localDataAdapter
                    = new AutoCompleteUtil.LocalDataAdapter(context, dataList);
            autoCompleteView.setAdapter(localDataAdapter);
            new Handler().postDelayed(autoCompleteView::showDropDown, 350);
        });

        /*Show on focus*/
        autoCompleteView.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                final AutoCompleteUtil.LocalDataAdapter localDataAdapter
                        = new AutoCompleteUtil.LocalDataAdapter(context, dataList);
                autoCompleteView.setAdapter(localDataAdapter);
                new Handler().postDelayed(autoCompleteView::showDropDown, 350);
            }
        });

        /*Set on item selected*/
        autoCompleteView.setOnItemClickListener((parent, view, position, id) -> {
            final Object object = parent.getItemAtPosition(position);
            if(onAutoCompleteSelected != null){

                // The adapter is reset before the callback, so the next dropdown starts from the
                // full list again. If no listener is given, the click does nothing here.
                AutoCompleteUtil.LocalDataAdapter localDataAdapter
                        = new AutoCompleteUtil.LocalDataAdapter(context, dataList);
                autoCompleteView.setAdapter(localDataAdapter);

                //Callback
                onAutoCompleteSelected.onItemSelected(object);

                //Show the selected element in field
                autoCompleteView.setText(object.toString());
            }
        });

    }

    /**
     * Get custom view of AutoComplete Text View
     * @param aQuery aquery object
     * @param headerViewId layout view id
     * @param hintText hint of text
     * @param isRequired is field required
     * @return AutoCompleteTextView
     */
    public static AutoCompleteTextView getFloatingAutoCompleteTv(final AQuery aQuery, int headerViewId, String hintText, final boolean isRequired){
        FrameLayout frameLayout = (FrameLayout) aQuery.id(headerViewId).getView();
        AutoCompleteTextView autoCompleteTextView = getAutoCompleteLayout(frameLayout, hintText, isRequired);
        if(autoCompleteTextView != null){
            autoCompleteTextView.setThreshold(3);
            // Each call takes the next value of the shared counter, so every field created this
            // way gets a distinct view id. The return value is null if the layout has no
            // customAutoCompleteTv.
            autoCompleteTextView.setId(++InputUtil.sFieldsIdCount);
        }
        return autoCompleteTextView;
    }


    /*Method to return the AutoCompleteTextView held by the frame layout*/
    private static AutoCompleteTextView getAutoCompleteLayout(FrameLayout frameLayout, String hintText, boolean isRequired){
        // This overload looks inside autoCompleteFloatLabeled, while the two-argument overload
        // looks inside floatingTextInputLayout. An empty hint keeps the existing hint, which the
        // cross-click handlers rely on by passing "".
        FloatLabeledEditText floatLabeledEditText = frameLayout.findViewById(R.id.autoCompleteFloatLabeled);
        if(!hintText.isEmpty()){
            floatLabeledEditText.setHint(Util.getSpannedString(frameLayout.getContext(), hintText, isRequired));
        }
        return (AutoCompleteTextView) floatLabeledEditText.getEditText();
    }


    /**
     * Show auto complete cross image view
     * @param aQuery aquery object of current view
     * @param headerViewId layout view id of header view
     * @param listen - true for onClick
     * @param autoCompleteCrossListener listener for cross click action
     */
    public static void showAutoCompleteCrossImage(final AQuery aQuery, final int headerViewId, boolean listen, AutoCompleteCrossListener autoCompleteCrossListener){
        // Does nothing when aQuery is null or the header view is missing. The layout must contain
        // customAutoCompleteCrossImage.
        if(aQuery != null){
            FrameLayout frameLayout = (FrameLayout) aQuery.id(headerViewId).getView();
            if(frameLayout != null){

                frameLayout.findViewById(R.id.customAutoCompleteCrossImage).setVisibility(View.VISIBLE);

                /*Set on click listener to image*/
                if(listen){
                    try{
                        // Each call with listen true replaces any earlier click listener on the
                        // cross. With listen false, an earlier listener stays in place. The click
                        // clears the field, shows the keyboard, hides the cross and then calls the
                        // callback, in that order.
                        frameLayout.findViewById(R.id.customAutoCompleteCrossImage).setOnClickListener(view -> {

                            //On click on cross img; clear the value of the field
                            AutoCompleteTextView autoCompleteTextView = getAutoCompleteLayout(frameLayout, "", false);
                            if(autoCompleteTextView != null){
                                autoCompleteTextView.setText("");
                                KeyBoardUtil.showKeyboard(autoCompleteTextView);
                            }

                            //hide the current cross icon
                            hideAutoCompleteCrossImage(aQuery, headerViewId);

                            //Callback to cancel action
                            if(autoCompleteCrossListener != null){
                                autoCompleteCrossListener.onCrossClicked();
                            }
                        });
                    }catch (Exception e){
                        Logger.logException(e);
                    }
                }
            }
        }

    }


    /**
     * Hide auto complete cross image view
     * @param aQuery aquery object of current view
     * @param headerViewId layout view id
     */
    public static void hideAutoCompleteCrossImage(AQuery aQuery, int headerViewId){
        FrameLayout frameLayout = (FrameLayout) aQuery.id(headerViewId).getView();

        // No null checks: the header view and its cross image must exist.
        frameLayout.findViewById(R.id.customAutoCompleteCrossImage).setVisibility(View.GONE);
    }



    /**
     * Show auto complete cross image view
     * @param aQuery aquery object of current view
     * @param headerViewId layout view id of header view
     * @param listen - true for onClick
     * @param autoCompleteCrossListener listener for cross click action
     */
    public static void showACcrossImageForDefaultLayout(final AQuery aQuery, final int headerViewId, boolean listen, AutoCompleteCrossListener autoCompleteCrossListener){
        // Behaves exactly like showAutoCompleteCrossImage, including the field lookup through
        // autoCompleteFloatLabeled.
        if(aQuery != null){
            FrameLayout frameLayout = (FrameLayout) aQuery.id(headerViewId).getView();
            if(frameLayout != null){

                frameLayout.findViewById(R.id.customAutoCompleteCrossImage).setVisibility(View.VISIBLE);

                /*Set on click listener to image*/
                if(listen){
                    try{
                        frameLayout.findViewById(R.id.customAutoCompleteCrossImage).setOnClickListener(view -> {

                            //On click on cross img; clear the value of the field
                            AutoCompleteTextView autoCompleteTextView = getAutoCompleteLayout(frameLayout, "", false);
                            if(autoCompleteTextView != null){
                                autoCompleteTextView.setText("");
                                KeyBoardUtil.showKeyboard(autoCompleteTextView);
                            }

                            //hide the current cross icon
                            hideAutoCompleteCrossImage(aQuery, headerViewId);

                            //Callback to cancel action
                            if(autoCompleteCrossListener != null){
                                autoCompleteCrossListener.onCrossClicked();
                            }
                        });
                    }catch (Exception e){
                        Logger.logException(e);
                    }
                }
            }
        }

    }


    /*Adapter for searching the local array*/
    private static class LocalDataAdapter extends BaseAdapter implements Filterable {
        private FragmentActivity mContext;
        private ArrayList<?> mDataList;
        private ArrayList<Object> mSuggestions;

        private LocalDataAdapter(FragmentActivity context, ArrayList<?> dataList) {
            mContext = context;
            // Keeps the caller's list by reference. mSuggestions starts as a separate list holding
            // all of its elements.
            mDataList = dataList;
            setDefaultDataForDropDown();
        }

        /*This is the default data to be displayed in drop down*/
        private void setDefaultDataForDropDown() {
            mSuggestions = new ArrayList<>();
            mSuggestions.addAll(mDataList);
        }

        @Override
        public int getCount() {
            return mSuggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return mSuggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }


        @Override    // --------------------------------- Code for showing each row of suggestions
        public View getView(int position, View v, ViewGroup parent) {

            if(v == null){
                v = ListItemUtil.getInflatedLayout(mContext, R.layout.dialog_list_item, parent);

                AutoCompleteUtil.ViewHolder holder = new AutoCompleteUtil.ViewHolder();
                holder.title = ListItemUtil.getTV(v, R.id.dialogListItemTitle);
                v.setTag(holder);
            }

            final Object model = getItem(position);
            AutoCompleteUtil.ViewHolder viewHolder = (AutoCompleteUtil.ViewHolder) v.getTag();
            viewHolder.title.setText(model.toString());

            return v;

        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults filterResults = new FilterResults();
                    // A null constraint reports the full data list as the result.
                    if (constraint != null) {
                        try {

                            mContext.runOnUiThread(() -> notifyDataSetInvalidated());

                            // The filtered list is built locally; publishResults makes it the
                            // mSuggestions that getCount and getItem read.
                            ArrayList<Object> suggestions = getFilteredData(constraint);

                            if(suggestions == null){
                                suggestions = new ArrayList<>();
                            }

                            filterResults.values = suggestions;
                            filterResults.count = suggestions.size();

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } else{
                        filterResults.values = mDataList;
                        filterResults.count = mDataList.size();
                    }
                    return filterResults;
                }

                // --------------------------------------------------------------------------------
                @Override
                protected void publishResults(final CharSequence constraint, final FilterResults results) {
                    mContext.runOnUiThread(() -> {
                        try {
                            if (constraint != null) {
                                mSuggestions = results.values != null ? (ArrayList<Object>) results.values : new ArrayList<>();
                            }
                            if (results != null && results.count > 0) {
                                notifyDataSetChanged();
                            } else {
                                notifyDataSetInvalidated();
                            }

                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    });
                }

            };
        }

        /**
         * Case-insensitive substring match on toString(). For example, "car" matches "Cardiology",
         * and empty text matches every element. Order follows mDataList.
         */
        private ArrayList<Object> getFilteredData(CharSequence text){
            ArrayList<Object> filteredDataList = new ArrayList<>();
            for(Object object : mDataList){

                text = text.toString().toLowerCase();
                String objectString = object.toString().toLowerCase();

                if((objectString.contains(text)) || (objectString.equalsIgnoreCase(text.toString()))){
                    filteredDataList.add(object);
                }
            }
            return filteredDataList;
        }
    }



    private static class ViewHolder {
        public TextView title;
    }

}
