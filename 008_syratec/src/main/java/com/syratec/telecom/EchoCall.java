/*
 * Runs an echo test on a call: the IVR channel plays an intro, records the caller, plays a tone
 * and the recording back, then plays an ending prompt. runEchoCall drives these steps in order,
 * each waiting on the EchoCallListener for a result, and turns failures into negative return
 * codes. The reconnect lock is held for the whole sequence. Once the sequence starts, the IVR leg,
 * listener and recorded file are released however it ends.
 */
package com.syratec.telecom;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.ChannelDuplexMode;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.EchoCallListener;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.media.MediaFileServiceMBean;
import com.syratec.util.NASFile;

import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.FinderException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EchoCall {
    
    /**
     * Recording length cap: 10 seconds, in milliseconds.
     */
    final static int REC_DURATION_MSEC = 10*1000;    
    final static long MAX_AUDIO_FILE_DURATION = 100000L; 

    final CallCenterService ccs;
    final Long domainId;
    final AppTCall tCall;
    final Logger log = LoggerFactory.getLogger(getClass());

    final Long nasId;
    

    public EchoCall(CallCenterService ccs, Long domainId, AppTCall tCall, Long nasId) {
        this.ccs = ccs; 
        this.domainId = domainId;
        this.tCall = tCall;      
        this.nasId = nasId;
    }
    
    
    /**
     * Returns 0 on success and -9 when the media file service can't be found. Returns -8 when
     * there is no IVR channel, the station is not connected, or a play or record step fails, and
     * -5 when interrupted.
     */
    public int runEchoCall(NetworkInterfaceChannel station,
            final EchoCallListener listener, ReentrantLock reconnectLock) {
        
        final MediaFileServiceMBean mfs;
        try {
            mfs = ccs.getMediaFileService();
        } catch (FinderException e1) {
            log.error("Error finding MediaFileService", e1);
            return -9;
        }
        
        NASFile file = tCall.getNasFileForRecording("echo_call", null);
        final IvrChannel ivr = tCall.getIvrChannel();
        if (ivr == null) {
            log.warn("Can't get ivr channel to make echo call");
            return -8;
        }
        // The lock is taken before the try, so the finally block only unlocks a lock this thread
        // holds.
        reconnectLock.lock();
        try {
            log.debug("starting EchoCall for {} channel", station.getChannelName());
            tCall.addLegForChannel(ivr, ChannelDuplexMode.DUPLEX, "makeEchoCall");
            station.addListener(listener);     
            if (!station.hasConnection()) {
                throw new EchoCallErrorException("Station is not connected: unable to make echo call");
            }
            // The intro and ending prompts get 115 seconds each to finish; recording and playback
            // get 25 seconds.
            play(listener, ivr, new PlayParams(AudioConstants.ECHO_CALL_INTRO_WAV.getPath(), -1, VoiceChannel.IGNORE_TERM_DIGITS, true),
                    115000L);
            // The file returned by the record step replaces the one from the call, so both
            // playback and cleanup use the recorded file.
            file = record(listener, ivr, file, REC_DURATION_MSEC, 25000L);            
            ivr.playTone(500, 0, 0, 0, 200);             
            delay(200, listener);             
            play(listener, ivr, new PlayParams(file.toString(), -1, VoiceChannel.IGNORE_TERM_DIGITS, true), 25000L);             
            delay(500, listener);        
            play(listener, ivr, new PlayParams(AudioConstants.ECHO_CALL_ENDING_WAV.getPath(), -1, VoiceChannel.IGNORE_TERM_DIGITS, true),
                    115000L);             
            delay(500, listener);
            
        } catch (EchoCallErrorException ece) {
            log.error(ece.getMessage());
            return -8;
        } catch (InterruptedException e) {
            log.error("Echo Call interrupted", e);
            return -5;
        } finally {
            // Cleanup runs on every exit after the lock is taken, including the error returns.
            reconnectLock.unlock();     
            station.removeListener(listener);
            ivr.stop();
            tCall.removeLegForChannel(ivr);
            tCall.releaseIvrChannel(ivr);          
            mfs.clearEchoFile(domainId, file, ccs.getFileReplicationService());            
        }
        return 0;
    }


    /**
     * A false result from listener.sleep is only logged, and the sequence continues.
     */
    private void delay(long timeout, final EchoCallListener listener) throws InterruptedException {
        if (!listener.sleep(timeout)) {
            log.warn("Error during sleep: unable to make echo call");
        }
    }

        
    /**
     * Waits up to timeout ms for the listener's result. A null result or a negative cause aborts
     * the sequence with EchoCallErrorException.
     */
    private static void play(final EchoCallListener listener, final IvrChannel ivr, PlayParams playParams, long timeout) 
            throws EchoCallErrorException, InterruptedException {
        ivr.play(listener, playParams);
        ResultCause cause = (ResultCause) listener.getResult(timeout);
        if (cause == null || cause.getCause() < 0) {
            throw new EchoCallErrorException("Error during IVR play: unable to make echo call");
        }
    }


    /**
     * When no file is given, the recording gets the base name echo_call. The file in the result is
     * preferred, and the passed file is returned when the result carries none.
     */
    private static NASFile record(final EchoCallListener listener, final IvrChannel ivr, NASFile file, int recordingLenght, long timeout)
            throws EchoCallErrorException, InterruptedException {
        RecordParams recParams = new RecordParams(file, -1, REC_DURATION_MSEC, recordingLenght, new char[]{'#'}, true);
        if (file == null) {
            recParams.setBaseName("echo_call");
        }
        recParams.setCodecType(RecordParams.RecordCodecType.RECORD_PLAY_CODEC);
        ivr.record(listener, recParams);
        RecordResultCause recResult = (RecordResultCause) listener.getResult(timeout);
        if (recResult == null || recResult.getCause() < 0) {
            throw new EchoCallErrorException("Error during IVR record: unable to make echo call");
        }
        NASFile recFile = recResult.getFile();
        return recFile != null ? recFile : file;
    }

    
    /**
     * Carries the message that runEchoCall logs before returning -8.
     */
    private static class EchoCallErrorException extends Exception {
        private static final long serialVersionUID = 6190734838069071282L;
        
        public EchoCallErrorException(String message) {
            super(message);
        }        
    }   

}
