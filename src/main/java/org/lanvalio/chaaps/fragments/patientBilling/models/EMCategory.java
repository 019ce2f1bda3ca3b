/*
 * One EM code category as parsed from JSON: its id, description, code range, subcode string and
 * list of EMCode objects. toString builds the text "range" + Constants.COLON + "description".
 * clone delegates to BaseModel.clone.
 */
package org.lanvalio.chaaps.fragments.patientBilling.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.models.BaseModel;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.TextUtils;

public class EMCategory extends BaseModel {
    public String id, description;
    @SerializedName("code_range")
    public String codeRange;
    @SerializedName("subcodes")
    public String subCodes;
    @SerializedName("subcodes_objects")
    public ArrayList<EMCode> enmCodes;

    @Override
    public String toString() {
        // ESuperBillSettingModel.isEnmTextChanges compares typed text against this string, so
        // changing the format changes what counts as a match.
        return TextUtils.getValidText(codeRange) + Constants.COLON + TextUtils.getValidText(description);
    }

    @Override
    public EMCategory clone() {
        return super.clone(this);
    }
}
