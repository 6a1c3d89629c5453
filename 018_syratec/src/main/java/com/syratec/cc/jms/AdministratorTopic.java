/*
 * Holds the topic name, the message property keys and the integer message type codes for the
 * administrator topic. The code is only a set of constants and has no logic.
 */
package com.syratec.cc.jms;

public interface AdministratorTopic
{
  final public static String NAME         = "administrator";

  /**
   * This is the property key that holds a message's integer type code, which is one of the int
   * constants below.
   */
  public final static String MSG_TYPE     = "type";

  /**
   * Codes 0 to 13 run without gaps, and the broadcast, file export and DNIS codes start a separate
   * range at 100. Each value is used once, so a new code needs a value not already taken.
   */
  public final static int USER_FORMAT_UPDATE      = 0;
  public final static int LOCK_UPDATE             = 1;
  public final static int OBJECT_UPDATE           = 2;
  public final static int OBJECT_REMOVE           = 3;
  public final static int TENANT_FEATURE_FLAGS_UPDATE  = 4;
  public final static int TTS_TASK_COMPLETED      = 5;
  public final static int POPUP_NOTIFICATION      = 6;
  public final static int NICE_CONFIG_UPDATE      = 7;
  public final static int EXTENTS_CONFIG_UPDATE   = 8;
  public final static int CAMPAIGNS_SETTINGS_UPDATE = 9; 
  public final static int TTS_PROMPTS_UPDATE = 10; 
  public final static int ADVANCED_CONNECTORS_FEATURE_STATUS_UPDATED = 11;
  public final static int LIST_FILTERING_REQUEST_STATUS_UPDATED = 12;
  public final static int LIST_FILTERING_STATISTIC = 13;
  public final static int MSG_ADMIN_BROADCAST_MESSENGER = 100;
  public final static int FILE_EXPORT_ADMIN_MESSAGE     = 101;
  public final static int DNIS_CHANGE_MESSAGE           = 102;

  /**
   * These are String keys for further message properties, kept apart from the integer type codes
   * above.
   */
  public final static String OBJECT_TYPE          = "objectType";
  public final static String TASK_RESULT          = "taskResult";
  public final static String ID                   = "id";
  public final static String STATE                = "state";
  public final static String USER_SET             = "userSet";
  public final static String USER_ID              = "userId";
  public final static String USER_ROLE            = "userRole";
  public final static String NOTIFICATION_TEXT    = "notificationText";
  public final static String NOTIFICATION_SOURCE  = "notificationSource";
  public final static String COMPRESSED_PAYLOAD   = "compressedPayload";
  public final static String EXTENTS_CONFIG       = "EXTENTS_CONFIG";

  public final static String PRIORITIZATION_PRIORITY = "obcPrioritizationPriority";
  public final static String PRIORITIZATION_RATIO    = "obcPrioritizationRatio";

  public final static String PROGRESS                = "progress";

  /**
   * These are the possible sources of a notification, written as enum constants instead of integer
   * codes.
   */
  public enum NotificationSource { WORKFLOW_RULE, CAMPAIGN, TZ_CHANGE, RMI_CALL } 
}
