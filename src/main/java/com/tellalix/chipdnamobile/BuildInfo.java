/*
 * Holds the library's build number as a constant string.
 */
package com.tellalix.chipdnamobile;

class BuildInfo {
    static final String buildNumber = "0";
}
