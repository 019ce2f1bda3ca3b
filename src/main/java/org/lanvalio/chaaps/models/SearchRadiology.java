/*
 * Holds one radiology test search result together with fields for a selection flag, instruction
 * texts, and diet and urgency choices.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchRadiology implements Serializable
{
    public String id;

    @SerializedName("cpt_id")
    public String cptId;

    @SerializedName("desciption")
    public String description;

    public String diet;

    public String urgency;

    @SerializedName("radiology_practice_id")
    public String radiologyPracticeId;

    public String date;

    public String codes;

    public boolean is_checked;

    /**
     * The instruction strings and the two MetaKeyValue objects start non-null, so code that reads
     * them before any value is set gets an empty string or a fresh MetaKeyValue instead of null.
     */
    public String patientInstruction = "";

    public String testInstruction = "";

    public MetaKeyValue dietObject = new MetaKeyValue();

    public MetaKeyValue urgencyObject = new MetaKeyValue();

}
