/*
 * Shows one screening as a list of label and value rows, and leads on to that screening's history
 * or to a new entry form. The screening summary arrives as a serialized argument. onCreateView
 * asks ScreeningService for the screening's forms. getScreeningViewCallBack stores the reply in
 * the ScreeningViewModel singleton and binds its form list to the adapter, or else puts a message
 * in the list's empty view. The add button fetches the blank form the same way and, when the reply
 * holds one, replaces this fragment with AddScreeningFragment.
 */
package org.lanvalio.chaaps.fragments.screening;

import android.content.Context;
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

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

/**
 * A fragment to show the Screen details
 *
 */
public class ScreeningViewFragment extends BaseFragment {

    /**
     * Argument key for the screening summary: getInstance writes it and onCreate reads it back.
     */
    private static final String SCREENING_TYPE_KEY = "screeningTypeId";

    private ListView mScreeningListView;
    /**
     * Set once in onCreate from the arguments; the menu, both requests and the add screen all read
     * from it.
     */
    private ScreeningListModel.ScreeningData mScreeningData;

    private ScreeningService mScreeningService;

    /**
     * Passes the summary through the arguments Bundle, which Android restores when it recreates
     * the fragment, unlike constructor parameters.
     */
    public static ScreeningViewFragment getInstance(ScreeningListModel.ScreeningData screeningData) {
        ScreeningViewFragment screeningViewFragment = new ScreeningViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SCREENING_TYPE_KEY, screeningData);
        screeningViewFragment.setArguments(bundle);
        return screeningViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        mScreeningData = (ScreeningListModel.ScreeningData) getArguments().getSerializable(SCREENING_TYPE_KEY);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, so only the history entry from
        // screen_history is shown.
        menu.clear();
        inflater.inflate(R.menu.screen_history, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.show_history:
                // The history screen is keyed by the screening type id, not by the latest
                // screening id used for the list.
                ScreeningHistoryFragment screeningHistoryFragment = ScreeningHistoryFragment.getInstance(mScreeningData.screeningTypeId);
                BaseActivity.replaceFragment(getActivity(), screeningHistoryFragment);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new service is built each time the view is created, so it is bound to the current
        // activity.
        mScreeningService = new ScreeningService(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_screening_type, container, false);
        mAQuery = new AQuery(getActivity(), rootView);

        mScreeningListView = Util.getListViewWithEmptyView(mAQuery);
        // A blank empty-view text stays while the request runs; a failed reply later replaces it
        // with a message.
        Util.setListViewEmptyViewText(mAQuery, "");
        // Runs only after mScreeningListView is assigned, because the callback sets the adapter on
        // it.
        loadScreeningList();

        mAQuery.id(R.id.customAddButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFormList();
            }
        });

        return rootView;
    }

    private void loadFormList() {
        // The string names the public callback method below, so the two names must match.
        mScreeningService.getScreeningForms(mScreeningData.formId, new CallBack(this, "getScreeningFormCallBack"), true);
    }

    /**
     * Saves the reply as the shared ScreeningFormModel before checking it, so AddScreeningFragment
     * can read the form from that singleton.
     */
    public void getScreeningFormCallBack(Object sender, Object result) {
        ScreeningFormModel.getInstance().setList((ScreeningFormModel) result);
        // Prefixing with "" turns a null code into the text "null", so a missing code fails the
        // check instead of throwing; only code "0" with valid data opens the add screen.
        if (("" + ScreeningFormModel.getInstance().response.code).equalsIgnoreCase("0")
                && ScreeningFormModel.getInstance().isValidateData()) {
            BaseActivity.replaceFragment(getActivity(), AddScreeningFragment.getInstance(mScreeningData));
        } else {
            showToast("Cannot find any form against your request");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(getString(R.string.screening), false);
        if (mScreeningData != null && mScreeningData.screeningType != null) {
            setTitleBarBelowText("" + mScreeningData.screeningType.name);
        }
    }

    private void loadScreeningList() {
        // The latest screening id is the default; the intent extra below can override it.
        String screeningTypeId = mScreeningData.latestScreeningId;
        // An id passed in the activity's intent takes precedence once, then is consumed
        if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("screenTypeIdKey")) {
            screeningTypeId = getActivity().getIntent().getStringExtra("screenTypeIdKey");
            getActivity().getIntent().removeExtra("screenTypeIdKey");
        }
        mScreeningService.getScreeningViewList(screeningTypeId, new CallBack(this, "getScreeningViewCallBack"), true);
    }

    /**
     * If result is null, setList clears the singleton and getInstance builds an empty model whose
     * code is null, so the check reads "null" and the empty-view message is shown.
     */
    public void getScreeningViewCallBack(Object sender, Object result) {
        ScreeningViewModel.getInstance().setList((ScreeningViewModel) result);
        if (("" + ScreeningViewModel.getInstance().response.code).equalsIgnoreCase("0") && ScreeningViewModel.getInstance().isValidateData()) {
            mScreeningListView.setAdapter(new ScreeningViewAdapter(getActivity(), ScreeningViewModel.getInstance().response.data.screening.content.formList));
        } else {
            Util.setListViewEmptyViewText(mAQuery, "Cannot find the Screening");
        }
    }

    /**
     * Shows the form list held by the model, one row per form, with the position used as the row
     * id.
     */
    private class ScreeningViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<ScreeningViewModel.Form> dataList;

        public ScreeningViewAdapter(Context context, ArrayList<ScreeningViewModel.Form> screeningTypeList) {
            mInflater = LayoutInflater.from(context);
            this.dataList = screeningTypeList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public ScreeningViewModel.Form getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListViewHolder holder = null;
            // Inflates and caches the two text views only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                holder = new ListViewHolder();
                convertView = mInflater.inflate(R.layout.screening_view_item, parent, false);
                holder.tvScreeningLabel = (TextView) convertView.findViewById(R.id.tvScreeningLabel);
                holder.tvScreeningDefaultValue = (TextView) convertView.findViewById(R.id.tvScreeningDefaultValue);
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            final ScreeningViewModel.Form dto = getItem(position);

            holder.tvScreeningLabel.setText(TextUtils.getFormatTextNA(dto.label));
            holder.tvScreeningDefaultValue.setText(TextUtils.getFormatTextNA(dto.defaultValue));

            return convertView;
        }

    }


    /**
     * Caches a row's text views so findViewById runs once per inflated row.
     */
    private class ListViewHolder {
        TextView tvScreeningLabel;
        TextView tvScreeningDefaultValue;
    }

}
