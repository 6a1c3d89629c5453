package com.syratec.telecom.sdp;

/**
 * The origin line ("o=username session-id version IN IP4 address") of a session description.
 */
public interface SdpOrigin {
}
