/*
 * Plain Serializable holder for appointment fields, all Strings apart from the isNewAppt flag. It
 * has no @SerializedName annotations, so any Gson mapping uses the field names as JSON keys.
 */
package org.lanvalio.chaaps.fragments.appointments.model;

import java.io.Serializable;

public class AddAppointmentModel implements Serializable {

    /**
     * A fixed value lets Java deserialization accept instances written by another build with the
     * same value.
     */
    private static final long serialVersionUID = 1L;
    public String id;
    public String categoryId;
    public String comments;
    public String patientId;
    public String parentId;
    public String userId;
    public String title;
    public String startDateTime;
    public String endTime;
    public String duration;
    public String status;
    public String conCall;
    public String proceed;
    public String externalUser;
    public String internalUser;
    public String locationId;
    public String billingFacilityId;


    public boolean isNewAppt;
}
