/*
 * Holds lab code entries in a shared, lazily created object that setList replaces and isDataValid
 * checks. It has no clearing hook, so the installed model stays until setList swaps it. Response
 * holds the code, the message from "msg" and the list of ListData entries.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MapLabsCodeModel implements Serializable {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The _instance.
     */
    private static MapLabsCodeModel instance;
    public Response response = new Response();

    /**
     * Gets the single instance of the map labs code model.
     */
    public static MapLabsCodeModel getInstance() {
        if (instance == null)
            instance = new MapLabsCodeModel();
        return instance;
    }

    public void setList(MapLabsCodeModel data) {
        instance = data;
    }

    /**
     * Gets the instances validity.
     *
     * @return boolean
     */

    public boolean isDataValid() {
        // Looks at the shared instance and is true only for a non-null, non-empty list.
        return getInstance().response.data != null
                &&
                !getInstance().response.data.isEmpty();
    }

    /**
     * The Class Response.
     */
    public class Response {

        /**
         * The code.
         */
        public String code;

        /**
         * The message.
         */
        @SerializedName("msg")
        public String message;

        /**
         * The data.
         */
        public ArrayList<ListData> data = new ArrayList<>();
    }

    public static class ListData implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String code;
        public String short_desc;
        public String long_desc;
        public String type;
        public String favorite;

        /**
         * These three fields have no annotation, so they match JSON keys of the same name when
         * present and keep the Java defaults, 0 and false, otherwise.
         */
        public int position;
        public boolean is_checked;
        public boolean is_clinical;
    }
}
