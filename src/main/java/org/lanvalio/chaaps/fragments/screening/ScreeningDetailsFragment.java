/*
 * Shows the answers of one saved screening as a list of label and value rows. getInstance stores
 * the screening type id and screening id as arguments, and onCreate reads them back. onCreateView
 * then builds the list and asks ScreeningService for the details. The reply arrives in
 * getScreeningDetailsCallBack, whose name matches the string given to CallBack. That method
 * replaces the shared ScreeningDetailModel instance, then either binds its form entries to the
 * adapter or writes an error into the list's empty view.
 */
package org.lanvalio.chaaps.fragments.screening;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Util;

public class ScreeningDetailsFragment extends BaseFragment {

    /**
     * Argument keys for the bundle built in getInstance; onCreate must read with these same
     * strings.
     */
    private static final String SCREENING_TYPE_KEY = "screeningTypeId";
    private static final String SCREENING_ID_KEY = "screeningId";
    /**
     * Both start empty and are replaced in onCreate; Bundle.getString gives null for a key that
     * was never put.
     */
    private String mScreeningTypeId = "", mScreeningId = "";
    private ScreeningService mScreeningService;
    private ListView mScreeningDetailListView;

    /**
     * Builds the fragment with its ids in the arguments bundle, which Android keeps when it
     * recreates the fragment, unlike plain fields.
     */
    public static ScreeningDetailsFragment getInstance(String screeningTypeId, String screeningId) {
        ScreeningDetailsFragment fragment = new ScreeningDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SCREENING_TYPE_KEY, screeningTypeId);
        bundle.putString(SCREENING_ID_KEY, screeningId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the fragment to have been built through getInstance, since getArguments() is null
        // when no arguments were set.
        mScreeningTypeId = getArguments().getString(SCREENING_TYPE_KEY);
        mScreeningId = getArguments().getString(SCREENING_ID_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new service is made each time the view is built, bound to the current activity.
        mScreeningService = new ScreeningService(getActivity());
        View view = inflater.inflate(R.layout.fragment_screening_type, container, false);
        mAQuery = new AQuery(getActivity(), view);

        mScreeningDetailListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty view text starts blank, so no message shows while the request is still
        // pending.
        Util.setListViewEmptyViewText(mAQuery, "");

        // The request goes out before the view is returned; the list only fills when the callback
        // runs.
        loadScreeningDetails();
        mScreeningDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        return view;
    }

    private void loadScreeningDetails() {
        // Sends the signed-in user's id from the application prefs, then the type id and screening
        // id, then the flag true.
        mScreeningService.getScreeningDetails(DocToMeApplication.prefs.getUserId(), mScreeningTypeId, mScreeningId, new CallBack(this, "getScreeningDetailsCallBack"), true);
    }

    public void getScreeningDetailsCallBack(Object caller, Object data) {
        // Overwrites the process-wide model with this reply, so any later getInstance call sees
        // these details.
        ScreeningDetailModel.getInstance().setList((ScreeningDetailModel) data);
        Logger.log("getScreeningDetailsCallBack ");
        // Walks the null chain down to the form list. An empty, non-null form list still passes,
        // which gives zero rows and leaves the empty view text blank rather than showing the
        // error.
        if (ScreeningDetailModel.getInstance().response.data != null && ScreeningDetailModel.getInstance().response.data.screeningDetail != null && ScreeningDetailModel.getInstance().response.data.screeningDetail.content != null && ScreeningDetailModel.getInstance().response.data.screeningDetail.content.form != null) {
            mScreeningDetailListView.setAdapter(new ScreeningDetailAdapter(getActivity(), ScreeningDetailModel.getInstance().response.data.screeningDetail.content.form));
        } else {
            Util.setListViewEmptyViewText(mAQuery, "Cannot find the Screening Details");
        }
    }

    /**
     * Adapts the form entries to rows, reusing row views through ListViewHolder.
     */
    private class ScreeningDetailAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        /**
         * This initial list is replaced in the constructor, so the adapter always works on the
         * list it was given.
         */
        private ArrayList<ScreeningDetailModel.ScreeningForm> dataList = new ArrayList<ScreeningDetailModel.ScreeningForm>();

        public ScreeningDetailAdapter(Context context, ArrayList<ScreeningDetailModel.ScreeningForm> list) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            // Keeps the caller's list itself, so getCount and getItem reflect that same object.
            this.dataList = list;
        }

        @Override
        public int getCount() {
            return this.dataList.size();
        }

        @Override
        public ScreeningDetailModel.ScreeningForm getItem(int position) {
            return this.dataList.get(position);
        }

        @Override
        public long getItemId(int pos) {
            // Row id is just the position, since entries carry no numeric id here.
            return pos;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ListViewHolder holder;
            // A null view means a new row; otherwise the recycled row's holder saves repeated
            // findViewById lookups.
            if (view == null) {
                holder = new ListViewHolder();
                view = mInflater.inflate(R.layout.screening_detail_item, parent, false);
                holder.tvFormLabel = (TextView) view.findViewById(R.id.tvFormLabel);
                holder.tvFormAnswer = (TextView) view.findViewById(R.id.tvFormValue);
                view.setTag(holder);
            } else {
                holder = (ListViewHolder) view.getTag();
            }

            final ScreeningDetailModel.ScreeningForm screeningItem = this.getItem(position);

            // Both branches set text, so a recycled row never keeps the label of the entry it
            // showed before.
            if (screeningItem.label != null) {
                holder.tvFormLabel.setText(screeningItem.label);
            } else {
                holder.tvFormLabel.setText("");
            }
            // Null or empty answers show N/A; for example, a defaultValue of "" takes the else
            // branch.
            if (screeningItem.defaultValue != null && !screeningItem.defaultValue.isEmpty()) {
                holder.tvFormAnswer.setText(screeningItem.defaultValue);
            } else {
                holder.tvFormAnswer.setText("N/A");
            }
            return view;
        }
    }

    /**
     * Caches the two text views of a row, stored in the row's tag.
     */
    private class ListViewHolder {
        TextView tvFormLabel;
        TextView tvFormAnswer;
    }
}
