/*
 * Hosts the app's navigation drawer and its fragment container. It builds the drawer list, waiting
 * for a caregiver's access rights to load first, and turns each drawer tap into a fragment
 * replacement on the shared back stack. It ties the screen lock to keyboard visibility, user
 * touches, back presses and onResume, and lets a user who holds both a patient and a caregiver
 * account switch roles. Fragments register static dialog-keyboard and back-press listeners that
 * this activity reads. onCreate has a required order: the layout first, then the views, then the
 * navigation list, then the toolbar and drawer toggle.
 */
package org.lanvalio.chaaps.activities;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.communication.util.HockeyUtil;
import org.lanvalio.chaaps.fragments.AboutUsFragment;
import org.lanvalio.chaaps.fragments.CareGiverPatientsFragment;
import org.lanvalio.chaaps.fragments.Caregivers.CareGiversListFragment;
import org.lanvalio.chaaps.fragments.Caregivers.models.CGSelectedPatientModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.fragments.Caregivers.util.CareGiversUtil;
import org.lanvalio.chaaps.fragments.HelpFragments.VimeoVideoFragment;
import org.lanvalio.chaaps.fragments.Immunization.fragments.ImmunizationListFragment;
import org.lanvalio.chaaps.fragments.ImportData.ImportDataPagerFragment;
import org.lanvalio.chaaps.fragments.OldDashboardFragment;
import org.lanvalio.chaaps.fragments.PastEncountersFragment;
import org.lanvalio.chaaps.fragments.Vitals.VitalsListFragment;
import org.lanvalio.chaaps.fragments.Vitals.enums.VitalsTypeEnum;
import org.lanvalio.chaaps.fragments.appointments.AppointmentsFragment;
import org.lanvalio.chaaps.fragments.campaign.CampaignListFragment;
import org.lanvalio.chaaps.fragments.careplan.CCMHealthConditionsFragment;
import org.lanvalio.chaaps.fragments.careplan.CCMSummaryParentFragment;
import org.lanvalio.chaaps.fragments.carestream.CareStreamFragment;
import org.lanvalio.chaaps.fragments.caretracking.CareTrackingFragment;
import org.lanvalio.chaaps.fragments.dashboard.PatientDashboardFragment;
import org.lanvalio.chaaps.fragments.demographics.DemographicsFragment;
import org.lanvalio.chaaps.fragments.document.DocumentListFragment;
import org.lanvalio.chaaps.fragments.education.CCMEducationListFragment;
import org.lanvalio.chaaps.fragments.labs.LabResultListFragment;
import org.lanvalio.chaaps.fragments.letterorders.LetterOrdersListFragment;
import org.lanvalio.chaaps.fragments.medication.MedicationListFragment;
import org.lanvalio.chaaps.fragments.notifications.NotificationParentFragment;
import org.lanvalio.chaaps.fragments.patAlerts.PatAlertsFragment;
import org.lanvalio.chaaps.fragments.patAlerts.models.PatAlertModel;
import org.lanvalio.chaaps.fragments.patReferrals.PatReferralFragment;
import org.lanvalio.chaaps.fragments.patReferrals.models.PatReferralModel;
import org.lanvalio.chaaps.fragments.patientBilling.fragments.PatPaymentListFragment;
import org.lanvalio.chaaps.fragments.patientBilling.util.PaymentUtil;
import org.lanvalio.chaaps.fragments.providerSearch.ProviderSearchFragment;
import org.lanvalio.chaaps.fragments.rewards.fragments.RewardsListFragment;
import org.lanvalio.chaaps.fragments.screening.ScreeningListFragment;
import org.lanvalio.chaaps.fragments.settings.SettingsFragment;
import org.lanvalio.chaaps.fragments.telemeds.TeleMedListFragment;
import org.lanvalio.chaaps.fragments.termsandconditions.TermsAndConditionFragment;
import org.lanvalio.chaaps.fragments.trackers.PatientTrackersFragment;
import org.lanvalio.chaaps.fragments.visits.VisitListFragment;
import org.lanvalio.chaaps.fragments.visits.models.EncountersListModel;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.listeners.CustomBackPressListener;
import org.lanvalio.chaaps.listeners.DialogKeyboardListener;
import org.lanvalio.chaaps.listeners.DialogOptionCallBack;
import org.lanvalio.chaaps.models.Patient;
import org.lanvalio.chaaps.models.UserModel;
import org.lanvalio.chaaps.models.carestream.CareStreamModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppPrefs;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DataUtil;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.LogoutUtil;
import org.lanvalio.chaaps.util.SecurityUtils;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.ViewScaler;
import org.lanvalio.chaaps.util.appBackground.LockScreen;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.navDrawer.DrawerOption;
import org.lanvalio.chaaps.util.navDrawer.NavItemData;
import org.lanvalio.chaaps.util.navDrawer.NavItemModel;
import org.lanvalio.chaaps.util.navDrawer.NavListDividerItemDecoration;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;
import org.lanvalio.chaaps.util.navDrawer.NavigationItemAdapter;
import org.lanvalio.chaaps.util.navDrawer.OnNavItemClickListener;

