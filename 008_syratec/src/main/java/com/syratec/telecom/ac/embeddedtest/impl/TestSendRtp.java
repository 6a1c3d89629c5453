/*
 * Sends a played file as an RTP stream to a destination given in a parameter map, while recording
 * the channel's audio to a NAS file. The constructor takes IP, port, NAT, SS and codec strings.
 * execute allocates an RTP channel plus player and recorder channels, bridges them, and accepts an
 * SDP built from those strings. A bad port, codec or flag value surfaces as an
 * IllegalArgumentException, which becomes a TEST_ERROR result and releases the channels. Otherwise
 * recording starts, and a background thread plays after a 5000 delay, then stops and releases
 * everything after a further TEST_DURATION. Meanwhile execute sets a TEST_OK result describing the
 * stream without waiting for that thread.
 */
package com.syratec.telecom.ac.embeddedtest.impl;

import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.RtpCodec;
import com.syratec.telecom.ac.ACDriver;
import com.syratec.telecom.ac.DspChannelImpl;
import com.syratec.telecom.ac.embeddedtest.ACTestEmbedded;
import com.syratec.telecom.ac.embeddedtest.ACTestResult;
import com.syratec.telecom.ac.embeddedtest.Clu;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.TelecomConstants;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.telecom.sdp.Sdp;
import com.syratec.telecom.sdp.SdpMedia;
import com.syratec.util.NASFile;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestSendRtp extends ACTestEmbedded implements ChannelListener {

    /**
     * Length of the playing phase passed to delay in the background thread, after its 5000 wait.
     */
    final static long TEST_DURATION = 55000;
    private String fileName;
    final static String session ="sendRtp";
    private static Logger log = LoggerFactory.getLogger(TestSendRtp.class);
    private final String ip;
    private final String port;
    private final String nat;
    private final String ss;
    private final String codec;
    private DspChannelImpl rtp1;
    private DspChannelImpl ivr1;
    private DspChannelImpl record1;
    private boolean stopFlag;


    /**
     * Missing keys leave fields null; a null port, SS or NAT then makes Integer.parseInt throw
     * NumberFormatException inside createSDP.
     */
    public TestSendRtp(Map<String, String> params) {
        super("Send RTP", "Send RTP with params to destination");
        ip = params.get(Clu.PARAM.IP.toString());
        port = params.get(Clu.PARAM.PORT.toString());
        nat = params.get(Clu.PARAM.NAT.toString());
        ss = params.get(Clu.PARAM.SS.toString());
        codec = params.get(Clu.PARAM.C.toString());
        testCounter.getAndAdd(1);
    }
    @Override
    public void execute() throws TelecomException {

        configureNases(1L);
        // With a mount point of /mnt and a counter of 2, this gives
        // /mnt/VoicePathTest/0/sendRtp2.wav.
        fileName = getNasMountPoint() + "/" + "VoicePathTest" + "/0/" + session + testCounter.get() + ".wav";
        allocateResources();

        makeBridges();

        StringBuilder answer = new StringBuilder();
        try {
            startStream();
        }
        catch (IllegalArgumentException ia) {
            log.error("Error starting test", ia);
            setResult(new ACTestResult(getName(), ACTestResult.Result.TEST_ERROR, ia.getMessage()));
            deallocateResources();
            return;
        }

        startRecording();

        // The thread takes over the rest of the channels' lifetime. execute does not join it, so
        // the result below is set while the stream is still starting.
        Thread tst = new Thread(test);
        tst.start();

        answer.append("sendRtp:");
        answer.append(rtp1.getLocalAddress().getAddress().getHostAddress() + ":" + rtp1.getLocalAddress().getPort() + " --> " + ip + ":" + port );
        answer.append(" Codec:" + codec + " NAT:" + nat  + " SS:" + ss + " recording: " + fileName);

        setResult(new ACTestResult( getName(), ACTestResult.Result.TEST_OK, answer.toString()));
}

    private void makeBridges() {
        rtp1.bridge(record1, false);
        ivr1.bridge(rtp1, false);
    }

    private void deallocateResources() {
        ACDriver.releaseMediaChannel(rtp1);
        ACDriver.releaseMediaChannel(ivr1);
        ACDriver.releaseMediaChannel(record1);
    }

    /**
     * Runs on its own thread. It waits, starts play, waits TEST_DURATION, then stops the player,
     * recorder and RTP channel before releasing all three.
     */
    Runnable test = new Runnable() {
        @Override
        public void run() {

            delay(5000, "Delaying play for 5 sec");
            startPlay();
            delay(TEST_DURATION, "sending RTP stream to DST");

            ivr1.stop();
            record1.stop();
            rtp1.stop();

            deallocateResources();

        }
    };

    private void allocateResources() throws TelecomException {
        log.info("Allocating resources");
        try {

            rtp1 = (DspChannelImpl)ACDriver.getMediaChannel(getBoard(0).getAnyBoardChannel(), false, TelecomConstants.emptyCapabilities, ChannelMode.RTP);
            rtp1.calldata.setCallID(session);
            rtp1.addChannelListener(this);

            ivr1 = (DspChannelImpl)ACDriver.getMediaChannel(rtp1, false, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
            ivr1.calldata.setCallID(session);
            ivr1.addChannelListener(this);

            record1 = (DspChannelImpl)ACDriver.getMediaChannel(rtp1, false, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
            record1.calldata.setCallID(session);
            record1.addChannelListener(this);

        } catch (Exception e) {
            // Whichever channels were already obtained are released in reverse allocation order
            // before the exception is rethrown.
            if (record1 != null) ACDriver.releaseMediaChannel(record1);
            if (ivr1 != null) ACDriver.releaseMediaChannel(ivr1);
            if (rtp1 != null) ACDriver.releaseMediaChannel(rtp1);
            throw new TelecomException("Error allocating resources for test", e);
        }
        log.info("Channels allocated");
    }

    @Override
    public void onChannelShutdown(ChannelShutdownState shutdownState) {
        stopFlag = true;
    }

    private void startRecording() {
        RecordParams params = new RecordParams(new NASFile(fileName), -1, -1, -1, null, true);
        params.setDisableVmTone(true);
        params.setCodecType(RecordParams.RecordCodecType.RECORD_PLAY_CODEC);
        record1.record(getRecordListener(), params);
    }

    private void startPlay() {
        PlayParams params = new PlayParams(getNasMountPoint() + "/sys/holdMusic.wav");
        params.setFileOffset(1500);
        ivr1.play(getPlayListener(), params);
    }

    private void startStream() {
        rtp1.accept(createSDP());
    }

    /**
     * Besides building the accept SDP, this sets rtp1's codec profile, but only after the port,
     * codec and flags validate; any earlier failure leaves the profile untouched.
     */
    private Sdp createSDP() {
        Sdp acceptSdp = sdpFactory.createSdp();
        SdpMedia acceptMedia = sdpFactory.createMedia();

        try {
            acceptMedia.setPort(Integer.parseInt(port));
        } catch (NumberFormatException nfe)
        {
            throw new IllegalArgumentException("Cannot parse port number: " + port);
        }

        // Only 1 through 65535 pass, so "0" or "70000" throws.
        if (acceptMedia.getPort() <= 0 || acceptMedia.getPort() > 0xffff)
            throw new IllegalArgumentException("Wrong port number: " + port);

        RtpCodec c = RtpCodec.getByName(codec);
        if (c == null)
            throw new IllegalArgumentException("Codec not found: " + codec);

        long flags = 0;

        try {
            // Each flag bit is set only when its parameter parses to zero. SS=0 with NAT=1 gives
            // 1, both 0 give 257, and both nonzero give 0.
            flags |= Integer.parseInt(ss) == 0 ? 1L : 0L;
            flags |= Integer.parseInt(nat) == 0 ? 256L : 0L;
        } catch (NumberFormatException nfe)
        {
            log.error("Error processing flags", nfe);
           throw new IllegalArgumentException("Wrong flags value: SS=" + ss + " NAT=" + nat);
        }

        // The 20 here matches the ptime attribute added below.
        CodecProfile cp = new CodecProfile(null, 20, flags);
        rtp1.setCodecProfile(cp);

        // Offers the chosen codec by its payload type, name, rate and channel count, plus payload
        // 101 as telephone-event at 8000.
        acceptMedia.addFormat(String.valueOf(c.getPayloadType()), c.getName(), c.getRate(), String.valueOf(c.getNumChannels()));
        acceptMedia.addFormat("101", "telephone-event", 8000, null);
        acceptMedia.addAttribute("ptime", String.valueOf(20));
        acceptSdp.getMedias().add(acceptMedia);
        acceptSdp.setConnection(sdpFactory.createConnection(ip));
        // The origin uses the session name, ids 1 and 1, and rtp1's local host address, while the
        // connection line carries the destination ip.
        acceptSdp.setOrigin(sdpFactory.createOrigin(session,1,1,rtp1.getLocalAddress().getAddress().getHostAddress()));

        return acceptSdp;
    }
}
