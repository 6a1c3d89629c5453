/*
 * Supplies fixed do-nothing results for the PstnChannel methods declared here, so a concrete MCL
 * channel subclass has to implement only what it supports. Each method either has an empty body or
 * returns false, null or 0, and the class holds no state. A caller of any method not overridden
 * gets null for identifiers, addresses and call data and 0 from the int-returning operations.
 */
package com.syratec.mcl;

import com.syratec.telecom.CallData;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.Tone;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;

import java.net.InetSocketAddress;
import java.util.List;

public abstract class MclPstnChannelExtra implements PstnChannel {

    @Override
    public boolean hasConnection() {
        return false;
    }

    @Override
    public CallData dial(String number, String ani, boolean analyze, int analyzeLevel, String callId, int timeoutMS) {
        return null;
    }

    @Override
    public int dial(DialOperationListener listener, DialParams params) {
        return 0;
    }

    @Override
    public String getANI() {
        return null;
    }

    @Override
    public String getDNIS() {
        return null;
    }

    /**
     * Registration is ignored, so a NetworkListener added through this class is never notified by
     * it.
     */
    @Override
    public void addListener(NetworkListener listener) {
    }

    @Override
    public void removeListener(NetworkListener listener) {
    }

    public void removeAllListeners() {
    }

    @Override
    public void removeAllListenersExcept(NetworkListener listener) {
    }

    /**
     * Releases nothing and notifies no one.
     */
    @Override
    public void shutdown() {
    }

    @Override
    public String getChannelName() {
        return null;
    }

    @Override
    public int bridge(Channel bridgeTo) {
        return 0;
    }

    @Override
    public int bridge(Channel bridgeTo, boolean duplexFlag) {
        return 0;
    }

    @Override
    public int breakBridge(Channel breakFrom) {
        return 0;
    }

    @Override
    public int breakBridge(Channel breakFrom, boolean duplexFlag) {
        return 0;
    }

    @Override
    public int reset() {
        return 0;
    }

    @Override
    public int stop() {
        return 0;
    }

    @Override
    public boolean isColocatedWith(Channel chan) {
        return false;
    }

    @Override
    public void allocateResources(ChannelMode mode) {
    }

    @Override
    public int getBoardId() {
        return 0;
    }

    @Override
    public void onChannelShutdown(ChannelShutdownState shutdownState) {
    }

    /**
     * The operation is not performed and the listener is never called back, so a caller waiting
     * for a completion callback receives none; record and getDigits below behave the same way.
     */
    @Override
    public void play(PlayOperationListener listener, PlayParams params) {
    }

    @Override
    public int playTone(int freq1, int freg2, int dcb1, int dcb2, int duration) {
        return 0;
    }

    @Override
    public int startPlayingTone(List<Tone> tones, boolean toInternalSide, long duration) {
        return 0;
    }

    @Override
    public int stopPlayingTone() {
        return 0;
    }

    @Override
    public void record(RecordOperationListener listener, RecordParams params) {
    }

    @Override
    public void getDigits(DigitOperationListener listener, GetDigitParams params) {
    }

    /**
     * Both address getters return null, so callers must not assume a socket address exists.
     */
    public InetSocketAddress getLocalAddress() {
        return null;
    }

    public InetSocketAddress getRemoteAddress() {
        return null;
    }

    @Override
    public String getBillingGroup() {
        return null;
    }

    @Override
    public boolean isFarEndConnected() {
        return false;
    }
}
