/*
 * Parses a small SDP audio offer with the SdpFactory implementation and checks the session
 * connection, the single media line and its first rtpmap value. It then checks that writing a
 * parsed SDP and parsing it again is stable, and that a media line with no port is refused with
 * SdpParseException.
 */
package com.syratec.telecom.sdp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.telecom.sdp.impl.SdpFactoryImpl;

import org.junit.jupiter.api.Test;

class SdpFactoryImplTest {

    private static final String OFFER = "v=0\r\n"
            + "o=- 1 2 IN IP4 10.0.0.1\r\n"
            + "s=call\r\n"
            + "c=IN IP4 10.0.0.1\r\n"
            + "t=0 0\r\n"
            + "m=audio 4000 RTP/AVP 0 101\r\n"
            + "a=rtpmap:0 PCMU/8000\r\n"
            + "a=rtpmap:101 telephone-event/8000\r\n"
            + "a=sendrecv\r\n";

    private final SdpFactory factory = new SdpFactoryImpl();

    @Test
    void parsesSessionAndMedia() throws Exception {
        Sdp sdp = factory.parse(OFFER);
        assertEquals("10.0.0.1", sdp.getConnection().getAddress());
        assertEquals(1, sdp.getMedias().size());
        SdpMedia audio = sdp.getMedias().get(0);
        assertEquals("audio", audio.getType());
        assertEquals(4000, audio.getPort());
        assertEquals("RTP/AVP", audio.getTransport());
        // getFirstAttribute gives the text after the colon of the first rtpmap line only, so the
        // 101 entry does not show here.
        assertEquals("0 PCMU/8000", audio.getFirstAttribute("rtpmap"));
    }

    @Test
    void writtenSdpReadsBackTheSame() throws Exception {
        Sdp sdp = factory.parse(OFFER);
        Sdp again = factory.parse(sdp.toString());
        // The written forms of two parses are compared with each other, not with OFFER, so the
        // writer may lay lines out its own way as long as it does so the same way each time.
        assertEquals(sdp.toString(), again.toString());
        assertEquals(4000, again.getMedias().get(0).getPort());
    }

    @Test
    void refusesAMediaLineWithoutPort() {
        assertThrows(SdpParseException.class, () -> factory.parse("v=0\r\nm=audio\r\n"));
    }
}
