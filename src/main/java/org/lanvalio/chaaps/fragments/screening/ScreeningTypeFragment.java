/*
 * Lists the available screening types and opens ScreeningTypeSignFragment for the one tapped.
 * onCreateView starts the getScreeningTypes request. The reply arrives in
 * getScreeningTypeCallBack, which replaces the shared ScreeningTypeModel instance and then either
 * binds an adapter over its data list or sets the empty-view text. The click listener reads the
 * tapped item from that same shared model by position.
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
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Util;

public class ScreeningTypeFragment extends BaseFragment {
	private ListView mScreeningTypeListView;
	private ScreeningService mScreeningService;

	public static ScreeningTypeFragment getInstance() {
		return new ScreeningTypeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The service is created with the current activity each time the view is built.
		mScreeningService = new ScreeningService(getActivity());
		View view = inflater.inflate(R.layout.fragment_screening_type, container, false);
		mAQuery = new AQuery(getActivity(), view);

		mScreeningTypeListView = Util.getListViewWithEmptyView(mAQuery);
		// The blank empty text stays while the request is pending and is replaced by a message if
		// no types come back.
		Util.setListViewEmptyViewText(mAQuery, "");
		loadScreeningList();

		mScreeningTypeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int position, long l) {

						// The position lines up with the model's list because the adapter wraps
						// that same list object.
						ScreeningTypeModel.ScreeningType item = ScreeningTypeModel
								.getInstance().response.data.get(position);
						BaseActivity.replaceFragment(getActivity(), ScreeningTypeSignFragment.getInstance(item));

					}
				});

		return view;
	}

	private void loadScreeningList() {
		// The string names the public handler below and must match it exactly.
		mScreeningService.getScreeningTypes(new CallBack(this, "getScreeningTypeCallBack"), true);
	}

	public void getScreeningTypeCallBack(Object sender, Object model) {
		// Replaces the shared instance, so later getInstance calls, including the click
		// listener's, see this reply.
		ScreeningTypeModel.getInstance().setList((ScreeningTypeModel) model);

		// A null data list and an empty one both lead to the "Cannot find" message.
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
		/**
		 * The empty list is replaced by the constructor argument, which is the model's own list.
		 */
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
			// A null name is written as "", so a recycled row does not keep the previous type's
			// name.
			if (item.name != null)
				holder.screeningTypeName.setText(item.name);
			else
				holder.screeningTypeName.setText("");

			return view;

		}
	}


}
