/*
 * Holds one shared string constant whose value is "Invite".
 */
package org.lanvalio.chaaps.util;

public class AppHint {
    public static final String INVITE = "Invite";
}
