/*
 * Holds one event category parsed from JSON, mapping the "pc_catname", "pc_catid" and "pc_catdesc"
 * keys onto name, catId and description.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventCategory implements Serializable {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("pc_catname")
    public String name;

    @SerializedName("pc_catid")
    public String catId;

    @SerializedName("pc_catdesc")
    public String description;
}
