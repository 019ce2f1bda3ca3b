/*
 * Builds the navigation drawer rows and keeps them in one shared instance, which
 * NavigationItemAdapter reads by index. populateNavDataList clears that list and appends rows in a
 * fixed order: Home first, then either the rows the caregiver access list permits or a fixed set,
 * and Settings last. setNavigationItemData creates each row and attaches badge counts for
 * notifications and alerts. The static checks match access-list items by title and by an allowed
 * flag of 1. NavTitle strings serve both as shown labels and as keys into that access list.
 */
package org.lanvalio.chaaps.util.navDrawer;

import java.util.ArrayList;

import androidx.annotation.NonNull;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.models.NotificationBadge;
import org.lanvalio.chaaps.util.TextUtils;

public class NavItemModel
{
    /**
     * Created lazily by getInstance. setNavigationItemData and the adapter both reach the row list
     * through it rather than through this.
     */
    private static NavItemModel _instance;

    /**
     * Rows in display order, public so the adapter can read them by position. The list is rebuilt
     * in place, so holders of this reference see the new rows, but a RecyclerView still has to be
     * notified of the change.
     */
    public ArrayList<NavItemData> navDataList = new ArrayList<>();
    private CareGiverAccessListModel mCareGiverAccessListModel;


    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static NavItemModel getInstance()
    {
        if (_instance == null)
            _instance = new NavItemModel();

        return _instance;
    }



