package org.lanvalio.chaaps.util;

/**
 * Model field names read by reflection, and the value of a model's public "id" field.
 */
public class FieldUtil {
    public static final String USER_NAME = "userName";
    private static final String ID = "id";

    /**
     * The item's public id field as text, or "" when it has none.
     */
    public static String getIdValue(Object item) {
        try {
            Object value = item.getClass().getField(ID).get(item);
            return value != null ? value.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
