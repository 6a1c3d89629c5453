package com.syratec.telecom.sdp;

/**
 * Makes session descriptions and their parts.
 */
public interface SdpFactory {

    Sdp createSdp();

    SdpMedia createMedia();

    SdpConnection createConnection(String address);

    /**
     * A null or empty username is written as "-".
     */
    SdpOrigin createOrigin(String username, long sessionId, long sessionVersion, String address);

    /**
     * Reads an SDP text.
     *
     * @throws SdpParseException when the text is not a session description
     */
    Sdp parse(String text) throws SdpParseException;
}
