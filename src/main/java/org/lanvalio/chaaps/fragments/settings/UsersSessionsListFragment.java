/*
 * Shows the signed-in user's active sessions and lets the user log out one session or all of them.
 * The list is built from the shared UsersSessionModel singleton. onCreateView first renders
 * whatever the singleton already holds, then asks UserSessionService to refetch, and APICallBack
 * stores the reply and rebuilds the adapter. Long-pressing a row, or tapping the logout-all
 * button, opens a confirmation dialog whose Yes button sends a single-session or all-session
 * logout. logoutSessionCallBack then refetches the list on success, and the row whose token
 * matches the stored user token is moved to the top and highlighted as the current device.
 */
package org.lanvalio.chaaps.fragments.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.UsersSessionModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.UserSessionService;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.LogoutUtil;

public class UsersSessionsListFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Created in onCreate, which runs before onCreateView calls callUsesSessionApi, so it is set
	 * by the time the first request is made.
	 */
	private UserSessionService mUserSessionService;
	/**
	 * Holds the reordered copy last handed to the adapter; each load builds a new list instead of
	 * changing this one in place.
	 */
	private ArrayList<UsersSessionModel.Data> sessionsArrayList;

	public static UsersSessionsListFragment newInstance() {
		UsersSessionsListFragment frg = new UsersSessionsListFragment();
		return frg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUserSessionService = new UserSessionService(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mRootView = inflater.inflate(R.layout.fragment_users_sessions_list, container, false);
		// mAQuery must be set here before loadSessionList and the callbacks look up the list view
		// through it.
		mAQuery = new AQuery(getActivity(), mRootView);

		mAQuery.id(R.id.logout_all_session_Button).clicked(this);
		
		// Cached sessions are rendered first so the list is not empty while the request runs;
		// APICallBack later swaps in a new adapter.
		loadSessionList();
		callUsesSessionApi();
		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		setActionBarTitle(getString(R.string.active_sessions), true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout_all_session_Button:
			// A null token tells the dialog to log out every session rather than one.
			showLogoutConfimationDialog("Are you sure want to logoutUrl all active session.", null, false);
			break;
		default:
			break;
		}
	}

	private void loadSessionList() {
		sessionsArrayList = swipCurrentDeviceTopinList();
		SessionListAdapter mListAdapter = new SessionListAdapter(sessionsArrayList);
		mAQuery.id(R.id.usersSessionListView).getListView().setAdapter(mListAdapter);
		mAQuery.id(R.id.usersSessionListView).getListView().setOnItemLongClickListener(sessionListItemLongClickListener);
	}

	private AdapterView.OnItemLongClickListener sessionListItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// The item is read from the adapter, not the singleton, so the position maps into the
			// reordered list where the current device is first.
			final UsersSessionModel.Data selectedData = ((SessionListAdapter) parent.getAdapter()).getItem(position);

			// The row is treated as this device's session only when its token matches the
			// stored user token.
			if (DocToMeApplication.prefs.getUserToken().equalsIgnoreCase(selectedData.token)) {

				showLogoutConfimationDialog("Are you sure want to logoutUrl current session.", selectedData.token, true);

			} else {

				showLogoutConfimationDialog("Are you sure want to logoutUrl this session.", selectedData.token, false);
			}

			// Returning true consumes the long press, so no ordinary item click follows it.
			return true;
		}
	};

	// ====================================================================
	// API Calls
	// ====================================================================

	private void callUsesSessionApi() {

		// The flag passed to getUserSessions is true only when the singleton holds no cached
		// sessions.
		boolean isShow = true;
		ArrayList<UsersSessionModel.Data> sessionList = (UsersSessionModel.getInstance()).response.data;
		if (sessionList.isEmpty()) {
			isShow = true;
		} else {
			isShow = false;
		}
		mUserSessionService.getUserSessions(new CallBack(UsersSessionsListFragment.this, "APICallBack"), isShow);
	}

	/**
	 * Its name matches the string given to CallBack in callUsesSessionApi. The result goes through
	 * setList before the code is checked, and only code "0" rebuilds the list.
	 */
	public void APICallBack(Object caller, Object result) {

		UsersSessionModel.getInstance().setList((UsersSessionModel) result);

		if (UsersSessionModel.getInstance().response.code.equalsIgnoreCase("0")) {

			// The long-click listener is not set again because it stays on the ListView from
			// loadSessionList; only the adapter changes.
			sessionsArrayList = swipCurrentDeviceTopinList();
			SessionListAdapter mListAdapter = new SessionListAdapter(sessionsArrayList);
			mAQuery.id(R.id.usersSessionListView).getListView().setAdapter(mListAdapter);

		} else {
			showToast("Something going wrong while loading data.");
		}
	}

	/**
	 * Both logout requests send their replies to logoutSessionCallBack.
	 */
	private void logoutSingleSession(String hashkey) {
		mUserSessionService.logoutSingleUser(hashkey, new CallBack(UsersSessionsListFragment.this, "logoutSessionCallBack"), true);
	}

	private void logoutAllSession() {
		mUserSessionService.logoutAllUsers(new CallBack(UsersSessionsListFragment.this, "logoutSessionCallBack"), true);
	}

	public void logoutSessionCallBack(Object caller , Object result) {

		GeneralModel.getInstance().setList((GeneralModel) result);

		// On code "0" the session list is fetched again so logged-out sessions drop out of the
		// view.
		if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {

			showToast("Session successfully logged-out.");
			callUsesSessionApi();
		} else {
			showToast("Something went wrong while logoutUrl session. Try again.");
		}
	}

	// Puts the session of the current device at the top of the list
	private ArrayList<UsersSessionModel.Data> swipCurrentDeviceTopinList() {

		// Before each add, li holds exactly i items, so add(i, obj) appends and add(0, obj)
		// prepends. For example, [A, B(current), C] becomes [A], then [B, A], then [B, A, C].
		// Other rows keep their order, and if several rows match the token, the last match ends up
		// first.
		ArrayList<UsersSessionModel.Data> li = new ArrayList<UsersSessionModel.Data>();

		int size = UsersSessionModel.getInstance().response.data.size();

		Logger.log("before size: " + size);
		
		for (int i = 0; i < size; i++) {

			UsersSessionModel.Data obj = UsersSessionModel.getInstance().response.data.get(i);

			if (obj.token.equalsIgnoreCase(DocToMeApplication.prefs.getUserToken())) {
				li.add(0,obj);
			} else {
				li.add(i,obj);
			}
		}
		
		Logger.log("after size: " + li.size());
		
		return li;
	}

	/**
	 * A null token logs out all sessions. Otherwise only that token's session is logged out, and
	 * when isCurrentSessionLogout is true, LogoutUtil's local logout runs right after the request
	 * is issued, without waiting for logoutSessionCallBack.
	 */
	private void showLogoutConfimationDialog(String message, String token, final boolean isCurrentSessionLogout) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Logout Session");
		builder.setMessage(message);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				if (token == null) {

					logoutAllSession();

				} else {

					logoutSingleSession(token);

					if (isCurrentSessionLogout) {
						LogoutUtil.getInstance().doLogout(getActivity());
					}
				}

				dialog.cancel();
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	// ====================================================================
	// Adapter
	// ====================================================================

	private class SessionListAdapter extends BaseAdapter {

		/**
		 * dataList is the reordered list passed in; every position this adapter receives indexes
		 * into it.
		 */
		LayoutInflater mLayoutInflater;
		ArrayList<UsersSessionModel.Data> dataList;

		public SessionListAdapter(ArrayList<UsersSessionModel.Data> li) {

			this.dataList = li;

			mLayoutInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public UsersSessionModel.Data getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since the rows carry no numeric key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View currentView = convertView;
			RowViewHolder holder = null;
			UsersSessionModel.Data data = getItem(position);

			// A new row is inflated only when there is no recycled view, and its TextViews are
			// cached in a RowViewHolder stored as the view's tag.
			if (currentView == null) {

				holder = new RowViewHolder();

				currentView = mLayoutInflater.inflate(R.layout.users_session_list_item, null, false);

				holder.device_TextView = (TextView) currentView.findViewById(R.id.sessionList_device_textView);
				holder.IP_TextView = (TextView) currentView.findViewById(R.id.sessionList_ip_textView);
				holder.login_time_TextView = (TextView) currentView.findViewById(R.id.sessionList_login_time_textView);
				holder.last_active_time_TextView = (TextView) currentView.findViewById(R.id.sessionList_last_active_textView);

				currentView.setTag(holder);

			} else {

				holder = (RowViewHolder) currentView.getTag();
			}

			// Both branches set the text and the background, so a recycled row never keeps the
			// grey current-device highlight from an earlier position.
			if (DocToMeApplication.prefs.getUserToken().equalsIgnoreCase(data.token)){
				holder.device_TextView.setText("Current Device.");
				currentView.setBackgroundColor(Color.LTGRAY);
			} else {
				holder.device_TextView.setText("Device: " + data.device_token);
				currentView.setBackgroundColor(Color.WHITE);
			}
			
			holder.IP_TextView.setText("IP Address: "+data.ip);
			holder.login_time_TextView.setText("Since: " + data.created_at);
			holder.last_active_time_TextView.setText("Last Session: " + data.last_active);
			
			return currentView;
		}

	}

	/**
	 * Caches a row's four TextViews so getView does not call findViewById again on recycled rows.
	 */
	private class RowViewHolder {
		TextView device_TextView;
		TextView IP_TextView;
		TextView login_time_TextView;
		TextView last_active_time_TextView;
	}
}
