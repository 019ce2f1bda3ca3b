/*
 * Groups one education section: provider and sign-off details, together with the goal entries and
 * education items listed under it.
 */
package org.lanvalio.chaaps.models;

import java.io.Serializable;
import java.util.ArrayList;

public class EducationSection implements Serializable {
    public String id;

    public String providerId;
    public String providerName;
    public String dateTime;
    public String signed;

    public ArrayList<CCMGoalsModel.GoalData> goalData = new ArrayList<>();
    public ArrayList<CCMEducation.EducationData> childItemData;

}
