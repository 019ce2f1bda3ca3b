/*
 * Holds one process-wide summary response whose data carries a single PDF record with its html,
 * uuid and title. getInstance creates the shared object lazily. Each constructed object registers
 * with BaseActivity as a clear-data listener. onClearData blanks the shared object's code and
 * message and drops it, so the next getInstance builds a fresh one.
 */
package org.lanvalio.chaaps.fragments.visits.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class EncSummaryModel implements ClearAllModelsListener {
    private static EncSummaryModel _obj = null;

    public Response response = new Response();

    public EncSummaryModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static EncSummaryModel getInstance() {
        if (_obj == null) {
            _obj = new EncSummaryModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared object that getInstance returns; the instance this is called on plays no
     * part.
     */
    public void setList(EncSummaryModel model) {
        _obj = model;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * Cuts the title at its last ".pdf", so "visit.pdf" gives "visit". It needs data, pdf and a
     * title that contains ".pdf", which isValidPdf covers only in part.
     */
    public String getTitle() {
        return getInstance().response.data.pdf.title.substring(0, getInstance().response.data.pdf.title.lastIndexOf(".pdf"));
    }

    public boolean isValidPdf() {
        return getInstance().response.data != null && getInstance().response.data.pdf != null;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {
        public Pdf pdf;
    }

    public static class Pdf {
        public String html;
        public String uuid;
        public String title;
    }
}
