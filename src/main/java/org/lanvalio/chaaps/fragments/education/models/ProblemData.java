/*
 * Holds one patient problem or diagnosis record, with Gson SerializedName annotations that map
 * snake_case JSON keys onto these fields. Fields marked transient (isChecked, newId, isDuplicate)
 * are screen-only state, and both Gson and Java serialization skip them. getNewObj builds a blank
 * local record, equals treats two records as the same problem by title, and clone makes a shallow
 * copy.
 */
package org.lanvalio.chaaps.fragments.education.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.util.TextUtils;

public class ProblemData implements Cloneable, Serializable {

	public String code;
	@SerializedName("code_system")
	public String codeSystem;
	public String name;
	@SerializedName("icd_code")
	public String icdCode;
	public String icd_code_name;
	/**
	 * Transient, so the value is lost on any JSON or Java serialization round trip and comes back
	 * as false.
	 */
	public transient boolean isChecked;
	public String assessment;
	public String plan;
	public String title;
	public String type;
	public String id;
	public transient String newId;
	public String comments;
	@SerializedName("is_chronic")
	public boolean isChronic;
	/**
	 * The JSON key is occurrence_title; the field name chornicity is spelled as it stands and is
	 * read elsewhere under that name.
	 */
	@SerializedName("occurrence_title")
	public String chornicity;
	@SerializedName("occurrence")
	public String chornicityId;
    public String active;
    public String destination;
    @SerializedName("is_rpm_problem")
    public String isRPMProb;
    public String updated;
    public String enddate;
    public String created_by;
    public String created_at;
    public String section;
    @SerializedName("onset")
    public String onsetDate;
    public String severity;
    @SerializedName("severity_title")
    public String severityTitle;
    @SerializedName("outcome")
    public String status;
    @SerializedName("outcome_title")
    public String statusTitle;
    /**
     * Transient like isChecked, so it is never sent to the server and never read from it.
     */
    public transient boolean isDuplicate;
    @SerializedName("system_suggested")
    public SystemSuggestedCount systemSuggestedCount;

    @SerializedName("snomed_code")
    public String snomedCode;

    @SerializedName("problem_type")
    public String problemType;

    @SerializedName("clu_snomed_code")
    public String cluSnomedCode;

    @SerializedName("snomed_description")
    public String snomedDesc;

    @SerializedName("first_word_is_code")
    public String firstWordIsCode;

    @SerializedName("icd10_id")
    public String icdIdAssociate;

    public String long_desc;

    @SerializedName("is_active")
    public boolean isActive;

    @SerializedName("is_deleted")
    public boolean isDeleted;

    public String icd_short_desc;

	
	/**
	 * Starts code, codeSystem and snomedCode as empty strings rather than null, so callers can use
	 * them without null checks, and puts the record in the "problems" section with both flags
	 * false.
	 */
	public static ProblemData getNewObj(String title, String plan,String assessment){
		ProblemData problemobj = new ProblemData();
        problemobj.title = title;
		problemobj.plan = plan;
		problemobj.assessment = assessment;
		problemobj.isDeleted = false;
		problemobj.isActive = false;
		problemobj.code = "";
		problemobj.codeSystem="";
        problemobj.snomedCode="";
        problemobj.section="problems";
		return problemobj;
	}
	
	/**
	 * Compares case-insensitively by title, falling back to destination when a title fails
	 * TextUtils.isValidValues. Both objects are changed in place by this fallback, so a record
	 * with no title ends up with its destination copied into title. If either title is still
	 * invalid after the fallback, the records are not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		ProblemData pData = (ProblemData) obj;
		if (!TextUtils.isValidValues(title))
			title = destination;
		
		if (!TextUtils.isValidValues(pData.title))
			pData.title = pData.destination;
		
		if (TextUtils.isValidValues(title,pData.title)
				&& title.equalsIgnoreCase(pData.title))
			return true;
		else
			return false;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ProblemData clone() {
		try {
			return (ProblemData) super.clone();
		} catch (CloneNotSupportedException e) {
			// The exception cannot occur here because the class implements Cloneable; it is
			// wrapped only to satisfy the checked signature.
			throw new RuntimeException(e);
		}
	}

}
