/*
 * Carries the app key, client id and client secret read from snake_case JSON keys, and is
 * Serializable so it can be kept as one object.
 */
package org.lanvalio.chaaps.fragments.ImportData.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HumanApiConstants implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("app_key")
    public String appKey;

    @SerializedName("client_id")
    public String clientId;

    @SerializedName("client_secret")
    public String clientSecret;
}
