package com.syratec.cc.connectors;

import java.util.Collection;

/**
 * One connector run: the connector, the event, and the URL and form body with the placeholders
 * replaced by the values of the call.
 */
public class ConnectorExecutorData {

    /** The settings of a connector. */
    public interface ConnectorItem {
        Long getId();

        String getName();

        long getFlags();

        String getUrl();

        String getPostQuery();

        String getStartingConnectorMessage();

        Collection<Long> getPDDispositions();
    }

    private final ConnectorItem connector;
    private final ConnectorEvent event;
    private final String url;
    private final String encodedAnswers;

    /**
     * The values are kept as given, without checks or copies.
     */
    public ConnectorExecutorData(ConnectorItem connector, ConnectorEvent event, String url, String encodedAnswers) {
        this.connector = connector;
        this.event = event;
        this.url = url;
        this.encodedAnswers = encodedAnswers;
    }

    public ConnectorItem getConnector() {
        return connector;
    }

    public ConnectorEvent getEvent() {
        return event;
    }

    /** The URL with its placeholders replaced. */
    public String getUrl() {
        return url;
    }

    /** The URL-encoded form body (the POST parameters and, if asked for, the worksheet); never null. */
    public String getEncodedAnswers() {
        return encodedAnswers;
    }

    /** Without the values, which may be secure. */
    @Override
    public String toString() {
        // Only the connector id is printed. A null connector prints as null here instead of
        // failing.
        return "ConnectorExecutorData{connector=" + (connector != null ? connector.getId() : null) + ", event=" + event + "}";
    }
}
