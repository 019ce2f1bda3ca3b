/*
 * Lists past screenings of one screening type and lets the user pick one to return with.
 * getInstance stores the type id as an argument, and onCreate reads it. onCreateView builds the
 * list and requests the history, which arrives in getScreeningHistoryCallBack. That method stores
 * the reply in the shared ScreeningHistoryModel, then binds rows only when the code is "0" and
 * data is non-empty; otherwise it shows an error text. Tapping a row puts its id on the activity's
 * intent before popupBack runs.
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
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.DataUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class ScreeningHistoryFragment extends BaseFragment {

	/**
	 * One key serves both as the argument name and as the intent extra name written on a row tap.
	 */
	private static final String SCREEN_TYPE_KEY = "screenTypeIdKey";
	private String mScreenTypeId = "";
	private ScreeningService mScreeningService;
	private ListView mScreeningListView;
	
	public static ScreeningHistoryFragment getInstance(String screenTypeId) {
		ScreeningHistoryFragment fragment = new ScreeningHistoryFragment();
		Bundle bundle = new Bundle();
		bundle.putString(SCREEN_TYPE_KEY, screenTypeId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the fragment to have been built through getInstance, since getArguments() is null
		// without arguments.
		mScreenTypeId = getArguments().getString(SCREEN_TYPE_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mScreeningService = new ScreeningService(getActivity());		
		View view = inflater.inflate(R.layout.fragment_screening_list, container, false);
		mAQuery = new AQuery(getActivity(), view);
		
		mScreeningListView = Util.getListViewWithEmptyView(mAQuery);
		// Blank empty text while the request is pending; the error text is only set by the
		// callback.
		Util.setListViewEmptyViewText(mAQuery, "");
		loadScreeningHistoryList();
		
		mScreeningListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Viewed screening data is cleared before the new choice is recorded.
				DataUtil.clearViewScreeningData();
				// Writes the tapped row's screening id, not a type id, under SCREEN_TYPE_KEY, so
				// whatever reads the intent must use that key name.
				getActivity().getIntent().putExtra(SCREEN_TYPE_KEY,((ScreeningHistoryModel.ScreeningView)adapterView.getItemAtPosition(i)).id);
				// Runs after the extra is set, so the id is already on the intent when this
				// fragment is popped.
				popupBack();

			}
		});
		return view;
	}
	
	private void loadScreeningHistoryList() {
		// Requests the history for the type id from the arguments, with the flag true.
		mScreeningService.getScreeningHistoryList(mScreenTypeId, new CallBack(this, "getScreeningHistoryCallBack"), true);
	}
	
	public void getScreeningHistoryCallBack(Object caller, Object data){
		ScreeningHistoryModel.getInstance().setList((ScreeningHistoryModel)data);
		// Prefixing "" turns a null code into "null", which fails the "0" test instead of
		// throwing. A reply with code "0" but an empty data list also shows the error text.
		if(("" + ScreeningHistoryModel.getInstance().response.code).equalsIgnoreCase("0") && ScreeningHistoryModel.getInstance().response.data != null && !ScreeningHistoryModel.getInstance().response.data.isEmpty()){
			setScreeningListAdapter();

		}else{
			Util.setListViewEmptyViewText(mAQuery, "Cannot find the patient screening");
		}
	}
	private void setScreeningListAdapter() {
		ScreeningListAdapter adapter = new ScreeningListAdapter(getActivity(), ScreeningHistoryModel.getInstance().response.data);
		// Clearing the adapter first detaches the old one before the new list is bound.
		mScreeningListView.setAdapter(null);// reset the list view
		mScreeningListView.setAdapter(adapter);
	}

	/**
	 * Adapts history entries to rows, reusing row views through ListViewHolder.
	 */
	private class ScreeningListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		
		private ArrayList<ScreeningHistoryModel.ScreeningView> dataList;

		public ScreeningListAdapter(Context context,
				ArrayList<ScreeningHistoryModel.ScreeningView> dataList) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			// Keeps the shared model's list itself, not a copy.
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return this.dataList.size();
		}

		@Override
		public ScreeningHistoryModel.ScreeningView getItem(int position) {
			return this.dataList.get(position);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ListViewHolder holder;
			// A null view means a new row; otherwise the recycled holder is reused.
			if (view == null) {
				holder = new ListViewHolder();
				view = mInflater.inflate(R.layout.screening_history_list_item,
						parent, false);

				
				holder.screeningTypeName = (TextView) view
						.findViewById(R.id.screenHistoryTypeNameTv);
				holder.screeningCreated = (TextView) view
						.findViewById(R.id.screenHistoryCreatedTv);
				holder.screeningCreatedBy = (TextView) view
						.findViewById(R.id.screenHistoryByTv);
				view.setTag(holder);
			} else {
				holder = (ListViewHolder) view.getTag();
			}

			final ScreeningHistoryModel.ScreeningView item = this.getItem(position);
			
			// Converts "yyyy-MM-dd HH:mm:ss" to a short month name, day and year. Rows without
			// created are left blank.
			if (item.created != null) {
				String dateFormate = Util.getSimpleFormattedDate(
						"yyyy-MM-dd HH:mm:ss",
						"MMM dd, yyyy", item.created);
				holder.screeningCreated.setText("Created: "
						+ dateFormate);
			} else {
				holder.screeningCreated.setText("");
			}
			
			// Whether the line shows depends on createdBy, while the text shown is userName; a row
			// with createdBy set and userName null is still passed to getDifferentFontText.
			if (item.createdBy != null) {
				holder.screeningCreatedBy.setText(
						TextUtils.getDifferentFontText("By: ",item.userName));
			} else {
				holder.screeningCreatedBy.setText("");
			}
			// Every field sets text on both branches so recycled rows never show stale values.
			if(item.screenTypeName != null){
				holder.screeningTypeName.setText(item.screenTypeName);
			} else {
				holder.screeningTypeName.setText("");
			}
			
			return view;
		}
	}
	
	/**
	 * Caches the three text views of a history row in its tag.
	 */
	private class ListViewHolder {
		TextView screeningTypeName;
		TextView screeningCreated;
		TextView screeningCreatedBy;
		
	}
}
