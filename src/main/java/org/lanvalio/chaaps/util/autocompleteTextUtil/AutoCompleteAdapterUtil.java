/*
 * Builds the drop-down adapter for an AutoCompleteTextView whose suggestions come either from a
 * remote URL or from the typed text itself. Callers must call setParams first, because it resets
 * both flags. Only after that may they change the search mode and call getAutocompleteAdapter. On
 * each filtering pass, the worker thread shows the spinner and fetches mUrl plus the encoded text.
 * It then hands the result to the response listener together with a data listener, and that data
 * listener fills the FilterResults. publishResults then swaps the adapter's suggestion list on the
 * UI thread and hides the spinner.
 */
package org.lanvalio.chaaps.util.autocompleteTextUtil;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.autocompleteTextUtil.Listeners.AutoCompleteDataListener;
import org.lanvalio.chaaps.util.autocompleteTextUtil.Listeners.AutoCompleteResponseListener;

public class AutoCompleteAdapterUtil {

    /**
     * Set by setParams; it supplies runOnUiThread for the filter callbacks and is the context of
     * every adapter built by getAutocompleteAdapter.
     */
    private FragmentActivity mActivity;
    /**
     * When false, filtering returns an empty result without any request or listener call.
     */
    private boolean mIsSearchable = true;
    /**
     * When true, no HTTP request is made and no spinner is shown; the listener receives the raw
     * typed text.
     */
    private boolean mIsLocalSearch = false;
    private AQuery mAQuery;
    private String mUrl;
    private int mLayoutId;
    private AutoCompleteResponseListener mResponseListener;
    /**
     * Timestamp of the first filtering pass, set only while it is 0, so each log line shows the
     * milliseconds elapsed since that first pass.
     */
    private long mServiceLogTime=0;

    /**
     * Returns a new, unconfigured object; setParams must still be called on it before an adapter
     * is used.
     */
    public AutoCompleteAdapterUtil getInstance(){
        return new AutoCompleteAdapterUtil();
    }

    public void setIsSearchable(boolean isSearchable){
        mIsSearchable = isSearchable;
    }

    public void setIsLocalSearch(boolean isLocalSearch){
        mIsLocalSearch = isLocalSearch;
    }


    /**
     * The flags are reset here to searchable and remote, so setIsSearchable or setIsLocalSearch
     * only take effect when called after this method.
     */
    public void setParams(FragmentActivity activity, AQuery aQuery, String url, int layoutId, AutoCompleteResponseListener response){
        mActivity = activity;
        mAQuery = aQuery;
        mUrl = url;
        mLayoutId = layoutId;
        mResponseListener = response;
        mIsSearchable = true;
        mIsLocalSearch = false;
    }


    /**
     * Each call builds a new adapter that reads this object's fields at filter time, so a later
     * updateDynamicUrl or setParams also changes adapters built earlier.
     */
    public AutoCompleteTextAdapter getAutocompleteAdapter(){
        return new AutoCompleteTextAdapter(mActivity);
    }

    /**
     * Hide progress view
     */
    private void hideProgressView(){
        // Runs on the caller's thread; its only caller here is publishResults, inside a runnable
        // already posted to the UI thread.
        AutoCompleteUtil.hideAutoCompleteProgressView(mAQuery, mLayoutId);
    }


