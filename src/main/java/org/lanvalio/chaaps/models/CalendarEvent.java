/*
 * Serializable calendar appointment mapped from JSON keys that mostly carry a pc_ prefix. It holds
 * start and end date and time, status, title, comments, event and category ids and names,
 * facility, current status and initiator. All values stay as strings; no date or time is parsed
 * here.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CalendarEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("pc_eventDate")
    public String startDate;
    @SerializedName("pc_endDate")
    public String endDate;
    @SerializedName("pc_apptstatus")
    public String appointmentStatus;
    @SerializedName("pc_hometext")
    public String comments;
    @SerializedName("pc_title")
    public String title;
    @SerializedName("pc_startTime")
    public String startTime;
    @SerializedName("pc_endTime")
    public String endTime;
    @SerializedName("pc_eid")
    public String pc_eid;
    @SerializedName("pc_catid")
    public String catId;
    /**
     * Maps the key spelled "duration_formated".
     */
    @SerializedName("duration_formated")
    public String durationFormatted;
    /**
     * The only field without SerializedName, so it reads the key externalGuestCount as written.
     */
    public String externalGuestCount;
    @SerializedName("facility_name")
    public String facilityName;
    @SerializedName("pc_time")
    public String pcTime;
    @SerializedName("current_status")
    public String currentStatus;
    @SerializedName("initiated_by")
    public String initiatedBy;
    @SerializedName("pc_catname")
    public String catName;
}
