package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class NotificationModel implements ClearAllModelsListener {

    /**
     * Three independent shared instances hold the all, read and unread lists; onClearData resets
     * all three together.
     */
    private static NotificationModel _allInstance = null;
    private static NotificationModel _readInstance = null;
    private static NotificationModel _unReadInstance = null;
    public boolean isServiceDataLoaded;

    /**
     * Notifications response
     */
    public Response response = new Response();

    /**
     * Instantiates a new notification model.
     */
    public NotificationModel() {
        // Every construction registers a listener, the three shared instances and any parsed page
        // included.
        BaseActivity.addClearDataListener(this);
    }


    /**
     * Gets the  instance of all notification model.
     *
     * @return single instance of instances model
     */
    public static NotificationModel getallInstance() {
        if (_allInstance == null)
            _allInstance = new NotificationModel();
        return _allInstance;
    }

    public static NotificationModel getReadInstance() {
        if (_readInstance == null)
            _readInstance = new NotificationModel();
        return _readInstance;
    }

    public static NotificationModel getUnReadInstance() {
        if (_unReadInstance == null)
            _unReadInstance = new NotificationModel();
        return _unReadInstance;
    }

    /**
     * Sets the all notifications list.
     *
     * @param data the new all notifications list
     */
    public void setAllList(NotificationModel data) {
        // The loaded flag is set on the object this is called on; data is stored as is.
        _allInstance = data;
        isServiceDataLoaded = true;
    }

    public void setReadList(NotificationModel data) {
        _readInstance = data;
    }

    public void setUnReadList(NotificationModel data) {
        _unReadInstance = data;
    }

    /**
     * Merges a further page into the all list, skipping items it already contains. A null incoming
     * list is a no-op; the target list must already be non-null.
     */
    public void appendAllList(NotificationModel data) {

        if (data.response.data == null)
            return;

        for (Data modelData : data.response.data) {
            if (!_allInstance.response.data.contains(modelData)) {
                _allInstance.response.data.add(modelData);
            }
        }
    }


    /**
     * Same merge for the read list; requires _readInstance with a non-null data list.
     */
    public void appendReadList(NotificationModel data) {

        if (data.response.data == null)
            return;

        for (Data modelData : data.response.data) {
            if (!_readInstance.response.data.contains(modelData)) {
                _readInstance.response.data.add(modelData);
            }
        }
    }

    public void appendUnReadList(NotificationModel data) {

        // Returns early whenever ListUtil.isValidList rejects the incoming list, not only on null.
        if (!ListUtil.isValidList(data.response.data))
            return;

        for (Data modelData : data.response.data) {
            if (!_unReadInstance.response.data.contains(modelData)) {
                _unReadInstance.response.data.add(modelData);
            }
        }
    }

    @Override
    public boolean onClearData() {
        _allInstance = null;
        _readInstance = null;
        _unReadInstance = null;
        return true;
    }

    /*
     * Response sub class to inflate the data
     * */

    public class Response {

        /**
         * data has no initializer, so it stays null when the JSON omits it.
         */
        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * The ArrayList of Data
         */

        public ArrayList<Data> data;
        /**
         * Paging values arrive as strings and need parsing before arithmetic.
         */
        public Meta meta;
    }

    public class Meta {
        public String page;
        public String limit;
        public String total;
    }

    /**
     * The Class Data.
     */
    public class Data {

        /**
         * The Alert.
         */
        @SerializedName("Alert")
        public Notification alert;

        /**
         * JSON keys here are capitalized, as are Alert and User; annotation strings must match
         * exactly.
         */
        @SerializedName("Patient")
        public Patient patient;

    }

    public class Notification implements Serializable {

        /**
         * The Constant serialVersionUID.
         */
        private static final long serialVersionUID = 1L;


        public String created;

        @SerializedName("full_name")
        public String fullName;

        public String message;
        public String pid;
        public String id;
        public String type;
        public String unread;
        public String read_datetime;
        public String recipient_id;
        public String object;
        public String object_id;
        public String patient_name;


        @SerializedName("User")
        public User user;
    }

    public class User {

        @SerializedName("fname")
        public String firstName;

        @SerializedName("lname")
        public String lastName;
    }
}
