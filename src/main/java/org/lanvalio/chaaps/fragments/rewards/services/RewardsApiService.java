/*
 * Builds the rewards endpoints and sends them through the inherited get and post helpers, naming a
 * shared model singleton as the target of each response. Every URL comes from a format template in
 * Urls, filled with the stored user token and, except for the redeem call, the patient id. The
 * arguments passed to String.format must appear in the order of the template's placeholders.
 */
package org.lanvalio.chaaps.fragments.rewards.services;

import android.app.Activity;

import java.util.HashMap;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.rewards.models.AvailableRewardsModel;
import org.lanvalio.chaaps.fragments.rewards.models.ClaimedRewardsModel;
import org.lanvalio.chaaps.fragments.rewards.models.PatientPointsHistoryModel;
import org.lanvalio.chaaps.fragments.rewards.models.PatientRewardsPonintModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Urls;

/**
 * Service used to handle API request and response
 */
public class RewardsApiService extends BaseService {

    public RewardsApiService(Activity context) {
        super(context);
    }


    public void getPatientRewardPoints(CallBack callBack, boolean isLoadingShow) {
        String url = String.format(Urls.getPatientRewardsPointUrl(), DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getPid());
        get(url, callBack, PatientRewardsPonintModel.getInstance(), isLoadingShow);
    }

    /**
     * Every history type, rewardsType included, is directed to the claimed-rewards singleton, so a
     * later call overwrites an earlier one.
     */
    public void getPatientRewardHistory(String rewardsType, CallBack callBack, boolean isLoadingShow) {
        String url = String.format(Urls.getPatientRewardsHistoryUrl(), DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getPid(), rewardsType);
        get(url, callBack, ClaimedRewardsModel.getInstance(), isLoadingShow);
    }

    /**
     * Only the token is placed in the URL; the reward id and patient id travel as POST parameters,
     * and the reply goes to the general model.
     */
    public void redeemReward(String id, CallBack callBack, boolean isLoadingShow) {
        String url = String.format(Urls.getRedeemRewardUrl(), DocToMeApplication.prefs.getUserToken());
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("reward_id", id);
        paramMap.put("pid", DocToMeApplication.prefs.getPid());
        post(url, paramMap, callBack, GeneralModel.getInstance(), isLoadingShow);
    }

    public void getAvailableRewards(CallBack callBack, boolean isLoadingShow) {
        String url = String.format(Urls.getAvailableRewardsUrl(), DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getPid());
        get(url, callBack, AvailableRewardsModel.getInstance(), isLoadingShow);
    }

    public void getPatientPointsHistory(CallBack callBack, boolean isLoadingShow) {
        String url = String.format(Urls.getPatientPointsHistoryUrl(), DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getPid());
        get(url, callBack, PatientPointsHistoryModel.getInstance(), isLoadingShow);
    }

}
