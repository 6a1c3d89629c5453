package com.syratec.cc.connectors;

/**
 * Texts of the reasons for which a connector run failed: an HTTP status code, or one of the
 * negative codes below.
 */
public final class ConnectorExecutionUtil {

    /** The connector executor was stopped before the task ran. */
    public static final int REASON_EXECUTOR_STOPPED = -1;
    /** The task waited too long, or was dropped because the queue was full. */
    public static final int REASON_TASK_DROPPED = -2;
    /** The request failed for another reason (bad URL, protocol error, ...). */
    public static final int REASON_GENERAL_FAILURE = -3;
    public static final int REASON_SSL_ERROR = -4;
    public static final int REASON_SOCKET_ERROR = -5;
    public static final int REASON_UNKNOWN_HOST = -6;
    public static final int REASON_READ_TIMEOUT = -7;

    private ConnectorExecutionUtil() {
    }

    /** Whether a status returned by a connector run means success (informational, 2xx or 3xx). */
    public static boolean isSuccess(int statusCode) {
        // Only 100 to 399 counts as success. 4xx, 5xx, 0 and every negative reason code are
        // failures.
        return statusCode >= 100 && statusCode < 400;
    }

    /**
     * Text for one entry of getUnsuccessReasons; never null.
     */
    public static String getReasonMessage(int reason) {
        switch (reason) {
            case REASON_EXECUTOR_STOPPED:
                return "Connector executor was stopped";
            case REASON_TASK_DROPPED:
                return "Connector task expired or was dropped because the queue is full";
            case REASON_GENERAL_FAILURE:
                return "Connector request failed";
            case REASON_SSL_ERROR:
                return "SSL error";
            case REASON_SOCKET_ERROR:
                return "Connection error";
            case REASON_UNKNOWN_HOST:
                return "Unknown host";
            case REASON_READ_TIMEOUT:
                return "Read timeout";
            default:
                // A code that is not one of the listed negatives reads as an HTTP status only from
                // 100 to 599. Anything else, e.g. -8 or 0, gives "Unknown reason".
                if (reason >= 100 && reason < 600) {
                    return "HTTP status " + reason;
                }
                return "Unknown reason " + reason;
        }
    }
}
