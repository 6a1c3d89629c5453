package com.syratec.telecom;

import java.util.Map;

/**
 * A call event of a network channel: the channel, its register group, the dialed number (DNIS),
 * the caller (ANI) and the call variables that came with it (SIP headers).
 */
public class NetworkEvent {

    private final Channel channel;
    private final String group;
    private final String dnis;
    private final String ani;
    /**
     * This is the only mutable field. It stays null until setVars is called.
     */
    private Map<String, String> vars;

    public NetworkEvent(Channel channel, String dnis, String ani) {
        // Events with no register group get a null group.
        this(channel, null, dnis, ani);
    }

    public NetworkEvent(Channel channel, String group, String dnis, String ani) {
        this.channel = channel;
        this.group = group;
        this.dnis = dnis;
        this.ani = ani;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getGroup() {
        return group;
    }

    public String getDNIS() {
        return dnis;
    }

    public String getANI() {
        return ani;
    }

    /**
     * This may return null, and it returns the same map that was set, not a copy.
     */
    public Map<String, String> getVars() {
        return vars;
    }

    public void setVars(Map<String, String> vars) {
        this.vars = vars;
    }

    @Override
    public String toString() {
        // The vars are left out, so header values do not appear in this text.
        return "NetworkEvent[channel=" + channel + ", group=" + group + ", dnis=" + dnis + ", ani=" + ani + "]";
    }
}
