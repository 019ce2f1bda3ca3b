/*
 * Keeps the latest terminal-save response in a shared static instance, which setList replaces.
 * isValidId only reports true when the response, its data and a usable id are all present.
 */
package org.lanvalio.chaaps.fragments.patientBilling.models;

import org.lanvalio.chaaps.models.BaseModel;
import org.lanvalio.chaaps.util.TextUtils;

public class TerminalResponseModel extends BaseModel {

    private static TerminalResponseModel instance = null;
    public Response response;

    public static TerminalResponseModel getInstance() {
        if (instance == null)
            instance = new TerminalResponseModel();
        return instance;
    }

    public void setList(TerminalResponseModel list) {
        instance = list;
    }

    public boolean isValidData(){
        return !(getInstance() == null || getInstance().response == null || getInstance().response.data == null);
    }

    /**
     * Runs the null-chain check first, so a missing response or data returns false without
     * dereferencing data.id.
     */
    public boolean isValidId(){
        return getInstance().isValidData() && TextUtils.isTextValid(getInstance().response.data.id);
    }

    public class Response {
        public String code, message;
        public Data data;

    }

    /**
     * Only the id is read from the data object, and other keys in it are ignored.
     */
    public class Data {
        public String id;
    }
}
