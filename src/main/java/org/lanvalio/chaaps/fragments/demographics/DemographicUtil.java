/*
 * Holds the demographics helpers: patient-name building, loading and caching of the demographics
 * metadata, spinner options drawn from that metadata, and small list and text helpers. A load call
 * either answers its listener at once from the cached DemographicsMetaModel or queues the listener
 * and starts a service request. demographicsMetaCallBack then stores the response in that model
 * and notifies every queued listener. The spinner lookups read the same cached model and return
 * empty lists until it holds valid data.
 */
package org.lanvalio.chaaps.fragments.demographics;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.lanvalio.chaaps.fragments.demographics.Util.DemographicSpinnerOptions;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicMetaItemModel;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicModel;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicsMetaModel;
import org.lanvalio.chaaps.listeners.LoadApiListener;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.DemographicsService;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerItem;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class DemographicUtil {

    /**
     * Only the latest caller's listener is kept here; it is used solely when cached metadata lets
     * the load answer at once.
     */
    private LoadApiListener mOnLoadData;
    private final List<LoadApiListener> mPendingListeners = new ArrayList<>();
    private static DemographicUtil _instance;

    /**
     * Lazily creates one shared instance on first call, so the pending listener queue is shared by
     * all callers.
     */
    public static DemographicUtil getInstance() {
        if (_instance == null) {
            _instance = new DemographicUtil();
        }
        return _instance;
    }

    public static final String MOBILE = "Mobile";
    public static final String MARITAL_STATUS = "Marital Status";
    public static final String ADDRESS = "Address";
    static final String AMENDMENT_STATUS_PENDING = "Pending";
    static final String AMENDMENT_STATUS_ACCEPTED = "accepted";
    static final String AMENDMENT_STATUS_REJECTED = "rejected";

    static final String GENDER_IDENTITY_OTHER_SLUG = "Other, please specify";
    static final String SEXUAL_ORIENTATION_OTHER_SLUG = "Something else, please describe";

    static final String HOME = "Home";
    static final String WORK = "Work";

    /**
     * These label constants carry their trailing ": " so callers can append a value directly.
     */
    static final String MRN = "MRN: ";
    static final String GENDER_IDENTITY = "Gender Identity: ";


    /**
     * A valid fullName wins. Otherwise the name is built in the order title, last, middle, first,
     * suffix, skipping invalid parts. For example, with fullName invalid, lName "Smith", mName
     * invalid and fname "Ann", the result is the formatted title followed by "Smith Ann", or just
     * "Smith Ann" if the title formats to empty.
     */
    static String getPatientName(DemographicModel.Patient patient) {
        String name = TextUtils.getValidText(patient.fullName);
        if (!TextUtils.isTextValid(name)) {
            String fName = TextUtils.getFormatText(patient.title);
            if (TextUtils.isValidValues(patient.lName)) {
                fName = fName.isEmpty() ? patient.lName : fName + " " + patient.lName;
            }
            fName = getValidString(fName, patient.mName);
            fName = getValidString(fName, patient.fname);
            fName = getValidString(fName, patient.suffix);
            name = fName;
        }

        return name;
    }

    /**
     * Appends value after a single space, or uses it alone when text is empty, so no leading space
     * appears; e.g. ("Smith", "Ann") gives "Smith Ann".
     */
    private static String getValidString(String text, String value) {
        if (TextUtils.isValidValues(value)) {
            text = text.isEmpty() ? value : text + " " + value;
        }
        return text;

    }


    public void loadDemographicsMeta(FragmentActivity activity, boolean isForced, boolean isProgressShow, LoadApiListener listener) {

        // Each listener waiting on a request is kept on the shared instance until a response
        // arrives, so a later call does not drop an earlier caller's listener.
        mOnLoadData = listener;
        if (!DemographicsMetaModel.getInstance().isValidData() || isForced) {
            if (listener != null) {
                mPendingListeners.add(listener);
            }

            // The callback names its target method as a string, so renaming
            // demographicsMetaCallBack breaks delivery. A listener passed twice before a response
            // is queued twice and notified twice.
            new DemographicsService(activity).getMetadata(
                    new CallBack(this, "demographicsMetaCallBack"), isProgressShow);
        } else if (mOnLoadData != null) {
            mOnLoadData.onLoadData(true);
        }
    }

    public void demographicsMetaCallBack(Object sender, Object result) {


        DemographicsMetaModel.getInstance().setList((DemographicsMetaModel) result);

        // Success is judged from the response code stored on the shared model after setList, not
        // from the raw result object.
        boolean isSuccess = ServiceUtil.isValidCode("" + DemographicsMetaModel.getInstance().response.code);
        // The queue is snapshotted and cleared before notifying. A listener that starts a new load
        // from onLoadData then lands in the fresh queue and waits for that new response, instead
        // of being notified by this one.
        List<LoadApiListener> listeners = new ArrayList<>(mPendingListeners);
        mPendingListeners.clear();
        for (LoadApiListener listener : listeners) {
            listener.onLoadData(isSuccess);
        }


    }


    /**
     * Returns an empty list while metadata is missing or invalid, and for any key without a case
     * here, so callers always get a non-null list.
     */
    public static ArrayList<SpinnerItem> getDemographicSpinnerData(DemographicSpinnerOptions key) {
        if (!DemographicsMetaModel.getInstance().isValidData()) {
            return new ArrayList<>();
        }
        switch (key) {
            case TITLE: {
                return DemographicsMetaModel.getInstance().getTitlesSpinnerData();
            }

            case GENDER: {
                return DemographicsMetaModel.getInstance().getSexSpinnerData();
            }

            case GENDER_IDENTITY: {
                return DemographicsMetaModel.getInstance().getGenderIdentitySpinnerData();
            }

            case SEXUAL_ORIENTATION: {
                return DemographicsMetaModel.getInstance().getSexualOrientationSpinnerData();
            }

            case MARITAL: {
                return DemographicsMetaModel.getInstance().getMaritalSpinnerData();
            }

            case COUNTRY: {
                return DemographicsMetaModel.getInstance().getCountrySpinnerData();
            }

            case STATE: {
                return DemographicsMetaModel.getInstance().getStateSpinnerData();
            }

            case SEX_AT_BIRTH: {
                return DemographicsMetaModel.getInstance().getSexAtBirthSpinnerData();
            }
            case RESIDENTIAL_STATUS: {
                return DemographicsMetaModel.getInstance().getResidentialStatusData();
            }
            default:
                return new ArrayList<>();
        }
    }


    public static final String STATUS_PENDING = "Pending";
    public static final String STATUS_ACCEPTED = "Accepted";
    public static final String STATUS_REJECTED = "Rejected";
    public static final String STATUS_CANCELLED = "Cancelled";

    public static final String RACE_ETHNICITY_UNKNOWN_STR = "Unknown";
    public static final String RACE_ETHNICITY_DECLINED_STR = "Declined to Specify";

    /**
     * Returns an empty list for an invalid input list. Otherwise each item is cloned, skipping any
     * item that equals, by DemographicMetaItemModel.equals, a clone already added.
     */
    public static ArrayList<DemographicMetaItemModel> getClonedMetaObj(List<?> list) {
        ArrayList<DemographicMetaItemModel> clonedList = new ArrayList<>();
        if (ListUtil.isValidList(list)) {
            for (DemographicMetaItemModel metaItem : (ArrayList<DemographicMetaItemModel>) list) {
                if (!clonedList.contains(metaItem)) {

                    DemographicMetaItemModel metaClone = metaItem.clone();
                    clonedList.add(metaClone);
                }
            }


        }
        return clonedList;
    }


    /**
     * Turns the tilde-separated stored form into readable text, e.g. "a~b~c" becomes "a, b, c".
     * Invalid input yields "".
     */
    public static String replaceTildaWithComma(String stringText) {
        if (TextUtils.isValidValues(stringText))
            return TextUtils.getValidText(stringText).replace("~", ", ");
        else
            return "";
    }


}
