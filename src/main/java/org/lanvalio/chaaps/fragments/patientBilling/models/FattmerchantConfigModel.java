/*
 * Holds the card payment gateway configuration returned by the server in a singleton. It covers a
 * web token, an API key, the payment mode, the sub-merchant scope, the register and a list of
 * per-location terminal entries. The constructor registers each instance through
 * BaseActivity.addClearDataListener, and setList swaps in a parsed instance. onClearData blanks
 * code and message on the current response and then drops the singleton. Because response starts
 * as an empty Response, isDataValid checks only data, while isValidData also covers an installed
 * instance whose response is null.
 */
package org.lanvalio.chaaps.fragments.patientBilling.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.BaseModel;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class FattmerchantConfigModel extends BaseModel implements ClearAllModelsListener {

    public FattmerchantConfigModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static FattmerchantConfigModel _obj;

    public static FattmerchantConfigModel getInstance() {
        if (_obj == null) {
            _obj = new FattmerchantConfigModel();
        }
        return _obj;
    }

    public void setList(FattmerchantConfigModel model) {
        FattmerchantConfigModel._obj = model;
    }

    /**
     * Writes to _obj.response before clearing, so _obj and its response must be non-null when this
     * runs. Blanking code and message also changes what any other holder of that response sees.
     * Always returns true.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        FattmerchantConfigModel._obj = null;
        return true;
    }

    /**
     * Starts as an empty Response so that the data checks can read response.data on a fresh
     * instance.
     */
    public Response response = new Response();

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ConfigData data;
    }

    public static class ConfigData {
        @SerializedName("omni_web_token")
        public String omniWebToken;
        @SerializedName("omni_api_key")
        public String omniApiKey;
        @SerializedName("omni_payment_mode")
        public String omniPaymentMode;
        @SerializedName("sub_merchant_scope")
        public String subMerchantScope;
        @SerializedName("register")
        public String register;
        @SerializedName("terminal_registry_info")
        public ArrayList<TerminalRegistryInfo> registryInfoList;
    }

    public boolean isDataValid() {
        return (getInstance().response.data != null);
    }

    public boolean isValidData() {
        return (getInstance().response != null && getInstance().response.data != null);
    }

    /**
     * The token is checked with TextUtils.isValidValues, while the API key below is checked with
     * TextUtils.isTextValid.
     */
    public boolean isValidOmniWebToken() {
        return (isDataValid() && TextUtils.isValidValues(getInstance().response.data.omniWebToken));
    }

    public boolean isValidApiKey() {
        return isValidData() && TextUtils.isTextValid(getInstance().response.data.omniApiKey);
    }

    /**
     * Returns "" instead of the token when the token check fails.
     */
    public String getOmniWebToken() {
        if (getInstance().isValidOmniWebToken()) {
            return getInstance().response.data.omniWebToken;
        }
        return "";
    }

    /**
     * Reads response.data without a guard, so isValidApiKey must hold before this is called.
     */
    public String getOmniApiKey() {
        return getInstance().response.data.omniApiKey;
    }

    public boolean isValidTerminalRegInfoList() {
        return isDataValid() && ListUtil.isValidArrayList(getInstance().response.data.registryInfoList);
    }

    /**
     * Non-static inner class for one terminal entry; toString returns tpn, which may be null.
     */
    public class TerminalRegistryInfo {

        @SerializedName("location_id")
        public String locationId;

        @SerializedName("location_name")
        public String locationName;

        @SerializedName("practice_name")
        public String practiceName;

        @SerializedName("practice_id")
        public String practiceId;

        public String tpn;

        public String register;

        @SerializedName("is_default")
        public String isDefault;

        @Override
        public String toString() {
            return tpn;
        }
    }
}
