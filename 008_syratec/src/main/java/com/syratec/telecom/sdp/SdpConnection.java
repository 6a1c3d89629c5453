package com.syratec.telecom.sdp;

/**
 * A connection line ("c=IN IP4 address").
 */
public interface SdpConnection {

    /**
     * The bare address; a parsed multicast "/ttl" is not part of it.
     */
    String getAddress();
}
