/*
 * Sends the payment-related server requests. Each method fills a URL template with the user token,
 * then passes the request through BaseService's postWithJson or get, together with the caller's
 * CallBack and the shared singleton model of the matching response class. The trailing boolean is
 * passed through unchanged; where it is named, it is showLoader. getBillingSetting alone keeps
 * state across calls: it remembers the last settings URL in a static field and skips the request
 * when asked for the same URL again.
 */
package org.lanvalio.chaaps.fragments.patientBilling.services;

import android.app.Activity;

import org.json.JSONObject;
import org.lanvalio.chaaps.fragments.patientBilling.models.ChargePaymentDoneModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.DuplicateTransCheckModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.ESuperBillSettingModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.FattmerchantConfigModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.PatPaymentListModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.PaymentInvoiceModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.TerminalResponseModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.TransactionResponseModel;
import org.lanvalio.chaaps.listeners.OnLoadSettingListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;

public class PaymentService extends BaseService {

    /**
     * Static, so the remembered URL is shared by every PaymentService object; mBillSettingUrl
     * starts empty, so the first settings request always goes out.
     */
    public static String mBillSettingUrl = "", mBillCodeUrl = "", mEncEnmUrl;

    public PaymentService(Activity activity) {
        super(activity);
    }

    /**
     * The token is placed into the template's first placeholder by String.format; the other
     * request methods follow the same pattern.
     */
    public void loadFattMerchantConfig(JSONObject json, CallBack service, boolean flag) {
        postWithJson(String.format(Urls.getSecurePaymentConfigUrl(), AppData.getUserToken()), json,
                service, FattmerchantConfigModel.getInstance(), flag);
    }

    public void isDuplicateTrans(JSONObject json, CallBack service, boolean flag) {
        postWithJson(String.format(Urls.getIsDuplicateUrl(), AppData.getUserToken()),
                json, service, DuplicateTransCheckModel.getInstance(), flag);
    }

    public void saveTerminal(JSONObject json, CallBack service, boolean flag) {
        postWithJson(String.format(Urls.getSaveTerminalUrl(), AppData.getUserToken()),
                json, service, TerminalResponseModel.getInstance(), flag);
    }

    public void getTransaction(JSONObject json, CallBack service, boolean flag) {
        postWithJson(String.format(Urls.getTransactionUrl(), AppData.getUserToken()),
                json, service, TransactionResponseModel.getInstance(), flag);
    }

    public void saveSecurePayment(JSONObject json, CallBack service, boolean flag) {
        postWithJson(String.format(Urls.getFattPaymentSaveUrl(), AppData.getUserToken()),
                json, service, GeneralModel.getInstance(), flag);
    }

    public void chargeCopayPayment(JSONObject json, CallBack service, boolean flag) {
        postWithJson(String.format(Urls.getFattPaymentChargeUrl(), AppData.getUserToken()),
                json, service, ChargePaymentDoneModel.getInstance(), flag);
    }

    /**
     * With token T and patient P, the first call records the URL for (T, P) and loads it; a second
     * call for P finds the same URL and goes straight to onLoadSuccess, while a call for another
     * patient loads again.
     */
    public void getBillingSetting(OnLoadSettingListener listener, String patientId, CallBack service, boolean flag) {
        String url = String.format(Urls.getChargeSettingUrl(), AppData.getUserToken(), patientId);
        if (TextUtils.areTwoStringEqual(mBillSettingUrl, url)) {
            // On a repeat URL with a null listener, nothing happens at all.
            if (listener != null)
                listener.onLoadSuccess();
        } else {
            // The URL is recorded before the request is sent, so from this point it counts as
            // already loaded.
            mBillSettingUrl = url;
            get(url, service, ESuperBillSettingModel.getInstance(), flag);
        }
    }

    /**
     * The is_mobile flag is appended after formatting, extending the formatted URL's query with an
     * ampersand.
     */
    public void getPatPaymentsList(String userId, CallBack callBack, boolean showLoader) {
        get(String.format(Urls.getPatPaymentsListUrl(), AppData.getUserToken(), userId) + "&is_mobile=true",
                callBack, PatPaymentListModel.getInstance(), showLoader);
    }

    public void savePrintPayment(JSONObject json, CallBack callBack, boolean showLoader) {
        postWithJson(String.format(Urls.getPaySavePrintUrl(), AppData.getUserToken()), json,
                callBack, GeneralModel.getInstance(), showLoader);
    }

    /**
     * The response is written into the shared PaymentInvoiceModel, whose isValidData must pass
     * before getInvoiceHash is read.
     */
    public void getPaymentInvoice(JSONObject json, CallBack callBack, boolean showLoader) {
        postWithJson(String.format(Urls.getPaymentInvoiceUrl(), AppData.getUserToken()), json,
                callBack, PaymentInvoiceModel.getInstance(), showLoader);
    }
}
