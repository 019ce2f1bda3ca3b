/*
 * Carries the server's system_suggested counts for a problem as strings, keyed by category, and is
 * nested inside ProblemData.
 */
package org.lanvalio.chaaps.fragments.education.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SystemSuggestedCount implements Serializable {

    public String events;

    @SerializedName("other_interventions")
    public String otherInterventions;

    public String goals;

    public String barriers;
}
