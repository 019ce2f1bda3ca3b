/*
 * Unwraps server JSON whose payload sits under "response" then "data", and converts objects to and
 * from JSON with Gson. getData, getObjData and getDataStr return that payload as an array, an
 * object and raw text. getParseData and getTitleIdList turn each array element into an
 * AutoCompleteObject. The getX(JSONObject) readers pull single string fields and default to "".
 */
package org.lanvalio.chaaps.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteObject;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class GsonUtil {

    public static Gson getGson() {
        // Each call creates a new Gson instance.
        return new Gson();
    }

    public static String getKeyFromJson(JSONArray dataObjects, int index, String key) throws JSONException {
        // Throws JSONException when index is out of range or the key is absent.
        return getJsonObject(dataObjects, index).getString(key);
    }

    public static String getIdFromJson(JSONArray dataObjects, int index) throws JSONException {
        return getJsonObject(dataObjects, index).getString(AutoCompleteUtil.ID);
    }

    public static String getNameFromJson(JSONArray dataObjects, int index) throws JSONException {
        return getJsonObject(dataObjects, index).getString(AutoCompleteUtil.NAME);
    }

    public static String getFacFromJson(JSONArray dataObjects, int index) throws JSONException {
        return getJsonObject(dataObjects, index).getString(AutoCompleteUtil.SPECIALITY);
    }

    private static JSONObject getJsonObject(JSONArray dataObjects, int index) throws JSONException {
        return dataObjects.getJSONObject(index);
    }

    public static ArrayList<AutoCompleteObject> getParseData(String result, Class classObj) {
        // A parse failure partway through is logged and the entries built so far are returned:
        // with three elements and a bad third, the list has two.
        ArrayList<AutoCompleteObject> searchResults = new ArrayList<>();
        try {
            JSONArray dataObjects = getData(result);
            if (dataObjects.length() > 0) {
                Gson gson = getGsonBuilder();
                int dataArrayLength = dataObjects.length();
                for (int i = 0; i < dataArrayLength; i++) {
                    // Each element is turned back into text and bound to classObj by Gson; the
                    // entry's id comes from getObjIdKey, which is "", and its label is
                    // obj.toString().
                    Object obj = gson.fromJson(dataObjects.getJSONObject(i).toString(), classObj);
                    searchResults.add(AutoCompleteObject.getAutoObject(obj, getObjIdKey(obj), obj.toString()));
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return searchResults;
    }

    private static Gson getGsonBuilder() {
        // Pretty printing and serializeNulls only affect output from toJson, not fromJson.
        return new GsonBuilder().setPrettyPrinting().serializeNulls().create();
    }

    private static String getObjIdKey(Object object) {
        return "";
    }

    public static JSONArray getData(String result) throws JSONException {
        // An empty array is returned when ServiceUtil rejects the text or "response" or "data" is
        // missing. Both keys are read with getString and parsed again, so each may be a nested
        // value or JSON held in a string.
        JSONArray jsonArray = new JSONArray();
        if (ServiceUtil.isValidJSON(result)) {
            JSONObject object = getJsonObject(result);

            if (object.has("response")) {
                object = getJsonObject(object.getString("response"));
                if (object.has("data"))
                    jsonArray = new JSONArray(object.getString("data"));
            }
        }
        return jsonArray;
    }

    public static JSONObject getObjData(String result) throws JSONException {
        // Unlike getData there is no validity check: missing keys throw JSONException, and "data"
        // must be an object.
        JSONObject object = getJsonObject(result);
        object = getJsonObject(object.getString("response"));
        object = object.getJSONObject("data");
        return object;
    }

    private static JSONObject getJsonObject(String str) throws JSONException {
        return new JSONObject(str);
    }

    private static String getValue(JSONObject jsonObject, String key) {
        String value = "";
        if (jsonObject.has(key))
            try {
                // A missing key returns ""; a JSONException is printed and "" is still returned.
                value = TextUtils.getValidText(jsonObject.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return value;
    }

    public static String getId(JSONObject jsonObject) {
        return getValue(jsonObject, AutoCompleteUtil.ID);
    }

    public static String getName(JSONObject jsonObject) {
        return getValue(jsonObject, AutoCompleteUtil.NAME);
    }

    public static String getSpeciality(JSONObject jsonObject) {
        return getValue(jsonObject, AutoCompleteUtil.SPECIALITY);
    }

    public static String getSpecialityId(JSONObject jsonObject) {
        return getValue(jsonObject, AutoCompleteUtil.SPECIALITY_ID);
    }

    public static String getFax(JSONObject jsonObject) {
        return getValue(jsonObject, AutoCompleteUtil.FAX);
    }

    public static String getPhone(JSONObject jsonObject) {
        return getValue(jsonObject, AutoCompleteUtil.PHONE);
    }

    public static String getLocation(JSONObject jsonObject) {
        return getValue(jsonObject, AutoCompleteUtil.LOCATION);
    }

    public static String getTitle(JSONObject jsonObject) {
        return getValue(jsonObject, "title");
    }

    public static ArrayList<AutoCompleteObject> getTitleIdList(String result) {
        ArrayList<AutoCompleteObject> searchResults = new ArrayList<>();
        try {
            JSONArray dataObjects = getData(result);
            for (int i = 0; i < dataObjects.length(); i++) {
                JSONObject mainObject = dataObjects.getJSONObject(i);
                // Missing id or title fields give "" instead of skipping the element; errors are
                // logged and the entries built so far are returned.
                searchResults.add(AutoCompleteObject.getAutoObject(null, getId(mainObject), getTitle(mainObject)));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return searchResults;
    }

    public static String getDataStr(String result) throws JSONException {
        JSONObject jsonObject = getJsonObject(result);
        jsonObject = getJsonObject(jsonObject.getString("response"));
        return jsonObject.getString("data");
    }

    public static JSONObject getJSONObj(Object obj) throws JSONException {
        // Round-trips through Gson text, so this throws when obj serializes to something other
        // than a JSON object, such as a string or an array.
        return new JSONObject(getStrFromObj(obj));
    }

    public static String getStrFromObj(Object obj) {
        return getGson().toJson(obj);
    }

}
