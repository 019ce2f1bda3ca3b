/*
 * Holds the reply to an order file request as one shared, lazily created instance that registers
 * for clear-data callbacks when constructed. setList swaps in a parsed model, and isValidUUID
 * reports whether the current reply carries a usable file UUID.
 */
package org.lanvalio.chaaps.fragments.labs;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;

public class OrderFileModel implements ClearAllModelsListener
{
    private static OrderFileModel _obj = null;
    public Response response = new Response();

    /**
     * Every construction, including through getInstance, registers the new object as a clear-data
     * listener.
     */
    public OrderFileModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static OrderFileModel getInstance()
    {
        if (_obj == null) {
            _obj = new OrderFileModel();
        }
        return _obj;
    }

    public void setList(OrderFileModel formStatsModel)
    {
        _obj = formStatsModel;
    }

    @Override
    public boolean onClearData()
    {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;

        return true;
    }

    /**
     * getInstance creates an empty model when none exists, so the getInstance() != null test
     * always passes; the result rests on data and on fileUUID passing TextUtils.isValidValues.
     */
    public boolean isValidUUID()
    {
        return getInstance() != null && getInstance().response.data != null && TextUtils.isValidValues(getInstance().response.data.fileUUID);
    }

    public static class OrderFile
    {
        @SerializedName ("file_uuid")
        public String fileUUID;

        @SerializedName ("file_name")
        public String fileName;

        @SerializedName ("order_hash")
        public String orderHash;
    }

    public static class Response
    {
        @SerializedName ("code")
        public String code;

        @SerializedName ("msg")
        public String message;

        public OrderFile data;
    }
}
