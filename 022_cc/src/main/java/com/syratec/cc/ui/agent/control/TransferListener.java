/*
 * Receives transfer call events: the call disconnected with a reason, the consult call
 * disconnected, and the call ended.
 */
package com.syratec.cc.ui.agent.control;

interface TransferListener {

    public void callDisconnected(TransferDisconnectReason reason);

    public void consultCallDisconnected();

    public void callEnded();

    public enum TransferDisconnectReason {AGENT, REMOTE_DISCONNECTED}
}