    /**
     * Row choice and badge counts are read from preferences only here, so the list reflects them
     * as of the last call.
     */
    public void populateNavDataList()
    {
        // Clearing first makes a repeated call rebuild the list instead of appending duplicate
        // rows.
        getInstance().navDataList.clear();

        setNavigationItemData(NavTitle.HOME, R.drawable.drawer_home, DrawerOption.HOME);
        // The access-filtered branch needs both flags true. If either is false, the else branch
        // adds its fixed rows with no access checks.
        if (DocToMeApplication.prefs.getIsCaregiver() && DocToMeApplication.prefs.isSelectedUserCareGiver())
        {
            // A null or empty access list makes every check below false, so such a caregiver sees
            // only Home and Settings.
            ArrayList<CareGiverAccessListModel.CareGiverAccessItem> careGiverAccessItems =
                    DocToMeApplication.prefs.getCareGiverAccessListModel();

            // Each row in this branch appears only if its title matches an access item with at
            // least one allowed option, whatever that option's name. The order of these checks is
            // the order of rows in the drawer.
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.MESSAGES))
            {
                setNavigationItemData(NavTitle.MESSAGES, R.drawable.drawer_messages, DrawerOption.MESSAGE);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.PROVIDER_SEARCH))
            {
                setNavigationItemData(NavTitle.PROVIDER_SEARCH, R.drawable.ic_search_grey, DrawerOption.PROVIDER_SEARCH);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.CARE_TRACKING))
            {
                setNavigationItemData(NavTitle.CARE_TRACKING, R.drawable.drawer_care_tracking, DrawerOption.CARE_TRACKING);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.CARE_PLAN))
            {
                setNavigationItemData(NavTitle.CARE_PLAN, R.drawable.drawer_care_plan, DrawerOption.CARE_PLAN);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.DEVICES))
            {
                setNavigationItemData(NavTitle.DEVICES, R.drawable.drawer_devices, DrawerOption.DEVICES);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.DEMOGRAPHICS))
            {
                setNavigationItemData(NavTitle.DEMOGRAPHICS, R.drawable.drawer_demographics, DrawerOption.DEMOGRAPHICS);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.NOTIFICATIONS))
            {
                setNavigationItemData(NavTitle.NOTIFICATIONS, R.drawable.drawer_notifications, DrawerOption.NOTIFICATION);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.CARE_STREAM))
            {
                // Connect needs the Care Stream item to have an "add" option with allowed 1. For
                // example, Care Stream with view allowed 1 and add allowed 0 shows Care Stream but
                // not Connect. When added, Connect sits just before Care Stream.
                if (isItemOptionEnable(careGiverAccessItems, NavTitle.CARE_STREAM, NavItemFunctionOptions.ADD))
                {
                    setNavigationItemData(NavTitle.CONNECT, R.drawable.drawer_connect, DrawerOption.CONNECT);
                }
            }
            // Re-checks the same title so Care Stream is added whether or not Connect was.
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.CARE_STREAM))
            {
                setNavigationItemData(NavTitle.CARE_STREAM, R.drawable.drawer_care_stream, DrawerOption.CARE_STREAM);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.MEDICATIONS))
            {
                setNavigationItemData(NavTitle.MEDICATIONS, R.drawable.drawer_medication, DrawerOption.MEDICATIONS);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.TRACKERS))
            {
                setNavigationItemData(NavTitle.TRACKERS, R.drawable.drawer_trackers, DrawerOption.TRACKERS);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.APPOINTMENTS))
            {
                setNavigationItemData(NavTitle.APPOINTMENTS, R.drawable.drawer_appointments, DrawerOption.APPOINTMENTS);
            }

            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.SCREENING))
            {
                setNavigationItemData(NavTitle.SCREENING, R.drawable.drawer_demographics, DrawerOption.SCREENING);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.IMMUNIZATIONS))
            {
                setNavigationItemData(NavTitle.IMMUNIZATIONS, R.drawable.drawer_devices, DrawerOption.IMMUNIZATION);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.LAB_RESULTS))
            {
                setNavigationItemData(NavTitle.LAB_RESULTS, R.drawable.labs, DrawerOption.LAB_RESULT);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.REFERRALS))
            {
                setNavigationItemData(NavTitle.REFERRALS, R.drawable.warning_alert, DrawerOption.REFERRALS);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.VISITS))
            {
                setNavigationItemData(NavTitle.VISITS, R.drawable.drawer_care_giver, DrawerOption.VISITS);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.DOCUMENTS))
            {
                setNavigationItemData(NavTitle.DOCUMENTS, R.drawable.nav_document, DrawerOption.DOCUMENTS);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.EDUCATION))
            {
                setNavigationItemData(NavTitle.EDUCATION, R.drawable.drawer_education, DrawerOption.EDUCATION);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.VITALS))
            {
                setNavigationItemData(NavTitle.VITALS, R.drawable.vitals, DrawerOption.VITALS);
            }
            // The check matches the underscore form against access-item titles, while the row
            // shows the spaced LETTERSORDERS label.
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.LETTERORDERACL))
            {
                setNavigationItemData(NavTitle.LETTERSORDERS, R.drawable.vitals, DrawerOption.PATIENT_LETTERS);
            }
            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.CAMPAIGN))
            {
                setNavigationItemData(NavTitle.CAMPAIGN, R.drawable.vitals, DrawerOption.PATIENT_CAMPAIGN);
            }




            if (isNavigationItemEnable(careGiverAccessItems, NavTitle.VEZO_SESSION))
            {
                setNavigationItemData(NavTitle.VEZO_SESSION, R.drawable.vitals, DrawerOption.PATIENT_VEZO);
            }
        }
        else
        {
            // Unlike the caregiver branch, this fixed list includes Billing, Problems and Alerts,
            // so only here does the alert badge appear. It omits Notifications, Connect, Care
            // Stream, Care Tracking and Screening.
            setNavigationItemData(NavTitle.MESSAGES, R.drawable.drawer_messages, DrawerOption.MESSAGE);
            setNavigationItemData(NavTitle.CARE_PLAN, R.drawable.drawer_care_plan, DrawerOption.CARE_PLAN);
            setNavigationItemData(NavTitle.DEMOGRAPHICS, R.drawable.drawer_demographics, DrawerOption.DEMOGRAPHICS);
            setNavigationItemData(NavTitle.PATIENT_BILLING,R.drawable.vitals,DrawerOption.PATIENT_BILLING);
            setNavigationItemData(NavTitle.PROBLEMS,R.drawable.drawer_demographics,DrawerOption.PROBLEMS);
            setNavigationItemData(NavTitle.MEDICATIONS,R.drawable.drawer_demographics, DrawerOption.MEDICATIONS);
            setNavigationItemData(NavTitle.IMMUNIZATIONS, R.drawable.drawer_devices, DrawerOption.IMMUNIZATION);
            setNavigationItemData(NavTitle.LAB_RESULTS, R.drawable.labs, DrawerOption.LAB_RESULT);
            setNavigationItemData(NavTitle.DEVICES, R.drawable.drawer_devices, DrawerOption.DEVICES);
            setNavigationItemData(NavTitle.APPOINTMENTS, R.drawable.drawer_care_giver, DrawerOption.APPOINTMENTS);
            setNavigationItemData(NavTitle.TRACKERS, R.drawable.drawer_care_giver, DrawerOption.TRACKERS);
            setNavigationItemData(NavTitle.VISITS, R.drawable.drawer_care_giver, DrawerOption.VISITS);
            setNavigationItemData(NavTitle.DOCUMENTS, R.drawable.nav_document, DrawerOption.DOCUMENTS);
            setNavigationItemData(NavTitle.ALERTS, R.drawable.warning_alert, DrawerOption.ALERTS);
            setNavigationItemData(NavTitle.REFERRALS, R.drawable.warning_alert, DrawerOption.REFERRALS);
            setNavigationItemData(NavTitle.VITALS, R.drawable.vitals, DrawerOption.VITALS);
            setNavigationItemData(NavTitle.LETTERSORDERS, R.drawable.vitals, DrawerOption.PATIENT_LETTERS);
            setNavigationItemData(NavTitle.CAMPAIGN, R.drawable.vitals, DrawerOption.PATIENT_CAMPAIGN);
            setNavigationItemData(NavTitle.VEZO_SESSION, R.drawable.vitals, DrawerOption.PATIENT_VEZO);
            setNavigationItemData(NavTitle.PROVIDER_SEARCH, R.drawable.ic_search_grey, DrawerOption.PROVIDER_SEARCH);
            setNavigationItemData(NavTitle.EDUCATION, R.drawable.drawer_education, DrawerOption.EDUCATION);
        }
        // Added after either branch, so Settings is always the last row.
        setNavigationItemData(NavTitle.SETTINGS, R.drawable.drawer_settings, DrawerOption.SETTINGS);



    }





    /**
     * title is the label, imageId a drawable resource and position a DrawerOption ID, not the list
     * index. The badge is off with count 0 unless position is NOTIFICATION or ALERTS.
     */
    private void setNavigationItemData(@NonNull String title, int imageId, int position)
    {
        NavItemData navData = new NavItemData();
        navData.setItemName(title);
        navData.setItemIcon(imageId);
        navData.setPosition(position);
        navData.setBadgeEnable(false);
        navData.setNotifyCount(0);
        if (position == DrawerOption.NOTIFICATION)
        {
            // The count is read once, at build time. A later change to the stored count reaches
            // the drawer only after populateNavDataList runs again.
            navData.setNotifyCount(DocToMeApplication.prefs.getNotifyCount());
            navData.setBadgeEnable(true);

        }
        if (position == DrawerOption.ALERTS)
        {
            navData.setNotifyCount(NotificationBadge.getInstance().getPatAlertCount());
            navData.setBadgeEnable(true);
        }

        // Appends to the shared instance's list rather than this object's, so rows always land in
        // the list the adapter reads.
        getInstance().navDataList.add(navData);
    }






    /**
     * Returns true when an access item whose title equals titleValue, ignoring case, has any
     * option with allowed 1; the option's name is not checked. A null list, an empty list or no
     * matching title gives false. For example, an item titled "care stream" matches
     * NavTitle.CARE_STREAM.
     */
    public static boolean isNavigationItemEnable(ArrayList<CareGiverAccessListModel.CareGiverAccessItem> list,
                                                 String titleValue)
    {
        if (list != null)
        {
            if (list.size() > 0)
            {
                for (CareGiverAccessListModel.CareGiverAccessItem accessItem : list)
                {
                    // Prefixing "" turns a null title into the text "null" instead of throwing, so
                    // such an item simply fails to match ordinary titles.
                    if (("" + accessItem.title).equalsIgnoreCase(titleValue))
                    {
                        for (CareGiverAccessListModel.CareGiverAccessOption option : accessItem.optionList)
                        {
                            // The first allowed option ends the search. If several items share the
                            // title, all are scanned until one qualifies.
                            if (option.allowed == 1)
                            {
                                return true;
                            }

                        }
                    }
                }
            }
        }

        return false;
    }



    /**
     * Uses the same title match as isNavigationItemEnable. The difference is that only an option
     * whose title equals option, per TextUtils.areTwoStringEqual, and whose allowed flag is 1
     * counts.
     */
    public static boolean isNavigationItemEnableMoreOption(ArrayList<CareGiverAccessListModel.CareGiverAccessItem> list,
                                                           String titleValue,String option)
    {
        if (list != null)
        {
            if (list.size() > 0)
            {
                for (CareGiverAccessListModel.CareGiverAccessItem accessItem : list)
                {
                    if (("" + accessItem.title).equalsIgnoreCase(titleValue))
                    {
                        for (CareGiverAccessListModel.CareGiverAccessOption accessOption : accessItem.optionList)
                        {
                            // Both conditions must hold on the same option. An allowed option with
                            // a different title does not count.
                            if (TextUtils.areTwoStringEqual(accessOption.getTitle(),option) && accessOption.allowed == 1)
                            {
                                return true;
                            }

                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     *
     * @param list CareGiver Access option
     * @param titleValue String title value which option type we
     *                   have to get
     * @param optionTitle String check option type enable or not (view, add, edit, delete)
     * @return true if the option is allowed for the given title
     */
    public static boolean isItemOptionEnable(ArrayList<CareGiverAccessListModel.CareGiverAccessItem> list,
                                             String titleValue, String optionTitle)
    {
        // optionTitle must not be null, because equalsIgnoreCase is called on it; a null option title
        // simply fails to match. Because case is ignored, "ADD" matches "add".
        if (list != null)
        {
            if (list.size() > 0)
            {
                for (CareGiverAccessListModel.CareGiverAccessItem accessItem : list)
                {
                    if (("" + accessItem.title).equalsIgnoreCase(titleValue))
                    {
                        for (CareGiverAccessListModel.CareGiverAccessOption option : accessItem.optionList)
                        {
                            if (optionTitle.equalsIgnoreCase(option.getTitle()))
                            {
                                // The loop goes on past a matching option that is not allowed, so
                                // a later same-named option with allowed 1 still returns true.
                                if (option.allowed == 1)
                                {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Labels shown on drawer rows, also passed as titleValue to the access checks. The caregiver
     * branch finds a row only if its string matches an access-item title, ignoring case, so
     * changing one of these changes both the label and the lookup.
     */
    public static class NavTitle
    {
        public static final String HOME = "Home";
        public static final String MESSAGES = "Messages";
        public static final String NOTIFICATIONS = "Notifications";
        public static final String CONNECT = "Connect";
        public static final String CARE_TRACKING = "Care Tracking";
        public static final String CARE_STREAM = "Care Stream";
        public static final String CARE_GIVERS = "Care Givers";
        public static final String MEDICATIONS = "Medications";
        public static final String CARE_PLAN = "Care Plan";
        public static final String TRACKERS = "Trackers";
        public static final String DEMOGRAPHICS = "Demographics";
        public static final String EDUCATION = "Education";
        public static final String SCREENING = "Screening";
        public static final String APPOINTMENTS = "Appointments";
        public static final String DEVICES = "Devices";
        public static final String SETTINGS = "Settings";
        public static final String LOGOUT = "Logout";
        public static final String ABOUT_US = "About Us";
        public static final String FEEDBACK = "Feedback";
        public static final String REWARDS = "Rewards";
        public static final String CLINICAL_SUMMARY = "Clinical Summary";


        public static final String IMMUNIZATIONS = "Immunizations";
        public static final String LAB_RESULTS = "Lab Results";
        public static final String VISITS = "Visits";
        public static final String DOCUMENTS = "Documents";
        public static final String ALERTS = "Alerts";
        public static final String REFERRALS = "Referrals";
        public static final String VITALS = "Vitals";
        public static final String LETTERSORDERS = "Letters and Orders";   // NAV TITLE FOR APP
        public static final String LETTERORDERACL = "Letters_and_Orders";  // NAV TITLE FOR ACL
        public static final String CAMPAIGN = "Campaign";                  // NAV TITLE FOR APP AND ACL
        public static final String VEZO_SESSION = "TeleMedicine";          // NAV TITLE FOR APP AND ACL
        public static final String MY_PATIENTS = "My Patients";
        public static final String DASHBOARD = "Dashboard";

        public static final String PROBLEMS = "Problems";
        public static final String PROVIDER_SEARCH = "Provider Search";
        public static final String PATIENT_BILLING = "Billing";

    }


    /**
     * Option names compared ignoring case by isItemOptionEnable. Only ADD is used in this class.
     */
    public static class NavItemFunctionOptions
    {
        public static final String VIEW = "view";
        public static final String ADD = "add";
        public static final String EDIT = "edit";
        public static final String DELETE = "delete";
    }

}
