/*
 * Contract for sending session heartbeats, which return a HeartbeatConfig, and for reacting to
 * lost connections.
 */
package com.syratec.cc.ui;

import com.syratec.cc.interfaces.HeartbeatConfig;

import java.rmi.RemoteException;

public interface HeartbeatClient {
	HeartbeatConfig sendHeartbeat(String ccuSessId) throws RemoteException;
	void onVccConnectionBroken();
	void onJmsConnectionBroken();
}
