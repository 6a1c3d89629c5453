/*
 * Contract between the WebSocket service and its messaging side: start and stop bracket its
 * lifetime, and onConnection registers each authenticated socket.
 */
package com.syratec.inf.dashboard.websocket;

import com.syratec.inf.dashboard.WsWriter;

public interface WsJmsBridge {

    void start();

    void stop();

    WsJmsBridgeClient onConnection(Long userId, String sessionId,String securityToken, String lang, WsWriter wsWriter) throws Exception;

    String getConnectors();

    boolean isActive();

    DashboardHost getDashboardHost(long partitionId);
}
