/*
 * Shows the telemedicine list. On view creation it sets up a recycler view, pull-to-refresh and an
 * empty-text view, then either rebinds data already held in the TeleMedListModel singleton or
 * requests it from TeleMedService. The reply reaches getCampaignCallBack through CallBack, which
 * stores it in the singleton and then either binds the adapter or shows "No record found". Because
 * the list lives in the singleton, it outlasts the view and is requested again only on
 * pull-to-refresh or when it holds no valid data.
 */
package org.lanvalio.chaaps.fragments.telemeds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.telemeds.adapter.TeleMedListRvAdapter;
import org.lanvalio.chaaps.fragments.telemeds.model.TeleMedListModel;
import org.lanvalio.chaaps.fragments.telemeds.service.TeleMedService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class TeleMedListFragment extends BaseFragment {

	private RecyclerView mTeleMedRView;
	private boolean mLoadingData = false;
	private int page = 1;
	private String mNavigationDirection;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private TeleMedService telemedService;
	private TeleMedListRvAdapter mTeleMedListAdapter;

	/**
	 * The direction goes into the arguments bundle so it survives fragment recreation; onCreate
	 * reads it back under the same key.
	 */
	public static TeleMedListFragment newInstance(String Direction) {
		TeleMedListFragment frag = new TeleMedListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("direction_key", Direction);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service is created here, before onViewCreated, which may call loadTeleMedList
		// straight away.
		telemedService = new TeleMedService(getAct());
		if (isValidArgs()) {
			mNavigationDirection = getArgStr("direction_key");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_vitals_list, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLoadingData = false;

		// When any direction text was passed, the fragment adds no options menu.
		if (TextUtils.isTextValid(mNavigationDirection)) {
			setHasOptionsMenu(false);
		}
		mAQuery = new AQuery(getAct(), view);
		mTeleMedRView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
		// Removes horizontal padding; the vertical padding takes the view's current top and bottom
		// coordinates.
		mTeleMedRView.setPadding(0, mTeleMedRView.getTop(), 0, mTeleMedRView.getBottom());
		RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mTeleMedRView);


		// The empty text starts blank so nothing shows while the first load runs.
		Util.setListViewEmptyViewText(mAQuery, "");
		mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
		// Pull-to-refresh reloads with showDialog false, so no blocking dialog covers the list.
		RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> {
			loadTeleMedList(false);
		});
		RefreshLayoutUtil.setRefreshScrollListener(mTeleMedRView, mSwipeRefreshLayout);

		// The add button is hidden and its click handler is empty.
		mAQuery.id(R.id.addFloatingBtn).visibility(View.GONE).clicked(v -> {

		});

		// The first load shows a dialog. Data left from an earlier view is rebound instead of
		// fetched again.
		if (!getListInstance().isValidData()) {
			loadTeleMedList(true);
		} else {
			setTeleMedAdapter();
		}
	}

	private boolean isValidRv() {
		return mTeleMedRView != null;
	}

	@Override
	public void onCustomBackPress() {
		super.onCustomBackPress();
	}

	/**
	 * Sends the current date-time, the id from AppData.getPid() and an empty third argument. The
	 * result comes back to the method named by FN_GET_CAMPAIGN_CB.
	 */
	private void loadTeleMedList(boolean showDialog){
		String apexcarepid = AppData.getPid();
		telemedService.getTelemedList(DateTimeUtil.getCurrentDateTimeSS(),
				apexcarepid,
				"",
				new CallBack(this, FN_GET_CAMPAIGN_CB),
				showDialog);

	}

	@Override
	public void onStart() {
		super.onStart();
		setActionBarTitle("TeleMedicine", true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Names the result handler below; it is handed to CallBack along with this fragment.
	 */
	private final String FN_GET_CAMPAIGN_CB = "getCampaignCallBack";

	public void getCampaignCallBack(Object sender, Object result) {
		getListInstance().setList((TeleMedListModel) result);

		// The code is turned into text before the compare, so it works whether code is a number or
		// a string. Any code other than "0" is handled like an empty result.
		if (("" + getListInstance().response.code).equalsIgnoreCase("0")) {
			if (getListInstance().isValidData()) {
				setTeleMedAdapter();
			}else{
				setEmptyMessage();
				RecyclerViewUtil.setListTopText(mAQuery, null);
			}
		}else{
			setEmptyMessage();
			RecyclerViewUtil.setListTopText(mAQuery, null);
		}
		// Every path stops the refresh spinner and clears the loading flag.
		RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
		mLoadingData = false;

	}

	private void setEmptyMessage() {
		// Only an invalid or empty list sets the message; valid data leaves the current text
		// alone.
		if (!getListInstance().isValidData()) {
			Util.setListViewEmptyViewText(mAQuery, "No record found");
		}
	}

	/**
	 * Builds a fresh adapter over the singleton's data on each call. If the recycler view is null,
	 * binding is skipped but the empty text is still cleared.
	 */
	private void setTeleMedAdapter() {
		if (!getListInstance().isValidData()) {
			setEmptyMessage(); return;
		}
		if (isValidRv()) {
			mTeleMedListAdapter = new TeleMedListRvAdapter(getAct(), getListInstance().response.data);
			RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mTeleMedRView);
			mTeleMedRView.setAdapter(mTeleMedListAdapter);
		}
		Util.setListViewEmptyViewText(mAQuery, "");
	}


	private TeleMedListModel getListInstance() {
		return TeleMedListModel.getInstance();
	}

	@Override
	public void onDestroyView() {
		// Releases the swipe layout before the base class tears the view down.
		RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
		super.onDestroyView();
	}
}
