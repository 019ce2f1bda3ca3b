/*
 * Holds a list of user session records, each with a device token, IP and activity times, in a
 * lazily created singleton. Unlike the other models it is not a clear-data listener, so it lives
 * until setList, which is static here, replaces it.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UsersSessionModel {
    public Response response;

    private static UsersSessionModel _instance = null;

    /**
     * Get singleton
     *
     * @return UsersSessionModel
     */
    public static UsersSessionModel getInstance() {

        if (_instance == null) {
            _instance = new UsersSessionModel();
        }
        return _instance;
    }

    public static void setList(UsersSessionModel obj) {

        _instance = obj;
    }

    /**
     * A new instance starts with an empty data list.
     */
    private UsersSessionModel() {

        response = new Response();
    }

    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<Data> data;

        public Response() {

            data = new ArrayList<Data>();
        }
    }

    public class Data {

        public String username;

        public String device_token;

        public String user_id;

        public String token;

        public String created_at;

        public String last_active;

        public String ip;
    }
}