/**
 * Instance fields hold this screen's views. The static listener fields outlive any one activity
 * instance and are shared with fragments through the static setters, so only the most recently
 * registered listener is ever called.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Created in onCreate before populateBottomPatientView runs; every view lookup in this class
     * goes through it.
     */
    protected AQuery mAQuery;
    /**
     * Cast from the application context in onCreate; onResume registers this activity with it as
     * the current one.
     */
    public DocToMeApplication mPatientApplication;
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    private ContentObserver mContactObserver;
    /**
     * Only notified when the keyboard opens; the hide branch of the keyboard listener does not
     * call it.
     */
    private static DialogKeyboardListener mDialogKeyboardListener;
    /**
     * onBackPressed delegates to this listener, and its concrete type decides whether a one-entry
     * back stack sends the app to the background.
     */
    public static CustomBackPressListener sCustomBackPressListener;
    /**
     * Created lazily by addClearDataListener on the first add.
     */
    private static ArrayList<ClearAllModelsListener> clearDataListeners;
    protected RecyclerView mNavDrawerRecyclerView;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity; it
     * is passed to the content observer and to updateUserStatus.
     */
    private Handler mUserStatusChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Static, so a later call replaces the earlier listener; passing null stops keyboard-open
     * notifications.
     */
    public static void setDialogKeyboardListener(DialogKeyboardListener dialogKeyboardListener) {
        mDialogKeyboardListener = dialogKeyboardListener;
    }

    /**
     * Same single-slot rule: the last fragment to register receives back presses until another
     * registers or null is set.
     */
    public static void setOnCustomBackPressListener(CustomBackPressListener customBackPressListener) {
        sCustomBackPressListener = customBackPressListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SecurityUtils.setBlankWhenMinimize(this);

        mPatientApplication = (DocToMeApplication) getApplicationContext();
        // Must run before any findViewById or AQuery lookup below, or those lookups find no views.
        setContentView(R.layout.activity_main_nav_drawer);
        mAQuery = new AQuery(this);
        // Depends on mAQuery having been created on the line above.
        populateBottomPatientView();

        mNavDrawerRecyclerView = (RecyclerView) findViewById(R.id.navDrawerRecyclerView);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.mainDrawerLayout);
        mNavDrawerRecyclerView.setHasFixedSize(true);

        // The recycler view must already be found here, because setNavigationListAdapter calls its
        // methods. For a caregiver, the adapter may only be attached later, once the asynchronous
        // load completes.
        loadNavFromCareGiverAcl();
        mNavDrawerRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Needs mDrawerLayout from above, because it sets the drawer's top margin and hands the
        // drawer to NavToolBar. It also assigns mToolbar, which the drawer toggle below requires.
        setToolbarComponents();


        // Links the toolbar's home button to the drawer; each override only forwards to super.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.openDrawer, R.string.closeDrawer) {
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Aligns the toolbar indicator with the drawer's current open or closed state.
        mDrawerToggle.syncState();


        LinearLayout mainLinear = (LinearLayout) findViewById(R.id.leftFragmentContainer);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int displayWidth = metrics.widthPixels;

        DrawerLayout.LayoutParams navigationDrawerLayoutParams = (DrawerLayout.LayoutParams) mainLinear.getLayoutParams();
        // The drawer panel takes 80% of the screen width. Multiplying before dividing keeps
        // precision: 1079 * 8 / 10 = 863, whereas 1079 / 10 * 8 would give 856.
        navigationDrawerLayoutParams.width = displayWidth * 8 / 10;

        mainLinear.setLayoutParams(navigationDrawerLayoutParams);
        // Fills the drawer header with the user's name, details and photo without clearing the
        // image cache.
        updateAppUserValues(false);
        addKeyBoardShowOrHideListener();

        /*cancel previous screen locked if set*/
        if(!DocToMeApplication.prefs.getScreenLocked()) {
            // When the stored flag says the screen is already locked, LockScreen is left untouched
            // so onResume can route to PinCodeActivity.
            LockScreen.getInstance(this).cancel();
            LockScreen.getInstance(this).start();
        }
        mAQuery.id(R.id.userStatusImageView).gone();

        // Same confirmation path as the LOGOUT drawer item.
        mAQuery.id(R.id.logoutLayout).getView().setOnClickListener(v -> showLogoutDialog());

    }

    /**
     * The click handler is cleared and the view hidden first, so a previous patient or role leaves
     * nothing behind. The view reappears only when a patient is selected and the selected role is
     * caregiver. Tapping it opens the caregiver patient list.
     */
    protected void populateBottomPatientView(){
        mAQuery.id(R.id.bottomPatientTopLayout).clicked(null).gone();

        if (AppData.getInstance().getSelectedPatient() != null
                && DocToMeApplication.prefs.isSelectedUserCareGiver()) {
            mAQuery.id(R.id.bottomPatientTopLayout).visible().clicked(view -> replaceFragment(this, CareGiverPatientsFragment.newInstance()));

            Patient selectedPatient = AppData.getInstance().getSelectedPatient();
            mAQuery.id(R.id.patientName).text(selectedPatient.getPatName());
            // Produces the capitalized sex, a comma, the display form of the date of birth, then
            // the age in parentheses. The age is computed from the date of birth parsed with the
            // yyyy-MM-dd pattern.
            mAQuery.id(R.id.patientAge).text(TextUtils.makeFirstLetterCapital(selectedPatient.getSex()) +
                    ", " + DateTimeUtil.getDisplayDateF(selectedPatient.getDob()) + " ("
                    + DateTimeUtil.getAgeFromDob(selectedPatient.getDob(), "yyyy-MM-dd") + ")");
            mAQuery.id(R.id.patientProviderTv).text("Provider: "+ selectedPatient.getProvider());

            // The URL template is filled with the user token, the selected patient's pid and the
            // size 100x100. doc_stub is passed as the placeholder image.
            String patientPhotoUrl = String.format(Urls.patientProfileImageUrl(), DocToMeApplication.prefs.getUserToken(), selectedPatient.pid, "100x100");
            BaseService.downloadImageWithVolley(patientPhotoUrl, mAQuery.id(R.id.patientImageView).getImageView(), R.drawable.doc_stub);
        }
    }

    private void setToolbarComponents() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Runs before setSupportActionBar. It only offsets the drawer layout by the status bar
        // height measured from the window's visible frame.
        setToolBarStatusHeight();
        setSupportActionBar(mToolbar);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDefaultDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
        }

        // NavToolBar is a singleton that stores the toolbar, action bar, drawer and title views.
        // closeDrawers and isLeftDrawerOpen, used in this class, act on the drawer layout given
        // here.
        NavToolBar.getInstance().setToolbar(mToolbar, ab);
        NavToolBar.getInstance().setDrawerLayout(mDrawerLayout);
        NavToolBar.getInstance().setBelowTitleTv(mAQuery.id(R.id.belowTitleBarTextView).getTextView(), new ViewScaler(this));
        NavToolBar.getInstance().setBelowTitleLayout( mAQuery.id(R.id.belowTitleLayout).getView());
    }

    /**
     * Every choice first pops the back stack back to the dashboard fragment, so the new screen
     * opens on top of the dashboard. This pop also means replaceFragment's tag lookup usually
     * finds no older copy of the target. The option id is logged before branching.
     */
    private void performNavItemListener(NavItemData itemData) {
        Util.popupUntilPassingFragment(this, Constants.TAG.FRAGMENT_DASHBOARD);
        HockeyUtil.logEvent(itemData.getPosition());

        // Positions are fixed DrawerOption ids, not list indexes. LOGOUT is caught in
        // mONavItemClickListener. Ids with no case, such as FEED_BACK or CLINICAL_SUMMARY, only
        // close the drawer.
        switch (itemData.getPosition()) {
            case DrawerOption.HOME:
                replaceFragment(this, PatientDashboardFragment.getInstance());
                break;
            case DrawerOption.MESSAGE:
                // The shared CareStreamModel is emptied so the stream fragment loads fresh.
                // MESSAGE and CARE_STREAM open the same fragment and differ only in the flag.
                CareStreamModel.getInstance().onClearData();
                replaceFragment(this, CareStreamFragment.newInstance(true));
                break;
            case DrawerOption.NOTIFICATION:
                replaceFragment(this, NotificationParentFragment.newInstance());
                break;
            case DrawerOption.CONNECT:
                Util.showConnectDialog(this);
                break;
            case DrawerOption.CARE_TRACKING:
                replaceFragment(this, CareTrackingFragment.newInstance());
                break;
            case DrawerOption.CARE_STREAM:
                CareStreamModel.getInstance().onClearData();
                replaceFragment(this, CareStreamFragment.newInstance(false));
                break;
            case DrawerOption.CARE_GIVERS:
                replaceFragment(this, CareGiversListFragment.newInstance());
                break;
            case DrawerOption.MEDICATIONS:
                replaceFragment(this, MedicationListFragment.newInstance("dir_menu"));
                break;
            case DrawerOption.CARE_PLAN:
                replaceFragment(this, CCMSummaryParentFragment.newInstance());
                break;
            case DrawerOption.TRACKERS:
                replaceFragment(this, PatientTrackersFragment.newInstance());
                break;
            case DrawerOption.PAST_ENCOUNTER:
                replaceFragment(this, PastEncountersFragment.getInstance());
                break;
            case DrawerOption.DEMOGRAPHICS:
                replaceFragment(this, DemographicsFragment.newInstance());
                break;
            case DrawerOption.EDUCATION:
                replaceFragment(this, CCMEducationListFragment.newInstance(false, null));
                break;
            case DrawerOption.SCREENING:
                replaceFragment(this, ScreeningListFragment.getInstance());
                break;
            case DrawerOption.APPOINTMENTS:
                replaceFragment(this, AppointmentsFragment.newInstance());
                break;
            case DrawerOption.DEVICES:
                // The devices, hospitals and iHealth caches are all emptied so the import pager
                // starts without earlier results.
                DataUtil.clearDevicesData();
                DataUtil.clearHospitalsData();
                DataUtil.clearIhealthData();
                replaceFragment(this, ImportDataPagerFragment.newInstance());
                break;
            case DrawerOption.SETTINGS:
                replaceFragment(this, SettingsFragment.newInstance());
                break;
            case DrawerOption.ABOUT_US:
                replaceFragment(this, AboutUsFragment.newInstance());
                break;
            case DrawerOption.DASHBOARD:
                replaceFragment(this, OldDashboardFragment.newInstance());
                break;
            case DrawerOption.PROVIDER_SEARCH:
                replaceFragment(this, ProviderSearchFragment.newInstance());
                break;
            case DrawerOption.REWARDS:
                // Rewards pops again, this time to the home fragment tag, after the dashboard pop
                // at the top of this method.
                Util.popupUntilPassingFragment(this, Constants.TAG.FRAGMENT_HOME);
                replaceFragment(this, RewardsListFragment.newInstance());
                break;
            case DrawerOption.IMMUNIZATION:
                replaceFragment(this, ImmunizationListFragment.newInstance());
                break;
            case DrawerOption.LAB_RESULT:
                replaceFragment(this, LabResultListFragment.newInstance());
                break;
            case DrawerOption.VISITS:
                EncountersListModel.getInstance().onClearData();
                replaceFragment(this, VisitListFragment.newInstance());
                break;
            case DrawerOption.DOCUMENTS:
                replaceFragment(this, DocumentListFragment.newInstance());
                break;
            case DrawerOption.ALERTS:
                PatAlertModel.getInstance().onClearData();
                replaceFragment(this, PatAlertsFragment.newInstance());
                break;
            case DrawerOption.REFERRALS:
                PatReferralModel.getInstance().onClearData();
                replaceFragment(this, PatReferralFragment.newInstance());
                break;
            case DrawerOption.VITALS:
                // Opened in listing mode with no preselected item and an empty second argument.
                replaceFragment(this, VitalsListFragment.newInstance(null,"", VitalsTypeEnum.VITAL_LISTING));
                break;
            case DrawerOption.PROBLEMS:
                replaceFragment(this, CCMHealthConditionsFragment.newInstance("dir_menu"));
                break;
            case DrawerOption.PATIENT_BILLING:
                // Both the payment models and the payment token are cleared before the billing
                // list opens.
                PaymentUtil.clearPaymentsModels();
                PaymentUtil.clearPaymentToken();
                replaceFragment(this, PatPaymentListFragment.getInstance());
                break;
            case DrawerOption.PATIENT_LETTERS:
                replaceFragment(this, LetterOrdersListFragment.newInstance(null, ""));
                break;
            case DrawerOption.PATIENT_CAMPAIGN:
                replaceFragment(this, CampaignListFragment.newInstance(""));
                break;
            case DrawerOption.PATIENT_VEZO:
                replaceFragment(this, TeleMedListFragment.newInstance(""));
                break;
        }
        // Runs after every case, including ids with no case.
        NavToolBar.getInstance().closeDrawers();
    }

    /**
     * Position 0 is the accept button; any other position just closes the dialog.
     */
    private void showLogoutDialog() {
        DialogUtil.showConformationDialog(this, "Logout", "Are you sure you want to logout?", new DialogOptionCallBack() {
            @Override
            public void passClickedPosition(int position) {
                if (position == 0) {
                    LogoutUtil.getInstance().doLogout(BaseActivity.this);
                }
            }
        });

    }

    /**
     * The top of the window's visible display frame is taken as the status bar height and applied
     * as the drawer layout's top margin, so the toolbar sits below the status bar.
     */
    private void setToolBarStatusHeight() {
        Rect rectangle = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);

        int statusBarHeight = rectangle.top;
        mAQuery.id(mDrawerLayout).margin(0, statusBarHeight, 0, 0);
    }

    /**
     * Registered once in onCreate for this activity. When the keyboard opens, the lock is disabled
     * if the lock preference is enabled, a shown broadcast is sent and the dialog listener is
     * told. When it hides, a hide broadcast is sent and the lock is enabled only if that
     * preference is false.
     */
    private void addKeyBoardShowOrHideListener() {
        KeyboardVisibilityEvent.setEventListener(BaseActivity.this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (isOpen) {
                            /*disable screen lock*/
                            if (DocToMeApplication.prefs.getScreenLockEnabled()) {
                                LockScreen.disableLock(BaseActivity.this);
                            }
                            KeyBoardUtil.sendKeyBoardShownBroadcast();
                            if (mDialogKeyboardListener != null) {
                                mDialogKeyboardListener.showHideKeyboard(isOpen);
                            }
                        } else {
                            if (!DocToMeApplication.prefs
                                    .getScreenLockEnabled()) {
                                LockScreen.enableLock(BaseActivity.this);
                            }
                            KeyBoardUtil.sendKeyBoardHideBroadcast();
                        }
                    }
                });
    }

    /**
     * Fills the drawer header. Passing true clears the application's image cache first, so a
     * changed profile photo is downloaded again instead of being served from cache.
     */
    public void updateAppUserValues(boolean clearCache) {
        mAQuery.id(R.id.menuDrawerNameTextView).text(DocToMeApplication.prefs.getUpdatedName());
        Util.setCaregiverIndication(mAQuery, R.id.menuDrawerNameTextView);
        mAQuery.id(R.id.menuDrawerAgeTextView).gone();


        String strUserGender = TextUtils.getFormatText(DocToMeApplication.prefs.getUserGender());
        String strUserAge = TextUtils.getFormatText(DocToMeApplication.prefs.getUserAge());
        // Converts the stored date of birth from yyyy-MM-dd to MM/dd/yyyy.
        String strUserDob = DateTimeUtil.getFormattedDate("yyyy-MM-dd",
                "MM/dd/yyyy", DocToMeApplication.prefs.getStrWithKey(AppPrefs.DOB));

        StringBuilder userDobAge = new StringBuilder();
        // Parts are joined only when non-empty. Gender male, date D and age 34 give "Male, D
        // (34)". Gender male alone gives "Male". Age 34 alone gives " (34)". The comma is added
        // only when text already precedes the date.
        userDobAge.append(!strUserGender.isEmpty() ? Util.getFirstLetterCapital(strUserGender) : "");
        userDobAge.append(!strUserDob.isEmpty() ? (userDobAge.toString().isEmpty() ? "" : ", ") + strUserDob : "");
        userDobAge.append(!strUserAge.isEmpty() ? " (" + strUserAge + ")" : "");
        String userAgeGenderDob = userDobAge.toString();

        // If all three parts are empty, the age view stays hidden from the earlier gone() call.
        if (userAgeGenderDob.length() > 0) {
            mAQuery.id(R.id.menuDrawerAgeTextView).visible().text(userAgeGenderDob);
        }
        // The role text is set even though the view stays hidden.
        mAQuery.id(R.id.menuDrawerRoleTextView).gone().text(Util.getUserType());

        // A token of "0" counts as not logged in, as in onResume. A caregiver's photo comes from
        // the provider image URL with the backup user id; otherwise the patient image URL with the
        // pid is used.
        if (!DocToMeApplication.prefs.getUserToken().equals("0")) {
            String url = DocToMeApplication.prefs.getIsCaregiver() ? String.format(Urls.providerProfileImageUrl(), DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getBackUpUserId(), "100x100") :
                    String.format(Urls.patientProfileImageUrl(), DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getPid(), "100x100");

            if (clearCache) {
                DocToMeApplication.getInstance().clearCashWithKey();
            }
            BaseService.downloadImageWithVolley(url,
                    mAQuery.id(R.id.drawerPhotoImageView).getImageView(),
                    R.drawable.drawer_user_placeholder);

        }
    }

    /**
     * super is not called and the bundle is left unwritten, so the framework's view and fragment
     * state is not stored here.
     */
    @Override
    protected void onSaveInstanceState(Bundle state) {
    }

    /**
     * PinCodeActivity starts only when a pin code is set, the stored locked flag is true and the
     * token is not "0". The activity is registered with the application afterwards either way.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Util.isPinCodeSet()) {
            boolean isLock = DocToMeApplication.prefs.getScreenLocked();
            boolean isPinSet = !DocToMeApplication.prefs.getUserToken().equals("0");

            if (isLock && isPinSet) {
                startActivity(new Intent(this, PinCodeActivity.class));
            }
        }
        mPatientApplication.setCurrentActivity(this); //this references the current activity context
        updateUserStatus(mUserStatusChangeHandler);
    }

    public static View getMainVuiController() {
        return null;
    }

    /**
     * Static and shared by all instances. The list is created on the first add, and the same
     * listener added twice is stored twice.
     */
    public static void addClearDataListener(ClearAllModelsListener listener) {
        if (clearDataListeners == null) {
            clearDataListeners = new ArrayList<>();
        }
        clearDataListeners.add(listener);
    }

    /**
     * Returns early for a null activity, when the target class is already on top, or when the
     * manager is null. The class name is the tag and the back stack name. If a fragment with that
     * tag already exists anywhere in the manager, nothing is committed, so the user stays where
     * they are.
     */
    public static void replaceFragment(FragmentActivity activity, Fragment toFragment) {
        if (activity == null) {
            return;
        }

        String toFragmentClassName = toFragment.getClass().getName();
        if (Util.isFragOnTop(activity, toFragmentClassName)) {
            // no need to replace we are at top already
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        try {
            Fragment prevFrag = fragmentManager.findFragmentByTag(toFragmentClassName);
            if (prevFrag == null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();

                ft.replace(R.id.container, toFragment, toFragmentClassName);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // The four animations cover enter, exit, pop enter and pop exit, in that order.
                ft.setCustomAnimations(R.anim.slide_right, R.anim.no_change_for_x, R.anim.slide_left, R.anim.no_change_for_x);
                ft.addToBackStack(toFragmentClassName);

                // commit throws IllegalStateException once the activity state is saved, so
                // commitAllowingStateLoss is used then and still shows the screen. Any exception
                // is logged.
                try {
                    if (fragmentManager.isStateSaved()) {
                        ft.commitAllowingStateLoss();
                    } else {
                        ft.commit();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Each touch or key event calls LockScreen.enableLock for this activity.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        LockScreen.enableLock(this);
    }

    /**
     * Order matters. Any progress dialog is dismissed, and an open drawer is closed and consumes
     * the press. With one back stack entry left, the app moves to the background and marks itself
     * locked, unless the listener is the terms or video fragment. Only then does the registered
     * listener, or the default behavior, handle the press. A null listener fails both instanceof
     * tests, so it also backgrounds the app.
     */
    @Override
    public void onBackPressed() {
        BaseService.dismissProgressDialog();
        if (NavToolBar.getInstance().isLeftDrawerOpen()) {
            NavToolBar.getInstance().closeDrawers();
            return;
        }
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                if ((!(BaseActivity.sCustomBackPressListener instanceof TermsAndConditionFragment)) &&
                        (!(BaseActivity.sCustomBackPressListener instanceof VimeoVideoFragment))) {
                    /*keep in background*/
                    moveTaskToBack(true);

                    /*lock the screen*/
                    DocToMeApplication.prefs.setScreenLocked(true);
                    return;
                }
            }

            if (BaseActivity.sCustomBackPressListener != null) {
                BaseActivity.sCustomBackPressListener.onCustomBackPress();
            } else {
                super.onBackPressed();
            }
        } catch (NullPointerException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * A new observer is built on each onStart. Its onChange runs on mUserStatusChangeHandler's
     * thread and calls updateUserStatus with that handler.
     */
    private void registerUserStatusObserver() {
        mContactObserver = new ContentObserver(mUserStatusChangeHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                updateUserStatus(mUserStatusChangeHandler);
            }
        };
    }

    /**
     * Called from onDestroy; guarded against a missing observer or resolver.
     */
    private void unregisterUserStatusObserver() {
        if (mContactObserver != null && getContentResolver() != null)
            getContentResolver().unregisterContentObserver(mContactObserver);
    }

    @Override
    protected void onStart() {
        // Builds the observer before super.onStart.
        registerUserStatusObserver();
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        unregisterUserStatusObserver();
        super.onDestroy();
    }

    /**
     * The caregiver path runs only when the account is a caregiver and caregiver is the selected
     * role. Patient data loads asynchronously with the user id. When the caregiver and its rights
     * list are valid, the rights are stored in prefs before the list is built, and the
     * Appointments right decides the appointments button's visibility.
     */
    private void loadNavFromCareGiverAcl() {
        // a caregiver gets its access rights loaded before the navigation is built
        if (DocToMeApplication.prefs.getIsCaregiver() && DocToMeApplication.prefs.isSelectedUserCareGiver()) {
            CareGiversUtil.getInstance().loadPatientData(this, DocToMeApplication.prefs.getUserId(), true, isCalled -> {
                if (CGSelectedPatientModel.getInstance().isValidCareGiver()) {
                    if (CGSelectedPatientModel.getInstance().response.data.caregiver.isValidRightsList()) {
                        DocToMeApplication.prefs.setCareGiverAccessListModel(CGSelectedPatientModel.getInstance().response.data.caregiver.getAccessRights());
                        Logger.log("Populating navigation");
                        setNavigationListAdapter();

                        if (NavItemModel.isNavigationItemEnable(DocToMeApplication.prefs.getCareGiverAccessListModel(), "Appointments")) {
                            mAQuery.id(R.id.btnAppointments).visibility(View.VISIBLE);
                        } else {
                            if (DocToMeApplication.prefs.isSelectedUserCareGiver()) {
                                mAQuery.id(R.id.btnAppointments).visibility(View.GONE);
                            }
                        }
                    }
                }
            });
        } else {
            setNavigationListAdapter();
        }
    }

    /**
     * Takes the response as a CareGiverAccessListModel. The code is compared as the string "0"
     * after concatenation with an empty string, so numeric and text codes are handled alike. Only
     * valid data is stored in prefs and triggers a rebuild of the drawer list.
     */
    public void careGiverAclCallback(Object tag, Object response) {
        CareGiverAccessListModel.getInstance().setList((CareGiverAccessListModel) response);
        if (("" + CareGiverAccessListModel.getInstance().response.code).equalsIgnoreCase("0")) {
            if (CareGiverAccessListModel.getInstance().isValidData()) {
                DocToMeApplication.prefs.setCareGiverAccessListModel(CareGiverAccessListModel.getInstance().getData());
                Logger.log("Populating navigation");
                setNavigationListAdapter();
            }
        }
    }

    /**
     * Runs on each role switch and access-rights load. The nav data is rebuilt and a new adapter
     * attached each time. The divider decoration is added only when none exists, so dividers are
     * not stacked on repeat calls. The switch-role control is refreshed at the end.
     */
    protected void setNavigationListAdapter() {
        NavItemModel.getInstance().populateNavDataList();
        NavigationItemAdapter mNavigationItemAdapter = new NavigationItemAdapter();
        if (mNavDrawerRecyclerView.getItemDecorationCount() == 0) {
            mNavDrawerRecyclerView.addItemDecoration(new NavListDividerItemDecoration(getApplicationContext()));
        }
        mNavDrawerRecyclerView.setAdapter(mNavigationItemAdapter);
        mNavigationItemAdapter.setOnNavItemClickListener(mONavItemClickListener);

        handleSwitchUser();
    }

    /**
     * The switch control is hidden first and shown only for users with both account types. Its
     * caption names the other role, and is empty when neither role is selected; accepting in that
     * case shows the general error toast.
     */
    private void handleSwitchUser() {
        mAQuery.id(R.id.tv_switch_patient).gone();

        if (DocToMeApplication.prefs.getIsPatient() && DocToMeApplication.prefs.getIsCaregiver()) {
            // user has this both account
            final String showCaption = DocToMeApplication.prefs.isSelectedUserPatient() ? "Caregiver"
                    : DocToMeApplication.prefs.isSelectedUserCareGiver() ? "Patient" : "";

            mAQuery.id(R.id.tv_switch_patient)
                    .visible()
                    .clicked(v -> DialogUtil.showCustomConformationDialog(MainActivity.sMainInstance,
                            "Switch to " + showCaption,
                            DialogUtil.CANCEL,
                            "Switch User",
                            "Are you sure you want to switch to " + showCaption,
                            result -> {
                                // The drawer closes whether the dialog was accepted or not.
                                NavToolBar.getInstance().closeDrawers();
                                if (DialogUtil.isAccept(result)) {
                                    if (DocToMeApplication.prefs.isSelectedUserPatient()) {
                                        DocToMeApplication.prefs.setSelectedUserType("caregiver");
                                        OnUpdateSwitchUser();
                                    } else if (DocToMeApplication.prefs.isSelectedUserCareGiver()) {
                                        DocToMeApplication.prefs.setSelectedUserType("patient");
                                        // The user's own ids must be restored before
                                        // OnUpdateSwitchUser, so the navigation and header read
                                        // them; switching to caregiver skips this step.
                                        restoreOwnPatientValues();
                                        OnUpdateSwitchUser();
                                    } else {
                                        ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, Constants.GENERAL_ERROR);
                                    }
                                }
                            }));
        }
    }


    /**
     * Back in the patient role, the user's own ids from login replace those of the patient picked
     * as a caregiver, and that pick is cleared.
     */
    private void restoreOwnPatientValues() {
        UserModel.User user = DocToMeApplication.prefs.getAppCurrentUser();
        // The user id comes from the backup id; the other values come from the stored current user
        // object.
        DocToMeApplication.prefs.setUserId(DocToMeApplication.prefs.getBackUpUserId());
        DocToMeApplication.prefs.setPid(user.pid);
        DocToMeApplication.prefs.setUuid(user.uuid);
        DocToMeApplication.prefs.setPatientUUID(user.patientUuid);
        DocToMeApplication.prefs.setHumanApiToken(user.humanApiToken);
        DocToMeApplication.prefs.setUserEncounter(user.encounter);
        AppData.getInstance().setSelectedPatient(null);
    }

    /**
     * Order: MainActivity refreshes its navigation and direction, then this activity refreshes the
     * drawer header and rebuilds the drawer list.
     */
    private void OnUpdateSwitchUser() {
        MainActivity.sMainInstance.updateNavigation();
        MainActivity.sMainInstance.handleDirection();
        updateAppUserValues(false);
        setNavigationListAdapter();
    }

    private void updateUserStatus(Handler handler) {
    }


    /**
     * A holder without item data is ignored. LOGOUT closes the drawer here and shows the dialog;
     * every other id is handled by performNavItemListener, which closes the drawer itself.
     */
    private final OnNavItemClickListener mONavItemClickListener = holder -> {
        if (holder.navItemData != null) {
            if (holder.navItemData.getPosition() == DrawerOption.LOGOUT) // Log out Item
            {
                mDrawerLayout.closeDrawers();
                showLogoutDialog();
            }else {
                performNavItemListener(holder.navItemData);
            }
        }
    };

}
