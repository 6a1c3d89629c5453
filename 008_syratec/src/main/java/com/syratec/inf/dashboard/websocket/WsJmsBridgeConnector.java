/*
 * Messaging-side handler that creates clients and receives each client's inbound text and
 * disconnect, called through WsJmsBridgeClient.
 */
package com.syratec.inf.dashboard.websocket;

import com.syratec.inf.dashboard.WsWriter;

public interface WsJmsBridgeConnector {
    WsJmsBridgeClient newClient(long userId, long partitionId, String sessionId, String lang, String token, WsWriter wsWriter);

    void onReceived(WsJmsBridgeClient wsJmsBridgeClient, String wsMsg);

    void onDisconnected(WsJmsBridgeClient wsJmsBridgeClient);
}
