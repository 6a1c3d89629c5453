/*
 * Exercises RTP renegotiation on channels already carrying audio, using nine DSP channels: four
 * RTP, two IVR players and three IVR recorders. execute runs allocateResources, makeBridges,
 * connectChannels, startRecordings and startPlay in that order. After timed delays it stops rtp2's
 * RTP, re-accepts rtp1 toward rtp3, and then re-accepts rtp2 toward rtp1. A finally block releases
 * every channel whether or not a step throws. The channel fields and the session string, used as
 * both call ID and SDP session name, are shared by all the helpers; onChannelShutdown only sets
 * stopFlag.
 */
package com.syratec.telecom.ac.embeddedtest.impl;

import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.ac.ACDriver;
import com.syratec.telecom.ac.DspChannelImpl;
import com.syratec.telecom.ac.embeddedtest.ACTestEmbedded;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.TelecomConstants;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.util.NASFile;

import org.jboss.logging.Logger;

public class TestRtpOnReInvite extends ACTestEmbedded implements ChannelListener {

    private static final Logger log = Logger.getLogger(TestRtpOnReInvite.class);
    DspChannelImpl rtp1;
    DspChannelImpl rtp2;
    DspChannelImpl rtp3;
    DspChannelImpl rtp4;
    DspChannelImpl ivr1;
    DspChannelImpl ivr2;
    DspChannelImpl record1;
    DspChannelImpl record2;
    DspChannelImpl record3;
    String session ="ReInviteTest";
    private String fileNameBase;
    private boolean stopFlag;

    public TestRtpOnReInvite() {
        super("Test RTP on ReInvite", "Tests RTP negotiation on channel already running voice");
        // testCounter is incremented for each constructed test, and execute reads its value later
        // to name the recording files.
        testCounter.getAndAdd(1);
    }
    @Override
    public void execute() throws TelecomException {

        configureNases(1L);
        // With a mount point of /mnt and a counter of 3, the base becomes
        // /mnt/VoicePathTest/0/ReInviteTest3_, and the recordings are ReInviteTest3_1.wav to
        // ReInviteTest3_3.wav.
        fileNameBase = getNasMountPoint() + "/" + "VoicePathTest" + "/0/" + session + testCounter.get() + "_";
        try {
            allocateResources();

            makeBridges();

            connectChannels();

            log.info("Starting test");
        /*

        Flow:

        1. Create four RTP channels
        2. Bridge any two of them, record one, play to another
        3. Re-invite in the middle of the test to have different remote parties

         */

            startRecordings();

            startPlay();

            delay(2000, "Normal phase");

            rtp2.stopRtp();

            delay(200, "Stop remote RTP");

            // rtp2's RTP has already been stopped, and rtp1 now gets an SDP naming rtp3 as its
            // remote party while its bridged player and recorder keep running.
            rtp1.accept(createSdpForChannels(rtp1, rtp3, codecProfile711, session, 1));

            delay(2000, "ReAccept to other remote adress (rtp3)");

            // rtp2 is renegotiated with rtp1 as its remote party again, using the same profile it
            // got in connectChannels.
            rtp2.accept(createSdpForChannels(rtp2, rtp1, codecProfile711NoNat, session, 1));

            delay(3000, "Restore previous stream from rtp2");
        }
        finally {
            deallocateResources();
        }
    }

    /**
     * rtp1 and rtp2 each receive an SDP naming the other, and rtp3 receives one naming rtp4; rtp4
     * never accepts an SDP in this test. rtp2 uses codecProfile711NoNat, and the others use
     * codecProfile711.
     */
    private void connectChannels() {
        rtp1.accept(createSdpForChannels(rtp1, rtp2, codecProfile711, session, 1));
        rtp2.accept(createSdpForChannels(rtp2, rtp1, codecProfile711NoNat,session,1));
        rtp3.accept(createSdpForChannels(rtp3, rtp4, codecProfile711,session,1));
    }

    /**
     * Three recordings with identical settings that differ only in the file suffix 1, 2 or 3.
     * Since record1 to record3 are bridged to rtp1 to rtp3, each file captures one RTP channel's
     * path.
     */
    private void startRecordings() {
        RecordParams params = new RecordParams(new NASFile(fileNameBase + "1.wav"), -1, -1, -1, null, true);
        params.setDisableVmTone(true);
        params.setCodecType(RecordParams.RecordCodecType.RECORD_PLAY_CODEC);
        record1.record(getRecordListener(), params);

        params = new RecordParams(new NASFile(fileNameBase + "2.wav"), -1, -1, -1, null, true);
        params.setDisableVmTone(true);
        params.setCodecType(RecordParams.RecordCodecType.RECORD_PLAY_CODEC);
        record2.record(getRecordListener(), params);

        params = new RecordParams(new NASFile(fileNameBase + "3.wav"), -1, -1, -1, null, true);
        params.setDisableVmTone(true);
        params.setCodecType(RecordParams.RecordCodecType.RECORD_PLAY_CODEC);
        record3.record(getRecordListener(),params);
    }

