/*
 * One procedure code inside an EM category, with Gson mapping both lower-case and upper-case CPT
 * keys. equals compares cptCode alone, so two entries with the same code are equal even if every
 * other field differs. isSelected and categoryRange have no JSON mapping and act as client-side
 * state. ESuperBillSettingModel.addEMCategoryInData fills categoryRange from the parent category.
 * getDesc and toString build display text from whichever fields hold valid text.
 */
package org.lanvalio.chaaps.fragments.patientBilling.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.models.BaseModel;
import org.lanvalio.chaaps.util.TextUtils;

public class EMCode extends BaseModel {


    public String description;
    public String title;
    public String unit;
    public String unit_type;

    @SerializedName("code_range")
    public String codeRange;

    @SerializedName("CPT_CODE")
    public String cptCode;

    @SerializedName("CPT_DESC_LONG")
    public String cptDescLong;

    @SerializedName("CPT_DESC_SHORT")
    public String cptDescShort;

    @SerializedName("CPT_DESC_MEDIUM")
    public String cptDescMedium;

    @SerializedName("IS_ORDERABLE")
    public String isOrderable;

    @SerializedName("IS_PERFORMABLE")
    public String isPerformable;


    @SerializedName("IS_CHARGEABLE")
    public String isChargeable;

    @SerializedName("IS_RESULTABLE")
    public String isResultable;

    @SerializedName("IS_HISTORICAL")
    public String isHistorical;

    @SerializedName("sub_code_series")
    public String subCodeSeries;

    public String subcodes;

    /**
     * Copied from the parent EMCategory.subCodes by ESuperBillSettingModel.addEMCategoryInData.
     */
    public String categoryRange;
    public String modifier;
    /**
     * Selection state kept on the client; it starts false.
     */
    public boolean isSelected = false;


    /**
     * Joins up to three labelled parts in the fixed order Mod, Unit, Type, each built by
     * TextUtils.getDifferentColorText. A single space is added only between parts that are
     * present. For example, modifier "25", empty unit and unit_type "UN" give the Mod part, one
     * space, then the Type part. When all three fields are empty the result is "".
     */
    @SerializedName("modifier_arr")
    public String getDesc() {
        String desc = "";
        if (TextUtils.isTextValid(modifier))
            desc += TextUtils.getDifferentColorText("Mod: ", modifier);

        if (TextUtils.isTextValid(unit)) {
            if (TextUtils.isTextValid(desc))
                desc += " ";
            desc += TextUtils.getDifferentColorText("Unit: ", unit);
        }

        if (TextUtils.isTextValid(unit_type)) {
            if (TextUtils.isTextValid(desc))
                desc += " ";
            desc += TextUtils.getDifferentColorText("Type: ", unit_type);
        }
        return desc;
    }

    @Override
    public boolean equals(Object o) {
        // The receiver's cptCode is passed through TextUtils.getValidText, while the other
        // object's cptCode is compared as is.
        if (o instanceof EMCode) {
            EMCode e = (EMCode) o;
            return TextUtils.getValidText(cptCode).equals(e.cptCode);
        }
        return false;
    }

    @Override
    public String toString() {
        // Uses the first valid text among title, description and cptDescShort. For example,
        // cptCode "99213" with an empty title and description "Office visit" gives "99213 - Office
        // visit".
        String s = TextUtils.getValidText(TextUtils.isTextValid(title) ? title : (TextUtils.isTextValid(description) ? description : cptDescShort));
        return TextUtils.getValidText(cptCode) + " - " + s;
    }


}
