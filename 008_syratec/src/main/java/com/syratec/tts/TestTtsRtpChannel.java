/*
 * Builds a fixed SDP offer with two MRCPv2 control media lines, one for speech synthesis and one
 * for recognition, and one audio media line. The audio line uses the RTP address and port held by
 * the base class. The remote offer is ignored, and every media line is tagged with the channel id.
 */
package com.syratec.tts;

import com.syratec.telecom.sdp.Sdp;
import com.syratec.telecom.sdp.SdpFactory;
import com.syratec.telecom.sdp.SdpMedia;
import com.syratec.telecom.sdp.impl.SdpFactoryImpl;

import java.net.InetAddress;

import org.jboss.logging.Logger;

public class TestTtsRtpChannel extends BaseTtsRtpChannel
{
    private static final Logger log = Logger.getLogger(TestTtsRtpChannel.class);

    public TestTtsRtpChannel(long id, InetAddress rtpIp, int rtpPort) {
        super(id, rtpIp, rtpPort);
    }

    public Sdp offer(String callid, Sdp remoteOffer) {
        if( log.isDebugEnabled() )
            log.debug("TTS: do offer");

        SdpFactory factory = new SdpFactoryImpl();
        Sdp sdp = factory.createSdp();
        SdpMedia media;

        media = factory.createMedia();
        media.setType("application");
        // Port 9 combined with setup active and connection new is the usual MRCPv2 client form, in
        // which the client opens the TCP connection itself.
        media.setPort(9);
        media.setTransport("TCP/MRCPv2");
        media.addAttribute("setup","active");
        media.addAttribute("connection","new");
        media.addAttribute("resource","speechsynth");
        media.addAttribute("cmid", String.valueOf(id));

        sdp.getMedias().add(media);

        // This second control line differs from the first only in its resource attribute.
        media = factory.createMedia();
            media.setType("application");
            media.setPort(9);
            media.setTransport("TCP/MRCPv2");
            media.addAttribute("setup","active");
            media.addAttribute("connection","new");
            media.addAttribute("resource","speechrecog");
            media.addAttribute("cmid", String.valueOf(id));

            sdp.getMedias().add(media);

        media = factory.createMedia();
        // Codecs are listed in preference order: G723, G729, PCMU, PCMA, then DTMF events on
        // payload type 101.
        media.setPort(localRtpPort);
        media.addFormat("4", "G723", 8000, "1");
        media.addFormat("18", "G729", 8000, "1");
        media.addFormat("0", "PCMU", 8000, "1");
        media.addFormat("8", "PCMA", 8000, "1");
        media.addFormat("101", "telephone-event", 8000, null);
        media.addAttribute("mid", String.valueOf(id));

        sdp.getMedias().add(media);

        // Unlike TestRtpChannel.offer, nothing here catches exceptions, so any failure while
        // building the SDP propagates to the caller.
        sdp.setConnection(factory.createConnection(localRtpIp.getHostAddress()));

        return sdp;
    }
}
