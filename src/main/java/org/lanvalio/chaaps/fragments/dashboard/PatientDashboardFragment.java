/*
 * Shows the patient home screen: the user's name, buttons for connect, appointments and voice
 * commands, and a notification bell with a count badge in the action bar. On creation it starts
 * background loads of speciality, demographic, PCP and tutorial data and asks for the patient
 * summary. A local broadcast receiver keeps the badge count and the displayed name in step with
 * app events. The receiver is registered in onCreate and again in onResume, each time after an
 * unregister, and it is unregistered in onDestroyView. The badge shows the count saved in prefs
 * and is refreshed in several lifecycle steps, because the menu holding it may be created after
 * the view.
 */
package org.lanvalio.chaaps.fragments.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.apiAI.VoiceCommandFragment;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.HelpFragments.PdfViewerFragment;
import org.lanvalio.chaaps.fragments.SummaryNewFragment;
import org.lanvalio.chaaps.fragments.appointments.AppointmentsFragment;
import org.lanvalio.chaaps.fragments.connect.ConnectUtil;
import org.lanvalio.chaaps.fragments.dashboard.util.DashboardUtil;
import org.lanvalio.chaaps.fragments.dashboard.util.TutorialMetaModel;
import org.lanvalio.chaaps.fragments.demographics.DemographicUtil;
import org.lanvalio.chaaps.fragments.notifications.NotificationParentFragment;
import org.lanvalio.chaaps.fragments.providerSearch.ProviderSpecialityUtil;
import org.lanvalio.chaaps.pusher.PusherUtil;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.PatientService;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.PermissionUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.navDrawer.NavItemModel;

public class PatientDashboardFragment extends BaseFragment implements View.OnClickListener {

