/*
 * Shared helper for rewards screens. loadPatientPoints stores one listener and requests the
 * patient's point balance; patientPointsCallback copies the reply into the
 * PatientRewardsPonintModel singleton and tells the listener whether usable data arrived.
 * isRewardClaimable and handleRedeemView then read that same singleton, so they give meaningful
 * answers only after a successful load. The static helpers compare filter and navigation strings
 * case-insensitively, and treat null or invalid input as no match.
 */
package org.lanvalio.chaaps.fragments.rewards;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.rewards.interfaces.OnPatientPointsLoadedListener;
import org.lanvalio.chaaps.fragments.rewards.models.PatientRewardsPonintModel;
import org.lanvalio.chaaps.fragments.rewards.services.RewardsApiService;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;

public class RewardsUtil {

    /**
     * Created lazily on first getInstance and kept for the life of the process.
     */
    private static RewardsUtil _instance;

    public static final String DIRECTION_REWARDS_LISTING = "direction_rewards_listing";
    public static final String DIRECTION_NOTIFICATION = "direction_notification";

    public static String FILTER_REWARD_APPROVED = "approved";
    public static String FILTER_REWARD_PENDING = "pending";
    public static String FILTER_REWARD_REJECTED = "rejected";

    /**
     * Only one listener is held. A second loadPatientPoints before the first reply replaces it, so
     * both replies reach the latest listener.
     */
    private OnPatientPointsLoadedListener mOnPatientPointsListener;

    /**
     * if instance is null, it creates new else returns existing
     *
     * @return instance
     */
    public static RewardsUtil getInstance() {
        if (_instance == null) {
            _instance = new RewardsUtil();
        }
        return _instance;
    }

    public void loadPatientPoints(FragmentActivity activity, boolean isShowProgress, OnPatientPointsLoadedListener mOnPatientPointsListener) {
        // Without an activity no service can be built, so the request is skipped and the listener
        // is never called.
        if (activity == null) {
            return;
        }

        this.mOnPatientPointsListener = mOnPatientPointsListener;
        RewardsApiService mRewardsApiService = new RewardsApiService(activity);
        // CallBack names the handler by string, so renaming patientPointsCallback would break
        // delivery of the reply.
        mRewardsApiService.getPatientRewardPoints(new CallBack(this, "patientPointsCallback"), isShowProgress);
    }

    public void patientPointsCallback(Object sender, Object response) {
        PatientRewardsPonintModel.getInstance().setList((PatientRewardsPonintModel) response);
        // The code is turned into a string by concatenation, so a null code becomes "null" and
        // fails the "0" check below.
        String status = "" + PatientRewardsPonintModel.getInstance().response.code;

        // True only when the server code is 0 and the model reports valid data; an error code with
        // data still counts as not received.
        boolean isDataReceived = status.equalsIgnoreCase("0") && PatientRewardsPonintModel.getInstance().isDataValid();

        if (mOnPatientPointsListener != null) {
            mOnPatientPointsListener.onPointsLoaded(isDataReceived);
        }
    }

    public void handleRedeemView(Button btnRedeem, int rewardPoints) {
        if (btnRedeem == null) {
            return;
        }

        // The button is hidden first, so a reused view never keeps a stale visible state when the
        // reward is not claimable.
        btnRedeem.setVisibility(View.GONE);

        if (isRewardClaimable(rewardPoints)) {
            btnRedeem.setVisibility(View.VISIBLE);
        }

    }

    public boolean isRewardClaimable(int rewardPoints) {
        // A reward is claimable when the loaded balance is at least the cost, e.g. 120 points
        // against a 100-point reward passes, 100 against 100 passes, and 99 fails. With no valid
        // data it always fails.
        return PatientRewardsPonintModel.getInstance().isDataValid() &&
                PatientRewardsPonintModel.getInstance().getPointsInt() >= rewardPoints;
    }

    public static void loadRewardImage(ImageView rewardImg, String img) {
        if (rewardImg == null || !TextUtils.isValidValues(img)) {
            return;
        }

        // The URL is the attachments base plus the image name plus "?token=" and the user token,
        // passed through getTimeZoneOffSet before download; rewards_placeholder shows until the
        // image arrives.
        String url = BaseService.getTimeZoneOffSet(Urls.attachmentsUrl()
                + img + "?token=" + DocToMeApplication.prefs.getUserToken());
        BaseService.downloadImageWithVolley(url, rewardImg, R.drawable.rewards_placeholder);
    }

    public static boolean isFilterApproved(String mStatusFilter) {
        return TextUtils.isValidValues(mStatusFilter) && mStatusFilter.equalsIgnoreCase(FILTER_REWARD_APPROVED);
    }

    public static boolean isFilterPending(String mStatusFilter) {
        return TextUtils.isValidValues(mStatusFilter) && mStatusFilter.equalsIgnoreCase(FILTER_REWARD_PENDING);
    }

    public static boolean isFilterRejected(String mStatusFilter) {
        return TextUtils.isValidValues(mStatusFilter) && mStatusFilter.equalsIgnoreCase(FILTER_REWARD_REJECTED);
    }

    public static boolean isDirectionNotification(String directionNotification) {
        return TextUtils.isValidValues(directionNotification) && directionNotification.equalsIgnoreCase(DIRECTION_NOTIFICATION);
    }

}
