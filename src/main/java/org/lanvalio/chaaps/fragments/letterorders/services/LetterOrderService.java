/*
 * Builds the letter-order request URLs from the Urls templates, filling in the user token from
 * AppData and the given ids, and hands them to the inherited get. Each request passes the matching
 * shared model instance along with the caller's callback and freshness flag.
 */
package org.lanvalio.chaaps.fragments.letterorders.services;

import android.app.Activity;

import org.lanvalio.chaaps.fragments.letterorders.models.LetterOrderEditPreviewModel;
import org.lanvalio.chaaps.fragments.letterorders.models.LetterOrderModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Urls;

public class LetterOrderService extends BaseService {

    public LetterOrderService(Activity act) {
        super(act);
    }

    public void getLetterOrderList(String pid, CallBack callBack, boolean isFresh) {
        // The template's format slots are filled in order: user token first, then pid.
        String url = String.format(Urls.getLetterOrderUrl(), AppData.getUserToken(), pid);
        get(url, callBack, LetterOrderModel.getInstance(), isFresh);
    }

    /**
     * isLetterPreview is a boxed Boolean, so the if below unboxes it and a null argument throws a
     * NullPointerException.
     */
    public void getLetterOrderPreviewList(Boolean isLetterPreview,String documentId, String pid, CallBack callBack, boolean isFresh) {
        // The format slots are filled in the order token, pid, documentId, which must match the
        // template's slot order.
        String url = String.format(Urls.getLetterOrderPreviewUrl(), AppData.getUserToken(), pid, documentId);
        if(isLetterPreview) {
            // Appended after formatting, with a leading "&", so it adds an extra preview=letter
            // query parameter. When the flag is false, the formatted URL is sent unchanged.
            url += "&preview=letter";
        }
        get(url, callBack, LetterOrderEditPreviewModel.getInstance(), isFresh);
    }
}