    /**
     * Show progress view
     */
    private void showProgressView() {
        // Called from the filter's worker thread, so the view change is posted to the UI thread;
        // with no activity the spinner is simply not shown.
        if (mActivity != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AutoCompleteUtil.showAutoCompleteProgressView(mAQuery, mLayoutId);
                }
            });
        }
    }

    /**
     * Fetch results for the search text (unless searching locally) and pass them to the response listener
     */
    private void performAutocompleteAction(String searchText, final AutoCompleteDataListener followupDataListener) {
        // In remote mode the typed text is encoded and appended to mUrl, for example base "…?q="
        // plus "card", and the request blocks the filter thread. In local mode the listener
        // receives the typed text itself in place of a response body.
        if (!mIsLocalSearch){
            searchText = Util.callServiceWithHttpConnection(mUrl+Uri.encode(searchText)).toString();
        }

        // Without a listener, setRequiredData is never called, so the filter publishes its default
        // empty list.
        if (mResponseListener != null){
            mResponseListener.serviceResponse(searchText, followupDataListener);
        }
    }

    /**
     * Replaces the whole base URL, not just a part of it; mUrl is read on every request, so the
     * next typed text uses the new value.
     */
    public void updateDynamicUrl(String updateString){
        mUrl = updateString;
    }

    /**
     * Keeps its own suggestions list and overrides getCount and getItem to read it, so that list,
     * not ArrayAdapter's internal one, decides what the drop-down shows.
     */
    public class AutoCompleteTextAdapter extends ArrayAdapter<HashMap<String, Object>> implements Filterable {
        private LayoutInflater mInflater;
        private ArrayList<HashMap<String, Object>> suggestions = new ArrayList<>();

        AutoCompleteTextAdapter(Context context) {
            // The row layout passed to super is not used for rows; getView inflates
            // R.layout.autocomplete_text instead.
            super(context, android.R.layout.simple_dropdown_item_1line);
            mInflater = LayoutUtil.getLayoutInflater(context);
        }

        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return suggestions.get(position);
        }

        @Override    // --------------------------------- Code for showing each row of suggestions
        public View getView(int position, View v, ViewGroup parent) {
            final HashMap<String, Object> searchItem = getItem(position);

            ViewHolder holder;
            // A null v means there is no recycled row, so a new row is inflated and its child
            // views are cached in a ViewHolder tag; reused rows read the holder back.
            if (v == null) {
                holder = new ViewHolder();

                v = mInflater.inflate(R.layout.autocomplete_text, parent, false);
                holder.textViewName = v.findViewById(R.id.autocomplete_name);
                holder.textViewSecondName = v.findViewById(R.id.autocomplete_codeText);
                holder.imgSearchedProvider = v.findViewById(R.id.imgSearchedProvider);
                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }

            // A missing or null NAME value throws at the first setText and is swallowed, leaving a
            // recycled row with its earlier contents.
            try {
                holder.textViewName.setText(searchItem.get(AutoCompleteUtil.NAME).toString());
                if (searchItem.containsKey(AutoCompleteUtil.SPECIALITY)) {
                    holder.textViewSecondName.setText(searchItem.get(AutoCompleteUtil.SPECIALITY).toString());
                    holder.textViewSecondName.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewSecondName.setVisibility(View.GONE);
                }


                // IMG_ID is checked before PT_IMG_ID, so an item with both loads the provider
                // image; either URL is formatted from the user token, the id and the size
                // "100x100", with a placeholder drawable.
                if(searchItem.containsKey(AutoCompleteUtil.IMG_ID)) {
                    BaseService.downloadImageWithVolley(String.format(Urls.providerProfileImageUrl(), DocToMeApplication.prefs.getUserToken(),
                            searchItem.get(AutoCompleteUtil.IMG_ID).toString(), "100x100"), holder.imgSearchedProvider, R.drawable.male_contact_picture_circle);
                    holder.imgSearchedProvider.setVisibility(View.VISIBLE);
                } else if (searchItem.containsKey(AutoCompleteUtil.PT_IMG_ID)) {
                    BaseService.downloadImageWithVolley(String.format(Urls.patientProfileImageUrl(), DocToMeApplication.prefs.getUserToken(),
                            searchItem.get(AutoCompleteUtil.PT_IMG_ID).toString(), "100x100"), holder.imgSearchedProvider, R.drawable.male_contact_picture_circle);
                    holder.imgSearchedProvider.setVisibility(View.VISIBLE);
                } else {
                    holder.imgSearchedProvider.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {

            }
            return v;
        }
        @Override
        public Filter getFilter() {
            // A new Filter is created on every getFilter call; all of them write to the same outer
            // suggestions list through publishResults.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    Filter.FilterResults filterResults = new Filter.FilterResults();
                    if(constraint != null){
                        // The timestamp is only recorded while it is still 0, so it never moves
                        // after the first pass.
                        if(mServiceLogTime==0){
                            mServiceLogTime=System.currentTimeMillis();
                        }
                        Logger.log("log time ::"+(System.currentTimeMillis()-mServiceLogTime)+" :: "+constraint);
                        try{
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetInvalidated();
                                }
                            });
                            // This empty default stays, with count 0, when searching is off or the
                            // listener never calls back.
                            filterResults.values = new ArrayList<HashMap<String, Object>>();
                            if(mIsSearchable){
                                if(!mIsLocalSearch){
                                    showProgressView();
                                }

                                // The callback overwrites values and count; for example, a list of
                                // 3 maps gives count 3, and a null list becomes an empty list with
                                // count 0.
                                performAutocompleteAction(constraint.toString(), new AutoCompleteDataListener() {
                                    @Override
                                    public void setRequiredData(ArrayList<HashMap<String, Object>> data) {
                                        ArrayList<HashMap<String, Object>> list = data;
                                        if(list == null) {
                                            list = new ArrayList<>();
                                        }
                                        filterResults.values = list;
                                        filterResults.count = list.size();
                                    }
                                });


                            }
                        } catch (Exception e){
                            Logger.logException(e);
                        }
                    }
                    return filterResults;
                }

                // --------------------------------------------------------------------------------
                @Override
                protected void publishResults(final CharSequence constraint, final FilterResults results) {
                    // Filter already calls publishResults on the UI thread, so this runnable runs
                    // at once there.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try{
                                if (results != null && results.values != null){
                                    // suggestions is replaced only when the values are non-null,
                                    // so an empty list also replaces it but a null one keeps the
                                    // previous suggestions.
                                    suggestions = (ArrayList<HashMap<String, Object>>) results.values;
                                }
                                if (results != null && results.count > 0){
                                    // clear() empties ArrayAdapter's internal list, which getCount
                                    // and getItem do not read, so the new suggestions stay visible
                                    // after the change notification.
                                    clear();
                                    notifyDataSetChanged();
                                } else{
                                    notifyDataSetInvalidated();
                                }
                            }catch (Exception e){
                                Logger.logException(e);
                            }
                            // Mirrors performFiltering, which shows the spinner only in remote
                            // mode.
                            if(!mIsLocalSearch){
                                hideProgressView();
                            }
                        }
                    });
                }

            };
        }

    }

    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        TextView textViewName, textViewSecondName;
        RoundedImageView imgSearchedProvider;
    }

}
