package org.lanvalio.chaaps.fragments.careplan;

/**
 * Shared string constants for care plan item types and the menu key.
 */
public class CCMUtil {
    public static final String TYPE_SUPPORT = "support";
    public static final String TYPE_SCREENING = "screening";
    public static final String TYPE_ALLERGY = "allergies";
    public static final String TYPE_PSYCHO_SCREENING = "psycho_screening";
    public static final String TYPE_Lab_ORDERS = "lab_orders";
    public static final String TYPE_RADIOLOGY = "radiology";
    public static final String TYPE_OTHER_INTERVENTIONS = "other_interventions";

    public static final String DIR_MENU = "dir_menu";

}
