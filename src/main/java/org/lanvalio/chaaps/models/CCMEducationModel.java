/*
 * Process-wide holder for a parsed list of education orders. getInstance creates it lazily, and
 * setList replaces it and flags the new object as loaded from the service.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CCMEducationModel implements Serializable {
    private static CCMEducationModel _obj = null;
    private static final long serialVersionUID = 1L;
    public Response response = new Response();
    /**
     * True only after setList has installed this object.
     */
    public boolean isServiceDataLoaded;

    private CCMEducationModel() {
    }

    public static CCMEducationModel getInstance() {
        if (CCMEducationModel._obj == null)
            CCMEducationModel._obj = new CCMEducationModel();
        return CCMEducationModel._obj;
    }

    public void setList(CCMEducationModel data) {
        CCMEducationModel._obj = data;
        data.isServiceDataLoaded = true;
    }


    /**
     * Needs a non-null, non-empty list; response.data starts null, so a fresh instance fails.
     */
    public boolean isValidData() {
        return (getInstance().response.data != null && getInstance().response.data != null && !getInstance().response.data.isEmpty());
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<CCMEducation> data;
    }
}
