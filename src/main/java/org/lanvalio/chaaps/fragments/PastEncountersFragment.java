/*
 * Shows the patient's past encounters in a swipe-to-refresh list, with the latest response cached
 * in the PatientEncounterModel singleton. On view creation any cached valid data is shown at once,
 * and a fresh request is always sent. getEncountersCallBack stores each response, then fills the
 * list or shows the empty text. EncounterAdapter renders each encounter's reason, facility,
 * relative date and a type label bordered in green when the encounter is open.
 */
package org.lanvalio.chaaps.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.models.PatientEncounterModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.PatientService;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class PastEncountersFragment extends BaseFragment {
	
	private ListView mEncounterListView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private PatientService patientService;
	
	public static PastEncountersFragment getInstance() {
		PastEncountersFragment mInstance = new PastEncountersFragment();
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		patientService = new PatientService(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_past_encounters, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAQuery = new AQuery(getActivity(), view);
		
		mEncounterListView = Util.getListViewWithEmptyView(mAQuery);
		// The empty text stays blank until the first response arrives, so "No data found" is not
		// shown before loading ends.
		Util.setListViewEmptyViewText(mAQuery, "");
		if (PatientEncounterModel.getInstance().isValidData()) {
			setEncounterAdapter();
		}
		loadPatientEncounters();
		
		mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.patientTrackerSwipeView);
		RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadPatientEncounters();
			}
		});
		RefreshLayoutUtil.setRefreshScrollListener(mEncounterListView, mSwipeRefreshLayout);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setActionBarTitle(getString(R.string.pastEncounters), true);
	}

	private void loadPatientEncounters() {
		// The response is delivered to getEncountersCallBack, named here as a string, so renaming
		// that method means changing this string too.
		patientService.getPatientEncounters("", new CallBack(this, "getEncountersCallBack"), false);
	}
	
	/**
	 * The response replaces the singleton's contents, which is what the next onViewCreated checks
	 * for cached data. The code is compared as text with "0", so it matches whether code is a
	 * number or a string. An error code and empty data both show "No data found", and the refresh
	 * spinner is stopped either way.
	 */
	public void getEncountersCallBack(Object taskagainst, Object response) {
		PatientEncounterModel.getInstance().setList((PatientEncounterModel) response);
		if(("" + PatientEncounterModel.getInstance().response.code).equalsIgnoreCase("0")
				&& PatientEncounterModel.getInstance().isValidData()) {
			setEncounterAdapter();
		} else {
			Util.setListViewEmptyViewText(mAQuery, "No data found");
		}
		RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
	}
	
	private void setEncounterAdapter() {
		// The adapter is handed the singleton's list itself, and a new adapter is made for each
		// response.
		mEncounterListView.setAdapter(new EncounterAdapter(getActivity(), PatientEncounterModel.getInstance().response.data));
	}
	
	private class EncounterAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;
		private ArrayList<PatientEncounterModel.Data> dataList = new ArrayList<PatientEncounterModel.Data>();

		public EncounterAdapter(Context context, ArrayList<PatientEncounterModel.Data> array) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.dataList = array;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public PatientEncounterModel.Data getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final PatientEncounterHolder holder;
			if (convertView == null) {
				holder = new PatientEncounterHolder();
				convertView = mInflater.inflate(R.layout.encounter_list_item, parent, false);
				holder.tvEncReason = (TextView) convertView.findViewById(R.id.tvEncReason);
				holder.tvEncDate = (TextView) convertView.findViewById(R.id.tvEncDate);
				holder.tvEncFacility = (TextView) convertView.findViewById(R.id.tvEncFacility);
				holder.tvEncType = (TextView) convertView.findViewById(R.id.tvEncType);
				convertView.setTag(holder);
			} else {
				holder = (PatientEncounterHolder) convertView.getTag();
			}
			
			// The date is converted to milliseconds and shown relative to now, such as "2 days
			// ago".
			String relativeTime = DateUtils.getRelativeTimeSpanString(Util.getTimeToMilli(getItem(position).date),
	                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
			holder.tvEncDate.setText(relativeTime);
			holder.tvEncFacility.setText(getItem(position).facility);
			holder.tvEncReason.setText(getItem(position).reason);
			holder.tvEncType.setText(Util.getFirstLetterCapital(getItem(position).type));
			
			// Types containing "cdm" are shown in upper case, so "cdm" becomes "CDM"; other types
			// get only a capital first letter.
			if(getItem(position).type.contains("cdm")){
				holder.tvEncType.setText(getItem(position).type.toUpperCase());
			}else{
				holder.tvEncType.setText(Util.getFirstLetterCapital(getItem(position).type));
			}
			
			// Open encounters get a green border. Other rows get a transparent background and
			// black text, because a recycled row may still carry an open row's styling.
			if (getItem(position).status != null && getItem(position).status.equalsIgnoreCase("open")) {
				Util.changeTextViewBorder(holder.tvEncType, "#00ff00", getActivity().getResources().getColor(android.R.color.black));
			} else {
				holder.tvEncType.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
				holder.tvEncType.setTextColor(getActivity().getResources().getColor(android.R.color.black));
			}
			
			return convertView;
		}
	}

	private class PatientEncounterHolder {
		TextView tvEncReason, tvEncDate, tvEncFacility, tvEncType;
	}
}
