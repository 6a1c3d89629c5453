/*
 * Presents MCL IVR channels through the TTS and recognizer client interface. Opening a TTS
 * channel, or a recognizer without a listener, returns the MclIvrChannel that the channel service
 * finds for the given RTP channel, and closing one stops it. Creating, generating, cancelling and
 * fetching files, and the open timeout, go unchanged to the wrapped TtsClientService. An opened
 * channel may be null when no MCL channel matches the RTP channel.
 */
package com.syratec.mcl;

import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.telecom.RtpChannel;
import com.syratec.tts.interfaces.RecognizerChannel;
import com.syratec.tts.interfaces.RecognizerChannelListener;
import com.syratec.tts.interfaces.TtsChannel;
import com.syratec.tts.interfaces.TtsChannelListener;
import com.syratec.tts.interfaces.TtsClientService;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.tts.interfaces.TtsFileListener;

public class MclTtsClientService implements TtsClientService {

    final MclChannelService cs;
    final TtsClientService tts;

    MclTtsClientService(MclChannelService cs, TtsClientService tts) {
        this.cs = cs;
        this.tts = tts;
    }

    @Override
    public TtsChannel Open(Long domainId, RtpChannel rtp, boolean paid) throws TtsException {
        // Returns whatever the lookup finds, possibly null. No listener is attached.
        return cs.retriveRtpChannel(rtp);
    }

    @Override
    public TtsChannel Open(Long domainId, RtpChannel rtp, TtsChannelListener l, boolean paid) throws TtsException {
        MclIvrChannel ch = cs.retriveRtpChannel(rtp);
        // The listener is set only when a channel was found; a null result passes straight to the
        // caller.
        if (ch != null) {
            ch.setListener(l);
        }
        return ch;
    }

    @Override
    public void setOpenTimeout(int openTimeout) {
        tts.setOpenTimeout(openTimeout);
    }

    @Override
    public void Close(TtsChannel channel) {
        // Only MCL IVR channels are stopped; any other channel is left untouched.
        if (channel instanceof MclIvrChannel) {
            ((MclIvrChannel) channel).stop();
        }
    }

    @Override
    public long Create(Long domainId, RemoteBlockFile remoteFile) throws TtsException {
        return tts.Create(domainId, remoteFile);
    }

    @Override
    public long Create(Long domainId, String filename) throws TtsException {
        return tts.Create(domainId, filename);
    }

    @Override
    public long Create(Long domainId) throws TtsException {
        return tts.Create(domainId);
    }

    @Override
    public void Generate(long fileId, String speech, TtsFileListener l) throws TtsException {
        tts.Generate(fileId, speech, l);
    }

    @Override
    public void CancelFile(long fileId) throws TtsException {
        tts.CancelFile(fileId);
    }

    @Override
    public byte[] getFile(long fileId) throws TtsException {
        return tts.getFile(fileId);
    }

    @Override
    public RecognizerChannel OpenRecg(Long domainId, RtpChannel rtp, RecognizerChannelListener l, boolean secure, boolean paid) throws TtsException {
        // NoOp
        return null;
    }

    @Override
    public RecognizerChannel OpenRecg(Long domainId, RtpChannel rtp, boolean secure, boolean paid) throws TtsException {
        // The secure flag is applied to the channel that was found; the paid flag is not read.
        MclIvrChannel mclIvrChannel = cs.retriveRtpChannel(rtp);
        if (mclIvrChannel != null) {
            mclIvrChannel.setSecure(secure);
        }
        return mclIvrChannel;
    }

    @Override
    public void Close(RecognizerChannel channel) {
        if (channel instanceof MclIvrChannel) {
            ((MclIvrChannel) channel).stop();
        }
    }
}
