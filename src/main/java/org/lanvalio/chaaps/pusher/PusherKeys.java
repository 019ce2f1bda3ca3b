/*
 * Picks the Pusher app key and cluster for the server the app points at, by matching substrings of
 * the stored base URL. Both getters read the preference on every call, so a changed base URL takes
 * effect on the next connection.
 */
package org.lanvalio.chaaps.pusher;

import org.lanvalio.chaaps.activities.DocToMeApplication;

public class PusherKeys {

  private static final String DEV_CLUSTER = "us3";
  private static final String LIVE_CLUSTER = "mt1";

  private static final String DEV = "YOUR_PUSHER_DEV_KEY";
  private static final String LIVE = "YOUR_PUSHER_LIVE_KEY";

  private static final String ALPHA = "YOUR_PUSHER_ALPHA_KEY";
  private static final String BRAVO = "YOUR_PUSHER_BRAVO_KEY";
  private static final String CHARLIE = "YOUR_PUSHER_CHARLIE_KEY";

  private static final String DELTA = "YOUR_PUSHER_DELTA_KEY";
  private static final String PREPOD = "YOUR_PUSHER_PREPOD_KEY";

  private static final String ECHO = "YOUR_PUSHER_ECHO_KEY";

  private static final String QA = "YOUR_PUSHER_QA_KEY";
  private static final String STAGING = "YOUR_PUSHER_STAGING_KEY";

  private static final String TWILIO = "YOUR_PUSHER_TWILIO_KEY";

  /**
   * Checks run top to bottom and the first match wins, so the bare "api" test must stay after the
   * specific ones. A base URL containing api-qa returns QA, while one containing only api. returns
   * LIVE; an empty or unmatched URL falls back to DEV.
   */
  public static String getPusherKey() {
    String baseUrl = DocToMeApplication.prefs.getBaseUrl();
    if (baseUrl.isEmpty()) return DEV;
    if (baseUrl.contains("api-alpha")) return ALPHA;
    if (baseUrl.contains("api-bravo")) return BRAVO;
    if (baseUrl.contains("api-charlie")) return CHARLIE;
    if (baseUrl.contains("api-delta")) return DELTA;
    if (baseUrl.contains("api-echo")) return ECHO;
    if (baseUrl.contains("api-mix")) return TWILIO;
    if (baseUrl.contains("api-dev2")) return DEV;
    if (baseUrl.contains("api-staging")) return STAGING;
    if (baseUrl.contains("api-qa")) return QA;
    if (baseUrl.contains("api")) return LIVE;
    return DEV;
  }

  /**
   * Only a URL containing "api." with the dot selects the live cluster, so api-qa or api-dev2
   * hosts get the dev cluster.
   */
  public static String getCluster() {
    String baseUrl = DocToMeApplication.prefs.getBaseUrl();
    if (baseUrl.isEmpty()) return DEV_CLUSTER;
    if (baseUrl.contains("api.")) return LIVE_CLUSTER;
    return DEV_CLUSTER;
  }
}
