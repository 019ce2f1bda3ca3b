/*
 * Issues GET requests through BaseService. Patient vitals are parsed into the VitalsListModel
 * singleton, and vitals metadata into the VitalsMetaModel singleton. Metadata requests are
 * de-duplicated by remembering the last requested URL in the static VitalsUtil.mVitalMetaUrl.
 */
package org.lanvalio.chaaps.fragments.Vitals.services;

import android.app.Activity;

import org.lanvalio.chaaps.fragments.Vitals.models.VitalsListModel;
import org.lanvalio.chaaps.fragments.Vitals.models.VitalsMetaModel;
import org.lanvalio.chaaps.fragments.Vitals.util.VitalsUtil;
import org.lanvalio.chaaps.listeners.LoadApiListener;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;

public class VitalsService extends BaseService {
    public VitalsService(Activity act) {
        super(act);
    }

    public void getPatientVitals(String url, CallBack cb,
                                 boolean isShowProgress) {
        get(url, cb, VitalsListModel.getInstance(), isShowProgress);
    }

    public void getVitalsMeta(LoadApiListener listener, String pid, CallBack cb,
                              boolean isShowProgress) {
        // The URL includes the user token and patient id, so a different user or patient gives a
        // different URL and forces a fresh fetch.
        String url = String.format(Urls.getAWVOfficeTestMeta(), AppData.getUserToken(), pid);
        // Skip the request when the same meta URL was already loaded
        if (TextUtils.areTwoStringEqualIgnoreCase(VitalsUtil.mVitalMetaUrl, url)) {
            if (listener != null) {
                // On a repeat URL, only the listener is told the data is loaded; cb is not called.
                listener.onLoadData(true);
            }
            return;
        }
        // The URL is recorded before the request is sent, so a second call with the same URL
        // returns at once even while the first request is still running.
        VitalsUtil.mVitalMetaUrl = url;
        get(url, cb, VitalsMetaModel.getInstance(), isShowProgress);
    }
}
