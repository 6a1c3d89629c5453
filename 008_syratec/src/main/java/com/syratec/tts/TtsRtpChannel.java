/*
 * Builds the SDP offer for one TTS channel from the id, local RTP address and port, and resource
 * type inherited from the base channel. The offer holds two media: an MRCPv2 control stream over
 * TCP and an audio stream.
 */
package com.syratec.tts;

import com.syratec.telecom.sdp.Sdp;
import com.syratec.telecom.sdp.SdpFactory;
import com.syratec.telecom.sdp.SdpMedia;
import com.syratec.telecom.sdp.impl.SdpFactoryImpl;
import com.syratec.tts.interfaces.TtsResourceType;

import java.net.InetAddress;

import org.jboss.logging.Logger;

public class TtsRtpChannel extends BaseTtsRtpChannel {
    private static final Logger log = Logger.getLogger(TtsRtpChannel.class);


    public TtsRtpChannel(long id, InetAddress rtpIp, int rtpPort, TtsResourceType resource) {
        super(id, rtpIp, rtpPort, resource);
    }

    @Override
    public Sdp offer(String callid, Sdp remoteOffer) {
        if (log.isDebugEnabled()) {
            log.debug("TTS: do offer");
        }
        SdpFactory factory = new SdpFactoryImpl();

        Sdp sdp = factory.createSdp();
        // MRCPv2 control channel
        SdpMedia media = factory.createMedia();
        media.setType("application");
        media.setPort(9);
        // Port 9 with setup=active follows the SDP convention for TCP media: this side opens the
        // connection and does not listen.
        media.setTransport("TCP/MRCPv2");
        media.addAttribute("setup", "active");
        media.addAttribute("connection", "new");
        media.addAttribute("resource", resource.getRtpString());
        // The cmid and the audio media's mid both come from id, so the control stream points at
        // the audio stream below.
        media.addAttribute("cmid", String.valueOf(id));
        sdp.getMedias().add(media);
        // audio channel
        media = factory.createMedia();
        media.setPort(localRtpPort);
        // Payload 0 is PCMU at 8000 Hz, mono; 101 carries telephone events.
        media.addFormat("0", "PCMU", 8000, "1");
        media.addFormat("101", "telephone-event", 8000, null);
        // Only speech synthesis marks the audio recvonly; other resource types leave the direction
        // unset.
        if (resource == TtsResourceType.SPEECHSYNTH) {
            media.setAttribute("recvonly", null);
        }
        media.addAttribute("mid", String.valueOf(id));
        sdp.getMedias().add(media);
        sdp.setConnection(factory.createConnection(localRtpIp.getHostAddress()));
        return sdp;
    }
}
