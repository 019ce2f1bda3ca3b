/*
 * One entry of the points history; each getter prefixes "" so a missing field comes back as the
 * text "null" instead of a null reference.
 */
package org.lanvalio.chaaps.fragments.rewards.models;

public class PatientComplianceItemModel {
    public String title;
    public String points;
    public String created;

    public String getTitle() {
        return "" + title;
    }

    public String getPoints() {
        return "" + points;
    }

    public String getCreated() {
        return "" + created;
    }


}
