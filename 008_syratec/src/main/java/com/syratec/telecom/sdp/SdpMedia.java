package com.syratec.telecom.sdp;

/**
 * A media line ("m=") with its formats, attributes and connection. A new media is audio over
 * RTP/AVP.
 */
public interface SdpMedia {

    String getType();

    /**
     * Type, port and transport make up the m= line. A new media has port 0.
     */
    void setType(String type);

    int getPort();

    void setPort(int port);

    /**
     * Written as given; it is not checked against the formats.
     */
    String getTransport();

    void setTransport(String transport);

    /**
     * Adds a payload format and its rtpmap ("a=rtpmap:payload name/rate[/channels]").
     *
     * @param channels the channel count, or null to leave it out
     */
    void addFormat(String payload, String name, int rate, String channels);

    /** Adds an attribute line; a null value gives a property attribute ("a=recvonly"). */
    void addAttribute(String name, String value);

    /** Replaces every attribute of the name by one attribute. */
    void setAttribute(String name, String value);

    /** The value of the first attribute of the name, or null when there is none. */
    String getFirstAttribute(String name);

    /** The first connection of the media, or null when it has none. */
    SdpConnection getFirstConnection();
}