    private TextView mNotifyBadgeTv;
    /**
     * The badge text, the bell image and the whole action view in the options menu all use this
     * listener to open the notifications screen.
     */
    View.OnClickListener bellBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BaseActivity.replaceFragment(getActivity(), NotificationParentFragment.newInstance());
        }
    };

    /**
     * Returns a new fragment on every call, not a shared one.
     */
    public static PatientDashboardFragment getInstance() {
        return new PatientDashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerNotificationReceiver();
        // Both loads start with no listener, so this fragment does not wait for their results.
        ProviderSpecialityUtil.getInstance().loadSpecialityData(getActivity(), null);
        DemographicUtil.getInstance().loadDemographicsMeta(getAct(), true, false, null);
    }

    private final BroadcastReceiver mAppNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the fragment has left its activity are ignored.
            if (intent == null || getActivity() == null)
                return;
            getActivity().runOnUiThread(() -> {
                if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("homeNotificationAction")) {
                    // A missing count extra stores 0, which hides the badge.
                    DocToMeApplication.prefs.setNotifyCount(intent.getIntExtra("appNotifyCountKey", 0));
                    updateNotificationBadge();
                } else if (intent.getAction() != null && TextUtils.areTwoStringEqual(intent.getAction(), "updateNameIntentAction")) {
                    mAQuery.id(R.id.textViewName).text(DocToMeApplication.prefs.getUpdatedName());
                }
            });

        }
    };

    private void registerNotificationReceiver() {
        IntentFilter intentFilter = new IntentFilter("homeNotificationAction");
        intentFilter.addAction("updateNameIntentAction");
        // Unregistering first keeps a single registration when this runs from both onCreate and
        // onResume.
        LocalBroadcastManager.getInstance(getAct()).unregisterReceiver(mAppNotificationReceiver);
        LocalBroadcastManager.getInstance(getAct()).registerReceiver(mAppNotificationReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_patient_dashboard, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        // The reply is routed by method name to patientSummaryCallBack, which is empty, so the
        // result is not used on this screen.
        new PatientService(getAct()).getPatientSummary(new CallBack(this, "patientSummaryCallBack"), false);

        mAQuery.id(R.id.textViewName).text(DocToMeApplication.prefs.getUpdatedName());
        Util.setCaregiverIndication(mAQuery, R.id.textViewName);

        // The mic image is posted through mUiHandler, so it is set on a later message, not during
        // onViewCreated, and only while the fragment still has its activity.
        mUiHandler.post(() -> {
            if (isValidAct()) mAQuery.id(R.id.dashboardMicImageView).image(Util.getDrawable(getAct(), R.drawable.speak_btn));
        });
        // The three views share this fragment's onClick, which tells them apart by id.
        mAQuery.id(R.id.dashboardMicImageView).clicked(this);
        mAQuery.id(R.id.btnConnect).clicked(this);
        mAQuery.id(R.id.btnAppointments).clicked(this);

        // The appointments button is shown when the caregiver access list enables it, and hidden
        // only when the selected user is a caregiver; in any other case it keeps the layout's
        // visibility.
        if (NavItemModel.isNavigationItemEnable(DocToMeApplication.prefs.getCareGiverAccessListModel(), "Appointments"))
            mAQuery.id(R.id.btnAppointments).visibility(View.VISIBLE);
        else if (DocToMeApplication.prefs.isSelectedUserCareGiver()) {
            mAQuery.id(R.id.btnAppointments).visibility(View.GONE);
        }

        // This does nothing until onCreateOptionsMenu has set mNotifyBadgeTv, and that method
        // refreshes the badge itself.
        updateNotificationBadge();
        loadUtilModels();
    }

    public void patientSummaryCallBack(Object sender, Object result) {
    }

    private void loadUtilModels() {
        // forceLoad is true, so PCP availability is fetched again each time the view is created,
        // with no listener to tell.
        ConnectUtil.getInstance().loadPcpAvailability(getActivity(), null, true);
        DashboardUtil.getInstance().loadTutorialMetaLoaded(getActivity(), false, true, null);
    }

    public void onClick(View v) {
        // Any other view id falls through and does nothing.
        switch (v.getId()) {
            case R.id.btnConnect:
                Util.showConnectDialog(getActivity());
                break;

            case R.id.btnAppointments:
                BaseActivity.replaceFragment(getActivity(), AppointmentsFragment.newInstance());
                break;

            case R.id.dashboardMicImageView:
                // The voice command screen opens only from the callback handed to the RECORD_AUDIO
                // permission check.
                PermissionUtil.checkPermission(getActivity(), PermissionUtil.Permissions.RECORD_AUDIO, () -> BaseActivity.replaceFragment(getActivity(), VoiceCommandFragment.newInstance()));
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Patient Portal", true);
        updateNotificationBadge();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again because onDestroyView unregisters, and a fragment coming back from the
        // back stack gets a new view without running onCreate.
        registerNotificationReceiver();
        updateBadgeNotification();
    }

    private void updateBadgeNotification() {
        try {
            // Failures are logged so that a failed badge refresh cannot stop onResume.
            PusherUtil.performBadgeService(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that items added by the activity or an earlier inflate are
        // not duplicated.
        menu.clear();
        inflater.inflate(R.menu.dashboard_menu, menu);
        final MenuItem item = menu.findItem(R.id.homeNotification);
        FrameLayout actionView = (FrameLayout) item.getActionView();

        // With no action view the badge field stays null, and every badge update is then skipped.
        if (null != actionView) {
            mNotifyBadgeTv = (TextView) actionView.findViewById(R.id.navBadgeTextView);
            ImageView imageView = (ImageView) actionView.findViewById(R.id.homeNotifyImgView);

            mNotifyBadgeTv.setOnClickListener(bellBtnListener);
            imageView.setOnClickListener(bellBtnListener);
            updateNotificationBadge();
            actionView.setOnClickListener(bellBtnListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.ic_action_new:
                BaseActivity.replaceFragment(getActivity(), SummaryNewFragment.newInstance());
                break;
            case R.id.action_help:
                // If the tutorial data is already valid, the help dialog opens at once; otherwise
                // it opens from the callback after the data is loaded.
                if(TutorialMetaModel.getInstance().isDataValid())
                    handleHelpClick();
                else DashboardUtil.getInstance().loadTutorialMetaLoaded(getActivity(), true, true, () -> handleHelpClick());
                break;
        }
        // super is called even for handled items, so its return value decides whether the
        // selection counts as handled.
        return super.onOptionsItemSelected(item);
    }

    private void handleHelpClick() {
        String help_guide = getString(R.string.user_guide_title);
        String help_video = getString(R.string.help_tutorial_video);
        // Apps other than the patient app use their own guide and video titles.
        if(Util.isNotPatApp(getAct())) {
            help_guide = getString(R.string.user_guide_title_chaap);
            help_video = getString(R.string.help_tutorial_video_chaap);
        }
        // A final copy is needed because the dialog lambda captures the guide title after
        // help_guide may have been reassigned.
        final String title = help_guide;
        DialogUtil.showOptionDialog(getActivity(), "", new String[]{help_guide, help_video}, (which) -> {
            // Choice 0 opens the guide PDF only when a valid document id exists and otherwise
            // shows a general error; choice 1 opens the video tutorial.
            if (which == 0) {
                if (TutorialMetaModel.getInstance().isDocumentDataValid() && TextUtils.isValidValues(TutorialMetaModel.getInstance().getDocumentId()))
                    BaseActivity.replaceFragment(getActivity(), PdfViewerFragment.newInstance(TutorialMetaModel.getInstance().getDocumentId(), title, false));
                else showToast(Constants.GENERAL_ERROR);

            } else if (which == 1)
                DashboardUtil.getInstance().openVideoTutorialFragment(getAct());
        });
    }

    private void updateNotificationBadge() {
        if (mNotifyBadgeTv != null) {
            int count = DocToMeApplication.prefs.getNotifyCount();
            // Any nonzero count is shown as its number; 0 clears the text and hides the badge.
            if (count != 0) {
                mNotifyBadgeTv.setVisibility(View.VISIBLE);
                mNotifyBadgeTv.setText(String.valueOf(count));
            } else {
                mNotifyBadgeTv.setText("");
                mNotifyBadgeTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // This unregister pairs with the registration in onResume, so the receiver stops touching
        // this fragment's views once the view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAppNotificationReceiver);
        super.onDestroyView();
    }
}
