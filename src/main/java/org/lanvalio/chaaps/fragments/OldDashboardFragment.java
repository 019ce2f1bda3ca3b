/*
 * Builds the home screen: a grid of tappable icon tiles, each opening a feature screen or the
 * connect dialog. getHomeButtonsData picks the tiles (all six for a patient, a subset gated by the
 * caregiver access list otherwise) and ButtonsGridAdapter sizes, shades and routes them. Tile size
 * comes from a row height kept in the AppData singleton and shared across instances. The first
 * time it is measured from the grid, either by a global layout listener or by window focus events
 * passed on from MainActivity; until then the adapter uses fallback sizes from ViewScaler and is
 * rebuilt once the real size is known.
 */
package org.lanvalio.chaaps.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.communication.uiinterface.OnWindowFocusPassListener;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.fragments.appointments.AppointmentsFragment;
import org.lanvalio.chaaps.fragments.caregiverOld.CareGiverListOldFragment;
import org.lanvalio.chaaps.fragments.carestream.CareStreamFragment;
import org.lanvalio.chaaps.fragments.caretracking.CareTrackingFragment;
import org.lanvalio.chaaps.fragments.medication.MedicationListFragment;
import org.lanvalio.chaaps.models.HomeGridModel;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.ViewScaler;
import org.lanvalio.chaaps.util.navDrawer.NavItemModel;

public class OldDashboardFragment extends BaseFragment implements OnWindowFocusPassListener {
	
	/**
	 * Each tile's key picks its click action in getView, where it is matched case-insensitively
	 * against these constants.
	 */
	private static final String CONNECT_KEY = "connect";
	private static final String CARE_TRACKING_KEY = "tracking";
	private static final String CARE_STREAM_KEY = "stream";
	private static final String MEDICATION_KEY = "medication";
	private static final String CARE_GIVERS_KEY = "givers";
	private static final String APPOINTMENTS_KEY = "appointments";
	
	/**
	 * Half the grid width, set only when the row height is measured in this instance; while it is
	 * 0 the adapter falls back to 50% of the screen width.
	 */
	private int rowWidth;
	private ButtonsGridAdapter mButtonsGridAdapter;
	private GridView mButtonsGrid;

	public OldDashboardFragment() {
	}
	
