/*
 * Describes a request to connect a voice channel and a network channel under a conferee role and
 * duplex mode, plus a free-text label. Requests are compared by which channel objects they refer
 * to and by mode and role, so they can serve as keys in hash-based collections; the label is
 * carried only for display in toString.
 */
package com.syratec.cc.app;

import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.NetworkInterfaceChannel;
import com.syratec.telecom.VoiceChannel;

public class AppConnectionRequest {
    private final ConferenceChannel.ConfereeRole role;
    private final NetworkInterfaceChannel networkChannel;
    private final VoiceChannel voiceChannel;
    private final ChannelDuplexMode mode;
    private final String label;

    public AppConnectionRequest(VoiceChannel voiceChannel,
                                NetworkInterfaceChannel networkChannel,
                                ConferenceChannel.ConfereeRole role,
                                ChannelDuplexMode mode,
                                String label) {
        this.voiceChannel = voiceChannel;
        this.networkChannel = networkChannel;
        this.role = role;
        this.mode = mode;
        this.label = label;
    }

    public ConferenceChannel.ConfereeRole getRole() {
        return role;
    }

    public NetworkInterfaceChannel getNetworkChannel() {
        return networkChannel;
    }

    public ChannelDuplexMode getMode() {
        return mode;
    }

    public VoiceChannel getVoiceChannel() {
        return voiceChannel;
    }

    /**
     * Lets any of the four fields be null; a null contributes 0 to the sum.
     */
    private static int hash(Object src) {
        return src == null ? 0 : src.hashCode();
    }

    @Override
    public int hashCode() {
        // Summing the field hashes keeps this consistent with equals: requests with the same four
        // references always get the same hash. The label is left out of both methods.
        return hash(networkChannel) + hash(voiceChannel) + hash(mode) + hash(role);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AppConnectionRequest) {
            AppConnectionRequest req = (AppConnectionRequest) obj;
            // Compares by reference identity, not equals, so two distinct channel objects that
            // look alike make the requests unequal, and requests differing only in label are
            // equal.
            return (networkChannel == req.networkChannel
                    && voiceChannel == req.voiceChannel
                    && mode == req.mode
                    && role == req.role);
        } else {
            return false;
        }
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "ConReq: voice=" + voiceChannel + ", net=" + networkChannel + ", mode=" + mode + "_" + role + ", label=" + label;
    }
}
