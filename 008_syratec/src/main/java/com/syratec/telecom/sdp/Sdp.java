package com.syratec.telecom.sdp;

import java.util.List;

/**
 * A session description (RFC 4566): the origin, the session connection and the media lines.
 * toString gives the SDP text.
 */
public interface Sdp {

    /**
     * Null is allowed; the description then writes a placeholder origin.
     */
    void setOrigin(SdpOrigin origin);

    /** The session level connection; a media's own connection overrides it. */
    SdpConnection getConnection();

    void setConnection(SdpConnection connection);

    /** The media lines, in order; the list may be changed. */
    List<SdpMedia> getMedias();
}