    /**
     * Through the bridges made earlier, ivr1 feeds rtp1 and ivr2 feeds rtp2, each playing a
     * different system file from a different offset.
     */
    private void startPlay() {
        PlayParams params = new PlayParams(getNasMountPoint() + "/sys/holdMusic.wav");
        params.setFileOffset(1500);
        ivr1.play(getPlayListener(), params);

        params = new PlayParams(getNasMountPoint() + "/sys/technicalDifficulties.wav");
        params.setFileOffset(500);
        ivr2.play(getPlayListener(), params);
}

    /**
     * Each RTP channel is bridged to its own recorder, and the two players are bridged into rtp1
     * and rtp2; the second argument is false in every call.
     */
    private void makeBridges() {
        rtp1.bridge(record1, false);
        rtp2.bridge(record2, false);
        rtp3.bridge(record3, false);

        ivr1.bridge(rtp1, false);
        ivr2.bridge(rtp2, false);
    }

    /**
     * Releases all nine channels in allocation order. It is called from execute's finally, so it
     * also runs after an allocation that stopped partway.
     */
    private void deallocateResources() {
        ACDriver.releaseMediaChannel(rtp1);
        ACDriver.releaseMediaChannel(rtp2);
        ACDriver.releaseMediaChannel(rtp3);
        ACDriver.releaseMediaChannel(rtp4);
        ACDriver.releaseMediaChannel(ivr1);
        ACDriver.releaseMediaChannel(ivr2);
        ACDriver.releaseMediaChannel(record1);
        ACDriver.releaseMediaChannel(record2);
        ACDriver.releaseMediaChannel(record3);

    }

    /**
     * rtp1 comes from board 0, and rtp2 from the board that tryGetOtherBoard returns for rtp1's
     * board. Every later channel is requested by passing rtp1 or rtp2 instead of a board channel,
     * and each one gets the session call ID and this listener. Any exception is wrapped in a
     * TelecomException, while channels already obtained stay in their fields for execute's finally
     * block.
     */
    private void allocateResources() throws TelecomException {
        log.info("Allocating resources");
        try {

            rtp1 = (DspChannelImpl)ACDriver.getMediaChannel(getBoard(0).getAnyBoardChannel(), false, TelecomConstants.emptyCapabilities, ChannelMode.RTP);
            rtp1.calldata.setCallID(session);
            rtp1.addChannelListener(this);
            rtp2 = (DspChannelImpl)ACDriver.getMediaChannel(tryGetOtherBoard(rtp1.getBoard()).getAnyBoardChannel(), false, TelecomConstants.emptyCapabilities, ChannelMode.RTP);
            rtp2.calldata.setCallID(session);
            rtp2.addChannelListener(this);
            rtp3 = (DspChannelImpl)ACDriver.getMediaChannel(rtp2, false, TelecomConstants.emptyCapabilities, ChannelMode.RTP);
            rtp3.calldata.setCallID(session);
            rtp3.addChannelListener(this);
            rtp4 = (DspChannelImpl)ACDriver.getMediaChannel(rtp1, false, TelecomConstants.emptyCapabilities, ChannelMode.RTP);
            rtp4.calldata.setCallID(session);
            rtp4.addChannelListener(this);

            ivr1 = (DspChannelImpl)ACDriver.getMediaChannel(rtp1, false, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
            ivr1.calldata.setCallID(session);
            ivr1.addChannelListener(this);
            ivr2 = (DspChannelImpl)ACDriver.getMediaChannel(rtp2, false, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
            ivr2.calldata.setCallID(session);
            ivr2.addChannelListener(this);

            record1 = (DspChannelImpl)ACDriver.getMediaChannel(rtp1, false, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
            record1.calldata.setCallID(session);
            record1.addChannelListener(this);
            record2 = (DspChannelImpl)ACDriver.getMediaChannel(rtp2, false, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
            record2.calldata.setCallID(session);
            record2.addChannelListener(this);
            record3 = (DspChannelImpl)ACDriver.getMediaChannel(rtp2, false, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
            record3.calldata.setCallID(session);
            record3.addChannelListener(this);

        } catch (Exception e) {
            throw new TelecomException("Error allocating resources for test", e);
        }
        log.info("Channels allocated");
    }

    @Override
    public void onChannelShutdown(ChannelShutdownState shutdownState) {
        stopFlag = true;
    }
}