	public static OldDashboardFragment newInstance() {
		OldDashboardFragment fragment = new OldDashboardFragment();
	    return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAQuery = new AQuery(getActivity(), view);
		mButtonsGrid = (GridView) view.findViewById(R.id.homeGrid);
		// The row height lives in AppData, so after one measurement later instances skip
		// measuring. On the first show it is 0, so the listener is added and the adapter is built
		// at once with fallback sizes, then rebuilt after measuring.
		if(AppData.getInstance().getRowHeight() == 0) {
			mButtonsGrid.getViewTreeObserver().addOnGlobalLayoutListener(this.viewGlobalLayoutListener);
			setAdapter(true);
		} else {
			setAdapter(false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered in both onStart and onResume so the fragment gets focus events again after
		// returning to it. It is cleared in onDestroyView so MainActivity stops calling into a
		// fragment whose grid is gone.
		MainActivity.sMainInstance.setWindowFocusPassListener(this);
	}

	@Override
	public void onDestroyView() {
		MainActivity.sMainInstance.setWindowFocusPassListener(null);
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		setActionBarTitle(getActivity().getString(R.string.app_name), true);
		MainActivity.sMainInstance.setWindowFocusPassListener(this);
	}

	/**
	 * Measures the grid after layout, posting the work so the sizes are read after the current
	 * pass. Example: a 1080 x 900 px grid gives a row height of 900 / 3 = 300 and a width of 1080
	 * / 2 = 540, so three rows of two tiles fill it. The listener then removes itself.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener viewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
        @Override
        public void onGlobalLayout() {
            if(mButtonsGrid!= null) {
            	if(AppData.getInstance().getRowHeight() == 0) {
            		mButtonsGrid.post(new Runnable() {
    					@Override
    					public void run() {
    						AppData.getInstance().setRowHeight(mButtonsGrid.getHeight() / 3);
    						rowWidth = mButtonsGrid.getWidth() / 2;
    						setAdapter(false);
    						mButtonsGrid.getViewTreeObserver().removeOnGlobalLayoutListener(viewGlobalLayoutListener);
    					}
    				});
            	}
            }
        }
    };
	
	/**
	 * With initial false this does nothing until a row height is stored, so a rebuild never
	 * replaces the fallback adapter with another unmeasured one.
	 */
	private void setAdapter(boolean initial) {
		if(AppData.getInstance().getRowHeight() != 0 || initial) {
			mButtonsGridAdapter = new ButtonsGridAdapter(getActivity(), getHomeButtonsData());
			mButtonsGrid.setAdapter(mButtonsGridAdapter);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(AppData.getInstance().getRowHeight() == 0) {
			AppData.getInstance().setRowHeight(mButtonsGrid.getHeight() / 3);
			rowWidth = mButtonsGrid.getWidth() / 2;
			setAdapter(false);
			mButtonsGrid.getViewTreeObserver().removeOnGlobalLayoutListener(viewGlobalLayoutListener);
		}
	}
	
	/**
	 * A non-caregiver gets all six tiles. A caregiver gets only the tiles enabled in the access
	 * list from prefs and never Care Givers. Connect also needs the "add" option under Care
	 * Stream. Tiles keep a fixed order, so the shading pattern follows list positions.
	 */
	private ArrayList<HomeGridModel> getHomeButtonsData() {
		ArrayList<HomeGridModel> data = new ArrayList<HomeGridModel>();
		if(!DocToMeApplication.prefs.getIsCaregiver()) {
			HomeGridModel item0 = new HomeGridModel();
			item0.title = "Connect";
			item0.iconId = R.drawable.home_connect;
			item0.key = CONNECT_KEY;
			item0.colorId = 1;
			data.add(item0);
			
			HomeGridModel item1 = new HomeGridModel();
			item1.id = 2;
			item1.title = "Care Tracking";
			item1.iconId = R.drawable.home_care_tracking;
			item1.key = CARE_TRACKING_KEY;
			item1.colorId = 2;
			data.add(item1);
			
			HomeGridModel item2 = new HomeGridModel();
			item2.id = 3;
			item2.title = "Care Stream";
			item2.iconId = R.drawable.home_care_stream;
			item2.key = CARE_STREAM_KEY;
			item2.colorId = 2;
			data.add(item2);
			
			HomeGridModel item3 = new HomeGridModel();
			item3.id = 4;
			item3.title = "Medication";
			item3.iconId = R.drawable.home_medicine;
			item3.key = MEDICATION_KEY;
			item3.colorId = 1;
			data.add(item3);
			
			HomeGridModel item4 = new HomeGridModel();
			item4.id = 5;
			item4.title = "Care Givers";
			item4.iconId = R.drawable.home_care_giver;
			item4.key = CARE_GIVERS_KEY;
			item4.colorId = 1;
			data.add(item4);
			
			HomeGridModel item5 = new HomeGridModel();
			item5.id = 6;
			item5.title = "Appointments";
			item5.iconId = R.drawable.home_appointments;
			item5.key = APPOINTMENTS_KEY;
			item5.colorId = 2;
			data.add(item5);
		} else {
			ArrayList<CareGiverAccessListModel.CareGiverAccessItem> caregiverTypeData = DocToMeApplication.prefs.getCareGiverAccessListModel();
			
			if(NavItemModel.isNavigationItemEnable(caregiverTypeData, "Care Stream") 
					&& NavItemModel.isItemOptionEnable(caregiverTypeData, "Care Stream", "add")) {
				HomeGridModel item0 = new HomeGridModel();
				item0.title = "Connect";
				item0.iconId = R.drawable.home_connect;
				item0.key = CONNECT_KEY;
				item0.colorId = 1;
				data.add(item0);
			}
			
			if(NavItemModel.isNavigationItemEnable(caregiverTypeData, "Care Tracking")) {
				HomeGridModel item1 = new HomeGridModel();
				item1.id = 2;
				item1.title = "Care Tracking";
				item1.iconId = R.drawable.home_care_tracking;
				item1.key = CARE_TRACKING_KEY;
				item1.colorId = 2;
				data.add(item1);
			}
			
			if(NavItemModel.isNavigationItemEnable(caregiverTypeData, "Care Stream")) {
				HomeGridModel item2 = new HomeGridModel();
				item2.id = 3;
				item2.title = "Care Stream";
				item2.iconId = R.drawable.home_care_stream;
				item2.key = CARE_STREAM_KEY;
				item2.colorId = 2;
				data.add(item2);
			}
			
			// The access list is checked under "Medications", while the tile title is
			// "Medication".
			if(NavItemModel.isNavigationItemEnable(caregiverTypeData, "Medications")) {
				HomeGridModel item3 = new HomeGridModel();
				item3.id = 4;
				item3.title = "Medication";
				item3.iconId = R.drawable.home_medicine;
				item3.key = MEDICATION_KEY;
				item3.colorId = 1;
				data.add(item3);
			}
			
			if(NavItemModel.isNavigationItemEnable(caregiverTypeData, "Appointments")) {
				HomeGridModel item5 = new HomeGridModel();
				item5.id = 6;
				item5.title = "Appointments";
				item5.iconId = R.drawable.home_appointments;
				item5.key = APPOINTMENTS_KEY;
				item5.colorId = 2;
				data.add(item5);
			}
		}
		
		return data;
	}
	
	/**
	 * Tile width and height are fixed when the adapter is built, so a size change is applied by
	 * making a new adapter in setAdapter.
	 */
	private class ButtonsGridAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<HomeGridModel> mData;
		private ViewScaler mViewScaler;
		private int mWidth;
		private int mHeight;
		private ArrayList<Integer> mDarkList = new ArrayList<Integer>();
		
		public ButtonsGridAdapter(Context context,	ArrayList<HomeGridModel> data) {
			mContext = context;
			mData = data;
			mViewScaler = new ViewScaler((Activity) mContext);
			mInflater = LayoutInflater.from(mContext);
			mWidth = rowWidth;
			mHeight = AppData.getInstance().getRowHeight();
			// The fallbacks are 50% of the width and 26.9% of the height, so the size is known
			// before the grid has been measured.
			if(mWidth == 0) {
				mWidth = mViewScaler.getPixelsFromPercentageOfWidth(50);
			}
			if(mHeight == 0) {
				mHeight = mViewScaler.getPixelsFromPercentageOfHeight(26.9f);
			}
			populateBgList();
		}
		
		/**
		 * checks on which position of a
		 * row should have a background of light color/background of dark color
		 */
		private void populateBgList() {
			// Position 0 is always dark. From position 1 a counter cycles 0,1,2,3, and values 2
			// and 3 mark dark. Trace: i=1 gives 0 (light), 2 gives 1 (light), 3 gives 2 (dark), 4
			// gives 3 (dark), 5 resets to 0 (light). That makes 0,3,4,7,8 dark, a checkerboard
			// across two columns.
			mDarkList.add(0);
			if(mData.size() > 1) {
				int listSize = mData.size();
				int currentItem = 0;
				for (int i = 1; i < listSize; i++) {
					if(currentItem == 4) {
						currentItem = 0;
					}
					if(currentItem > 1) {
						mDarkList.add(i);
					}
					currentItem++;
				}
			}
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public HomeGridModel getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ButtonViewHolder holder;
			if (convertView == null) {
				holder = new ButtonViewHolder();
				// Inflated with no parent, so the tile size is set explicitly on the inner layout
				// to mWidth x mHeight. This happens only when a view is first made; recycled views
				// keep it.
				convertView = mInflater.inflate(R.layout.home_grid_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.tvButtonTitle);
				holder.parentView = (RelativeLayout) convertView.findViewById(R.id.llButtonGrid);
				TextUtils.setTextViewFont(holder.title, mViewScaler, 2);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, mHeight);
				holder.parentView.setLayoutParams(layoutParams);
				convertView.setTag(holder);
			} else {
				holder = (ButtonViewHolder) convertView.getTag();
			}
			// The background is set on every bind because a recycled view may come from a position
			// with the other shade.
			if(mDarkList.contains(position)) {
				holder.parentView.setBackgroundResource(R.drawable.homedarkbg);
			} else {
				holder.parentView.setBackgroundResource(R.drawable.homelightbg);
			}
			holder.title.setText(getItem(position).title);
			// The title text is set but hidden, so the tiles show only their icons.
			holder.title.setVisibility(View.GONE);
			holder.icon.setImageResource(getItem(position).iconId);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Connect opens a dialog in place; the other keys replace the current fragment
					// with the feature screen. A key that matches none of them does nothing.
					String itemName = getItem(position).key;
					if(itemName.equalsIgnoreCase(MEDICATION_KEY)) {
						BaseActivity.replaceFragment(getActivity(), MedicationListFragment.newInstance(""));
					} else if(itemName.equalsIgnoreCase(CONNECT_KEY)) {
						Util.showConnectDialog(getActivity());
					} else if (itemName.equalsIgnoreCase(CARE_GIVERS_KEY)) {
						BaseActivity.replaceFragment(getActivity(), CareGiverListOldFragment.newInstance());
					} else if (itemName.equalsIgnoreCase(CARE_TRACKING_KEY)) {
						BaseActivity.replaceFragment(getActivity(), CareTrackingFragment.newInstance());
					} else if (itemName.equalsIgnoreCase(CARE_STREAM_KEY)) {
						BaseActivity.replaceFragment(getActivity(), CareStreamFragment.newInstance(false));
					} else if (itemName.equalsIgnoreCase(APPOINTMENTS_KEY)) {
						BaseActivity.replaceFragment(getActivity(), AppointmentsFragment.newInstance());
					}
				}
			});
			return convertView;
		}

		private class ButtonViewHolder {
			ImageView icon;
			RelativeLayout parentView;
			TextView title;
		}
	}
}
