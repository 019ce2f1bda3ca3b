/*
 * Requests the campaign list for the current user through BaseService.get.
 */
package org.lanvalio.chaaps.fragments.campaign.service;

import android.app.Activity;

import org.lanvalio.chaaps.fragments.campaign.models.CampaignListModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Urls;

public class CampaignService extends BaseService {


    public CampaignService(Activity act) {
        super(act);
    }

    /**
     * Fills the Urls.getCampaignList format template with the user token first and the query
     * second, and passes the shared CampaignListModel instance, the callback and the flag to get.
     */
    public void getCampaignList(String query, CallBack callBack, boolean flag) {
        get(String.format(Urls.getCampaignList(), AppData.getUserToken(), query), callBack, CampaignListModel.getInstance(), flag);
    }

}
