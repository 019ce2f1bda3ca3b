/*
 * Wraps the app's shared Volley queue: callServiceAsString queues a tagged GET that reports to a
 * ServiceResponseAsStringListener, and removeServiceCalls cancels every request under that tag.
 * The static helpers treat "0" as the success code, pick a reply message with a general fallback,
 * and test whether text parses as a JSON object.
 */
package org.lanvalio.chaaps.util.volley;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.communication.qb.QbService;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.TextUtils;

/**
 * Raw Volley calls and the checks of the response code that every screen shares.
 */
public class ServiceUtil {

    private static ServiceUtil sInstance;

    public static ServiceUtil getInstance() {
        // Created on the first call; every later call returns the same instance.
        if (sInstance == null) {
            sInstance = new ServiceUtil();
        }
        return sInstance;
    }

    /**
     * GET whose body is handed over as text. The tag lets removeServiceCalls cancel it.
     */
    public void callServiceAsString(String url, String tag, final ServiceResponseAsStringListener listener) {
        // Errors reach the listener as String.valueOf(error), that is, the error object's toString
        // text.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                listener::setSuccessResult, error -> listener.setErrorResult(String.valueOf(error)));
        DocToMeApplication.getInstance().addToRequestQueue(request, tag);
    }

    public void removeServiceCalls(String tag) {
        DocToMeApplication.getInstance().cancelPendingRequests(tag);
    }

    public void startQbService(Context context, boolean isLogin, boolean isForced) {
        context.startService(new Intent(context, QbService.class));
    }

    /**
     * "0", as text or number, is the success code of every reply.
     */
    public static boolean isValidCode(Object code) {
        // Concatenating with "" turns null into "null", so a missing code fails, while the Integer
        // 0 and the string "0" both pass.
        return ("" + code).equalsIgnoreCase("0");
    }

    public static boolean isGeneralCodeValid() {
        return isValidCode(GeneralModel.getInstance().response.code);
    }

    public static String getServiceMsg(String msg) {
        String text = TextUtils.getFormatText(msg);
        // An empty formatted message is replaced by Constants.GENERAL_ERROR, so callers always get
        // some text to show.
        return text.isEmpty() ? Constants.GENERAL_ERROR : text;
    }

    public static boolean isValidJSON(String text) {
        try {
            // Only a JSON object counts: a top-level array or malformed text throws inside the
            // constructor and yields false.
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
