/*
 * Process-wide holder for a parsed allergy response. getInstance creates the shared object lazily
 * through the private constructor. setList replaces it with a loaded object and marks that object
 * as loaded from the service.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CCMAllergyModel implements Serializable {
    private static CCMAllergyModel _obj = null;
    private static final long serialVersionUID = 1L;
    public Response response = new Response();
    /**
     * Set to true only by setList, so a lazily created empty instance reports false.
     */
    public boolean isServiceDataLoaded;

    private CCMAllergyModel() {
    }

    public static CCMAllergyModel getInstance() {
        if (CCMAllergyModel._obj == null)
            CCMAllergyModel._obj = new CCMAllergyModel();
        return CCMAllergyModel._obj;
    }

    public void setList(CCMAllergyModel data) {
        CCMAllergyModel._obj = data;
        data.isServiceDataLoaded = true;
    }


    /**
     * True whenever the Data wrapper exists; the allergy list inside may still be null or empty.
     */
    public boolean isValidData() {
        return (getInstance().response.data != null && getInstance().response.data != null);
    }

    /**
     * Inner, not static, so building one in code needs an enclosing CCMAllergyModel.
     */
    class Data implements Serializable {
        @SerializedName("allergy")
        public ArrayList<CCMAllergy> data;
    }

    public class Response implements Serializable {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data = new Data();
    }
}
