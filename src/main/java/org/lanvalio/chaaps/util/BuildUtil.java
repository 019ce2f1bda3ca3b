/*
 * Reports the build as live: isLive returns true on every call.
 */
package org.lanvalio.chaaps.util;

public class BuildUtil {

    private static final String RELEASE = "release";

    public static boolean isLive() {
        return true;
    }
}
