/*
 * Recognizer side of a channel: each call checks the shared closed flag, then hands the channel's
 * global ID and its arguments to the provider's grammar, recognize, interpret or timer method. Any
 * exception from the provider is rethrown as a TtsException whose message starts with the log ID
 * and ends with the provider's message, so callers see one exception type. Custom MRCP headers and
 * the listener are only stored here; the listener is reached through notifyClosed.
 */
package com.syratec.tts.impl2;

import com.syratec.tts.interfaces.RecognizerChannel;
import com.syratec.tts.interfaces.RecognizerChannelListener;
import com.syratec.tts.interfaces.TtsException;

import java.util.Map;

import org.mrcp4j.message.header.MrcpHeaderName;

public class RecognizerChannelImpl extends ChannelCommon implements RecognizerChannel {

    /**
     * Listener told of closes; while it is null, notifyClosed drops the close reason.
     */
    RecognizerChannelListener l = null;
    private Map<MrcpHeaderName, String> headers;

    RecognizerChannelImpl(TtsProviderImpl2 provider, long domainId, long gID) {
        super(provider, domainId, gID);
    }

    @Override
    public void setListener(RecognizerChannelListener l) {
        this.l = l;
        // The one-argument form always resets notification on client close to true, even if an
        // earlier call turned it off.
        this.notifyOnClientClose = true;
    }

    @Override
    public void setListener(RecognizerChannelListener l, boolean notifyOnClientClose) {
        this.l = l;
        this.notifyOnClientClose = notifyOnClientClose;

    }

    public void DefineGrammer(String contentId, String grammer) throws TtsException {
        if (isClosed()) {
            throw new TtsException(logId() + " DefineGrammer failed, reason: channel is closed");
        }

        try {
            this.provider.DefineGrammer(this.id(), contentId, grammer);
        } catch (Exception e) {
            throw new TtsException(logId() + " DefineGrammer failed, reason: " + e.getMessage());
        }
    }

    /**
     * A built-in grammar is defined by passing its name in the content ID slot and null as the
     * grammar body.
     */
    public void DefineGrammerBuiltin(String builtinGrammarName) throws TtsException {
        if (isClosed()) {
            throw new TtsException(logId() + " DefineGrammer failed, reason: channel is closed");
        }

        try {
            this.provider.DefineGrammer(this.id(), builtinGrammarName, null);
        } catch (Exception e) {
            throw new TtsException(logId() + " DefineGrammer failed, reason: " + e.getMessage());
        }
    }

    public void Recognize(String contentId, boolean startInputTimers) throws TtsException {
        if (isClosed()) {
            throw new TtsException(logId() + " Recognize failed, reason: channel is closed");
        }
        try {
            this.provider.Recognize(this.id(), contentId, startInputTimers);
        } catch (Exception e) {
            throw new TtsException(logId() + " Recognize failed, reason: " + e.getMessage());
        }
    }

    /**
     * Multi-grammar form: the whole array of content IDs goes to the provider in one call.
     */
    public void Recognize(String[] contentIds, boolean startInputTimers) throws TtsException {
        if (isClosed()) {
            throw new TtsException(logId() + " Recognize failed, reason: channel is closed");
        }
        try {
            this.provider.Recognize(this.id(), contentIds, startInputTimers);
        } catch (Exception e) {
            throw new TtsException(logId() + " Recognize failed, reason: " + e.getMessage());
        }

    }

    /**
     * Gives the provider both the content ID and the grammar text in a single recognize call.
     */
    public void Recognize(String contentId, String grammer, boolean startInputTimers) throws TtsException {
        if (isClosed()) {
            throw new TtsException(logId() + " Recognize failed, reason: channel is closed");
        }
        try {
            this.provider.Recognize(this.id(), contentId, grammer, startInputTimers);
        } catch (Exception e) {
            throw new TtsException(logId() + " Recognize failed, reason: " + e.getMessage());
        }
    }

    public void Interpret(String grammer) throws TtsException {
        if (isClosed()) {
            throw new TtsException(logId() + " Interpret failed, reason: channel is closed");
        }
        try {
            this.provider.Interpret(this.id(), grammer);
        } catch (Exception e) {
            throw new TtsException(logId() + " Interpret failed, reason: " + e.getMessage());
        }

    }

    public void StartInputTimers() throws TtsException {
        if (isClosed()) {
            throw new TtsException(logId() + " Interpret failed, reason: channel is closed");
        }
        try {
            this.provider.StartInputTimers(this.id());
        } catch (Exception e) {
            throw new TtsException(logId() + " Interpret failed, reason: " + e.getMessage());
        }

    }

    /**
     * The map is kept by reference, so later changes the caller makes to it show through
     * getMrcpHeaders.
     */
    @Override
    public void setMrcpHeaders(Map<MrcpHeaderName, String> headers) {
        this.headers = headers;
    }

    public Map<MrcpHeaderName, String> getMrcpHeaders() {
        return this.headers;
    }

    /**
     * Called with a close reason; forwards it only when a listener is set.
     */
    public void notifyClosed(int reason) {
        if (this.l != null) {
            this.l.OnClosed(reason);
        }
    }

    /**
     * Interface form: delegates to the array Recognize, always with input timers not started.
     */
    @Override
    public void recognize(String[] contentIds, RecognizeMode mode) throws TtsException {
        Recognize(contentIds, false);
    }

}
