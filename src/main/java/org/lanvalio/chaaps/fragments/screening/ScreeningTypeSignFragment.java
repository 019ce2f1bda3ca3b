/*
 * Receives one ScreeningType through its arguments and shows the list of screening types, using
 * the same layout, request and adapter pattern as ScreeningTypeFragment. getInstance stores the
 * type as a Serializable, and onCreate reads it back into mScreeningType. onCreateView starts the
 * types request, and getScreeningTypeCallBack installs the reply in the shared ScreeningTypeModel
 * before binding it. The row click listener has an empty body.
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
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Util;

public class ScreeningTypeSignFragment extends BaseFragment {
	/**
	 * The same key is used for putSerializable in getInstance and getSerializable in onCreate.
	 */
	private static final String screeningTypeKey = "screenPassKey";
	private ListView mScreeningTypeListView;
	private ScreeningService mScreeningService;
	private ScreeningTypeModel.ScreeningType mScreeningType;

	public static ScreeningTypeSignFragment getInstance(ScreeningTypeModel.ScreeningType obj) {
		ScreeningTypeSignFragment f = new ScreeningTypeSignFragment();
		Bundle b = new Bundle();
		b.putSerializable(screeningTypeKey, obj);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast matches what getInstance stored; arguments are null if the fragment was not
		// built through getInstance.
		mScreeningType = (ScreeningTypeModel.ScreeningType) getArguments().getSerializable(screeningTypeKey);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mScreeningService = new ScreeningService(getActivity());
		View view = inflater.inflate(R.layout.fragment_screening_type, container, false);
		mAQuery = new AQuery(getActivity(), view);

		mScreeningTypeListView = Util.getListViewWithEmptyView(mAQuery);
		// The blank empty text stays until the reply either binds rows or sets the "Cannot find"
		// message.
		Util.setListViewEmptyViewText(mAQuery, "");
		loadScreeningList();

		mScreeningTypeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int position, long l) {
					}
				});

		return view;
	}

	private void loadScreeningList() {
		// Sends the same types request as ScreeningTypeFragment, handled by the method named in
		// the string.
		mScreeningService.getScreeningTypes(new CallBack(this, "getScreeningTypeCallBack"), true);
	}

	public void getScreeningTypeCallBack(Object sender, Object model) {
		// Replaces the shared ScreeningTypeModel instance, so every screen that reads it
		// afterwards sees this reply.
		ScreeningTypeModel.getInstance().setList((ScreeningTypeModel) model);
		Logger.log("getScreeningListCallBack ");

		// A null data list and an empty one are treated the same.
		if (ScreeningTypeModel.getInstance().response.data != null
				&& !ScreeningTypeModel.getInstance().response.data.isEmpty()) {
			ScreeningTypesAdapter adapter = new ScreeningTypesAdapter(getActivity(), ScreeningTypeModel.getInstance().response.data);
			mScreeningTypeListView.setAdapter(adapter);
		} else {
			Util.setListViewEmptyViewText(mAQuery, "Cannot find the Screening types");
		}
	}

	private class ListViewHolder {
		TextView screeningTypeName;
		TextView screeningCreatedBy;
		TextView screeningCreated;
		TextView screeningLastTracked;
	}

	private class ScreeningTypesAdapter extends BaseAdapter {
		private ArrayList<ScreeningTypeModel.ScreeningType> dataList = new ArrayList<ScreeningTypeModel.ScreeningType>();
		private LayoutInflater mInflater;
		private Context context;

		public ScreeningTypesAdapter(Context context,
									 ArrayList<ScreeningTypeModel.ScreeningType> data) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.dataList = data;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public ScreeningTypeModel.ScreeningType getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ListViewHolder holder;
			View view;

			if (convertView == null) {
				holder = new ListViewHolder();
				convertView = mInflater.inflate(
						R.layout.screening_type_item, parent, false);
				// Only the name view is looked up and stored in the holder.
				holder.screeningTypeName = (TextView) convertView
						.findViewById(R.id.screeningType);
				convertView.setTag(holder);

			} else {
				holder = (ListViewHolder) convertView.getTag();
			}

			view = convertView;

			ScreeningTypeModel.ScreeningType item = getItem(position);
			// Unlike ScreeningTypeFragment, a null name leaves whatever text the TextView already
			// holds.
			if (item.name != null)
				holder.screeningTypeName.setText(item.name);
			return view;

		}
	}


}
