/*
 * Loads the supervisor log message texts once, when the class is first initialized. Each public
 * field holds the string that the shared lookup returns for a key equal to the field's own name.
 */
package com.syratec.constants.client.supervisor;

import com.syratec.i18n.Messages;

/**
 * Constants for supervisor log messages
 */
public class LogConstants {

    /**
     * This has to stay above the fields, because static initializers run in declaration order and
     * every field below reads it while it is being initialized.
     */
    private static final Messages MESSAGES = Messages.getMessages(LogConstants.class.getName());
    //Log messages
    public static String LOG_CANNOT_HANDLE_MESSAGE = MESSAGES.getString("LOG_CANNOT_HANDLE_MESSAGE");
    public static String LOG_CANNOT_HANDLE_USER_MESSAGE = MESSAGES.getString("LOG_CANNOT_HANDLE_USER_MESSAGE");
    public static String LOG_COULD_NOT_HANDLE_REQUEST_MESSAGE = MESSAGES.getString("LOG_COULD_NOT_HANDLE_REQUEST_MESSAGE");
    public static String LOG_DETAIL_SNAPSHOT_ID_AGENT_TASK_QSIZE = MESSAGES.getString("LOG_DETAIL_SNAPSHOT_ID_AGENT_TASK_QSIZE");
    public static String LOG_ERR_SNAPSHOT_THREAD = MESSAGES.getString("LOG_ERR_SNAPSHOT_THREAD");
    public static String LOG_NOT_RESTART_STATION_WHILE_MONITOR_AGENT = MESSAGES.getString("LOG_NOT_RESTART_STATION_WHILE_MONITOR_AGENT");

}
