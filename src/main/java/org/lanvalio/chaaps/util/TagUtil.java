/*
 * Builds log tags from simple class names; getTag adds a trailing space and getCTag does not.
 */
package org.lanvalio.chaaps.util;

public class TagUtil {
    public static String getTag(Object cx) {
        return cx.getClass().getSimpleName() + " ";
    }

    public static String getCTag(Class<?> cx) {
        return cx.getSimpleName() + "";
    }
}
