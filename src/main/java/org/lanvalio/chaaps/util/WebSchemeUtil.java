/*
 * Holds host-name prefixes for each API and web environment, and builds the API base address by
 * inserting one prefix into a fixed domain template.
 */
package org.lanvalio.chaaps.util;

public class WebSchemeUtil {
    /**
     * These four fields are public and non-final, so any code can reassign them.
     */
    public static String ETHIZO = "vendorhub";
    public static String CARECINCH = "careportal";

    public static String DEFAULT_CHAAP_USER = "demo_android_chaap";
    public static String DEFAULT_USER = "demo_android_patient";

    //URL
    public static final String LIVE_URL = "api";
    public static final String ALPHA_URL = "api-alpha";
    public static final String BRAVO_URL = "api-bravo";
    public static final String CHARLIE_URL = "api-charlie";
    public static final String DELTA_URL = "api-delta";
    public static final String ECHO_URL = "api-echo";
    public static final String MIX_URL = "api-mix";
    public static final String STG_URL = "api-staging";
    public static final String QA_URL = "api-qa";
    public static final String DEV_URL = "api-dev2";
    public static final String PREPOD_URL = "api-preprod";

    //Web URL
    public static final String LIVE_WEB_URL = "ehr";
    public static final String ALPHA_WEB_URL = "ehr-alpha";
    public static final String BRAVO_WEB_URL = "ehr-bravo";
    public static final String CHARLIE_WEB_URL = "ehr-charlie";
    public static final String DELTA_WEB_URL = "ehr-delta";
    public static final String ECHO_WEB_URL = "ehr-echo";
    public static final String MIX_WEB_URL = "ehr-mix";
    public static final String STG_WEB_URL = "ehr-staging";
    public static final String QA_WEB_URL = "ehr-qa";
    public static final String DEV_WEB_URL = "ehr-dev2";
    public static final String PROPOD_WEB_URL = "ehr-prepod";

    //Other
    private static final String API_DOMAIN = "https://%s." + ETHIZO + ".example";
    public static final String APP_CENTER = "in.appcenter.ms";
    /**
     * These are the shared prefixes of the non-live host names above; the LIVE values lack them.
     */
    public static final String API = "api-";
    public static final String EHR = "ehr-";

    /**
     * url goes straight to String.format without being checked against the constants; a null
     * yields the host "null".
     */
    public static String getUrl(String url) {
        return String.format(WebSchemeUtil.API_DOMAIN, url);
    }
}
