package com.syratec.inf.interfaces;

/**
 * Names of the JMS topics the server creates.
 */
public final class JMSUtils {

    private JMSUtils() {
    }

    /**
     * The name of a topic of a domain on a host: domain id, base name and host id joined by '_',
     * so the same topic is a separate one per domain and per host.
     */
    public static String createRealTopicName(Long domainId, String topicName, Long hostId) {
        // E.g. domain 5, topic "calls", host 2 give "5_calls_2"; a null id shows as "null".
        return domainId + "_" + topicName + "_" + hostId;
    }
}
