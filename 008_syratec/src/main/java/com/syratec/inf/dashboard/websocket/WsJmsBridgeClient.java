/*
 * Holds one connected user's identity, partition and language, and relays messages in both
 * directions. Text from the socket goes to the WsJmsBridgeConnector with this client as context,
 * while send and close go out through the WsWriter to the socket. The constructor sets every
 * field, and no method here changes one.
 */
package com.syratec.inf.dashboard.websocket;

import com.syratec.inf.dashboard.WsWriter;

public class WsJmsBridgeClient {

    private long userId;
    private long partitionId;
    private String sessionId;
    private String lang;
    private WsWriter wsWriter;
    private WsJmsBridgeConnector bridgeConnector;

    public WsJmsBridgeClient(long userId, long partitionId, String sessionId, String lang, WsWriter wsWriter, WsJmsBridgeConnector bridgeConnector) {
        this.userId = userId;
        this.partitionId = partitionId;
        this.sessionId = sessionId;
        this.lang = lang;
        this.wsWriter = wsWriter;
        this.bridgeConnector = bridgeConnector;
    }

    public long getUserId() {
        return userId;
    }

    public long getPartitionId() {
        return partitionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getLang() {
        return lang;
    }

    public void onReceived(String wsMsg) {
        bridgeConnector.onReceived(this, wsMsg);
    }

    public void onDisconnected() {
        bridgeConnector.onDisconnected(this);
    }

    public void send(String json) {
        wsWriter.send(json);
    }

    public void close(int code, String reason) {
        wsWriter.close(code, reason);
    }
}
