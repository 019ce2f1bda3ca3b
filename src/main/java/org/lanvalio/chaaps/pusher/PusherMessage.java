/*
 * Holds one Pusher event payload as parsed by Gson; the annotated fields take the JSON keys named
 * in their annotations.
 */
package org.lanvalio.chaaps.pusher;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PusherMessage implements Serializable {
  private static final long serialVersionUID = 1002L;

  @SerializedName("msgtype")
  public String msgType;

  @SerializedName("msgcnt")
  public String msgCount;

  @SerializedName("notificationID")
  public String notificationId;

  @SerializedName("notification_type")
  public String notificationType;

  /**
   * These two fields map by their field names.
   */
  public String message;
  public String title;
}
