/*
 * Shows the answered entries of the current screening form as a preview list and uploads them when
 * the save menu item is chosen. onCreate reads the screening type id stored by getInstance.
 * onCreateView builds the service and list view, then filters the shared
 * ScreeningUtil.mScreeningFormDataList into screenFromAnsList and binds it to the inner adapter.
 * saveScreeningData turns that same filtered list into a JSON object keyed by each entry's key, so
 * the upload carries exactly the rows on screen. saveScreeningFormCallBack stores the reply in the
 * shared GeneralModel, returns to ScreeningViewFragment when the code is "0", and shows the server
 * message as a toast in every case.
 */
package org.lanvalio.chaaps.fragments.screening;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.screening.util.ScreeningFormDataModel;
import org.lanvalio.chaaps.fragments.screening.util.ScreeningUtil;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Util;

public class ScreeningPreviewFormFragment extends BaseFragment {
    private static final String SCREEN_TYPE_ID_KEY = "screen_type_id_key";
    /**
     * Starts as "" and is overwritten in onCreate with the argument value, which is null if the
     * bundle lacks the key.
     */
    private String mScreeningTypeId = "";
    private ScreeningService mScreeningService;
    private ListView mScreeningListView;
    /**
     * Filled by setScreeningListAdapter during onCreateView and read by saveScreeningData, so a
     * save depends on the view having been created first.
     */
    private ArrayList<ScreeningFormDataModel> screenFromAnsList;

    /**
     * The id travels in the arguments bundle because Android recreates fragments through the
     * no-argument constructor and restores only their arguments.
     */
    public static ScreeningPreviewFormFragment getInstance(String screenTypeId) {
        ScreeningPreviewFormFragment f = new ScreeningPreviewFormFragment();
        Bundle b = new Bundle();
        b.putString(SCREEN_TYPE_ID_KEY, screenTypeId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu, so only the items from screen_form_preview are shown.
        menu.clear();
        inflater.inflate(R.menu.screen_form_preview, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionSave:
                saveScreeningData();
                // Returning true marks the tap as handled; any other item id goes to the
                // superclass.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built with getInstance; a bare
        // constructor would fail here.
        mScreeningTypeId = getArguments().getString(SCREEN_TYPE_ID_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mScreeningService = new ScreeningService(getActivity());
        View view = inflater.inflate(R.layout.fragment_screening_list, container, false);
        mAQuery = new AQuery(getActivity(), view);

        mScreeningListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty view shows no text while the list has no rows.
        Util.setListViewEmptyViewText(mAQuery, "");
        setScreeningListAdapter();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    private void setScreeningListAdapter() {
        screenFromAnsList = manageFormPreviewList();
        ScreeningFormPreviewAdapter adapter = (new ScreeningFormPreviewAdapter(screenFromAnsList));
        mScreeningListView.setAdapter(null);
        mScreeningListView.setAdapter(adapter);
    }

    // Keeps only the form entries that have an answer
    private ArrayList<ScreeningFormDataModel> manageFormPreviewList() {
        ArrayList<ScreeningFormDataModel> emptyFilteredScreeningFormList = new ArrayList<ScreeningFormDataModel>();
        for (ScreeningFormDataModel item : ScreeningUtil.mScreeningFormDataList) {
            // Both a null answer and an empty answer are dropped, and order is kept; answers
            // "Yes", "" and null give a list of one entry.
            if (item.answer != null && !item.answer.isEmpty())
                emptyFilteredScreeningFormList.add(item);
        }
        return emptyFilteredScreeningFormList;
    }

    private void saveScreeningData() {
        // Requires the shared ScreeningFormModel to already hold a loaded form response with its
        // data.
        String formTitle = ScreeningFormModel.getInstance().response.data.title;
        JSONObject dataObj = new JSONObject();
        // A later entry with the same key replaces an earlier one in the JSON object. If put
        // throws, the error is logged and the request still goes out with the entries added so
        // far.
        try {
            for (ScreeningFormDataModel item : screenFromAnsList) {
                dataObj.put(item.key, item.answer);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // "content" holds the JSONObject itself; encounter, pid and token are read from the app
        // preferences at save time.
        params.put("content", dataObj);
        params.put("form_title", formTitle);
        params.put("screening_type_id", mScreeningTypeId);
        params.put("encounter", DocToMeApplication.prefs.getUserEncounter());
        params.put("pid", DocToMeApplication.prefs.getPid());
        params.put("token", DocToMeApplication.prefs.getUserToken());

        // The CallBack gets this fragment and the handler's name as a string, so the string must
        // match saveScreeningFormCallBack below.
        mScreeningService.saveScreenFormData(params, new CallBack(this,
                "saveScreeningFormCallBack"), true);

    }

    public void saveScreeningFormCallBack(Object sender, Object response) {
        // Installs the reply as the shared GeneralModel instance before its code and message are
        // read from it.
        GeneralModel.getInstance().setList((GeneralModel) response);
        // Prefixing "" turns the code into a String whatever its type; a null code becomes "null"
        // and does not match "0".
        String statusCode = "" + GeneralModel.getInstance().response.code;
        if (statusCode.equalsIgnoreCase("0")) {
            Util.popupUntilPassingFragment(getActivity(),
                    ScreeningViewFragment.class.getName());
        }
        // Runs after both success and failure; a null message is shown as the text "null".
        showToast("" + GeneralModel.getInstance().response.message);
    }

    /**
     * Caches a row's two TextViews in the view tag, so recycled rows skip findViewById.
     */
    private class ListViewHolder {
        TextView tvLabel;
        TextView tvAnsText;
    }

    private class ScreeningFormPreviewAdapter extends BaseAdapter {

        private ArrayList<ScreeningFormDataModel> mDataList;
        private LayoutInflater mInflater = LayoutInflater
                .from(getActivity());

        public ScreeningFormPreviewAdapter(
                ArrayList<ScreeningFormDataModel> dataList) {
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return (mDataList.size());
        }

        @Override
        public ScreeningFormDataModel getItem(int i) {
            return (mDataList.get(i));
        }

        @Override
        public long getItemId(int i) {
            return (i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ListViewHolder holder;
            View view;
            // A null convertView means a new row: it is inflated, its views are looked up, and the
            // holder is attached. Otherwise the holder is taken back from the tag.
            if (convertView == null) {
                holder = new ListViewHolder();
                convertView = mInflater.inflate(R.layout.screening_form_preview_list_item, viewGroup, false);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tvFormLabel);
                holder.tvAnsText = (TextView) convertView.findViewById(R.id.tvAnsText);
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }
            view = convertView;

            ScreeningFormDataModel screeningFormDataModel = getItem(position);
            if (screeningFormDataModel != null) {
                // The list passed in was already filtered for answers, so this check passes for
                // every row here.
                if (screeningFormDataModel.answer != null
                        && !screeningFormDataModel.answer.isEmpty()) {
                    if (screeningFormDataModel.label != null) {
                        holder.tvLabel.setText(screeningFormDataModel.label);
                    }
                    if (screeningFormDataModel.answer != null) {
                        holder.tvAnsText.setText(screeningFormDataModel.answer);
                    }
                }

            }



            return view;
        }

    }

}
