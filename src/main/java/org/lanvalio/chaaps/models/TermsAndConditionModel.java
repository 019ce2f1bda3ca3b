/*
 * Holds the terms and conditions response as a singleton that registers with BaseActivity for
 * clearing. It also turns the entry titled Acknowledgment into styled text: getCheckBoxText reads
 * the singleton's data, formats the matching text, and renders the HTML through UlTagHandler.
 */
package org.lanvalio.chaaps.models;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;
import org.xml.sax.XMLReader;

public class TermsAndConditionModel implements ClearAllModelsListener {

    private static TermsAndConditionModel _obj = null;
    public Response response;

    public TermsAndConditionModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static TermsAndConditionModel getInstance() {
        if (_obj == null) {
            _obj = new TermsAndConditionModel();
        }
        return _obj;
    }

    public void setList(TermsAndConditionModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }


    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<Terms> data;
    }

    public class Terms implements Serializable {

        public String id;

        public String type;

        public String text;

        public String title;
    }

    /**
     * Returns the "Acknowledgment" terms text as HTML, with list tags rendered by {@link UlTagHandler}.
     */
    public Spanned getCheckBoxText() {
        // Stays empty when there is no data or no Acknowledgment entry, so Html.fromHtml then
        // yields empty text.
        String acknowledgmentText = "";
        if (getInstance().isValidData()) {
            // The loop does not stop at a match, so if several entries carry that title the last
            // one wins.
            for (Terms terms : getInstance().response.data) {
                if (terms.title.equalsIgnoreCase("Acknowledgment")) {
                    acknowledgmentText = TextUtils.getFormatTextNA(terms.text);
                }
            }
        }

        return Html.fromHtml(acknowledgmentText, null, new UlTagHandler());
    }

    public boolean isValidData() {
        return getInstance().response.data != null && getInstance().response.data.size() > 0;
    }

    /**
     * For the ul and li tags it is handed, it adds a newline at a closing ul and a newline, tab
     * and bullet at each opening li, e.g. <ul><li>A</li><li>B</li></ul> gives newline, tab,
     * bullet, A, newline, tab, bullet, B, newline.
     */
    public class UlTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equals("ul") && !opening) output.append("\n");
            if (tag.equals("li") && opening) output.append("\n\t\u2022");
        }
    }
}
