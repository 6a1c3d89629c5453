/*
 * Base for the states of the media state machine. It declares one handler per media event, and by
 * default every handler throws IncorrectAppUIMediaStateException, so a concrete state overrides
 * only the events it accepts and all others are rejected. A handler receives the AppUIMedia
 * context plus the event's data and returns the Type of the state to move to.
 * AppUIMediaMsg.processMsg is what invokes these handlers, one per message type.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.app.AppState;
import com.syratec.cc.app.exceptions.IncorrectAppUIMediaStateException;
import com.syratec.cc.cm.RecognizeParams;
import com.syratec.cc.interfaces.MediaResultListener;
import com.syratec.cc.interfaces.RecognizerListener;
import com.syratec.cc.interfaces.RecordingParams;
import com.syratec.cc.interfaces.TTSCallListener;
import com.syratec.inf.SecureValue;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.MediaParams;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.TTSParams;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.tts.interfaces.TtsException;

import java.util.Queue;

public abstract class AppUIMediaState extends AppState<AppUIMediaState.Type> {

    /**
     * The fixed type identifies the concrete state; toString reports it, and handlers return such
     * types to choose the next state.
     */
    protected AppUIMediaState(Type type) {
        super(type);
    }

    /**
     * Request states sit beside WAIT_ variants, such as PLAY with WAIT_PLAY_RESULT and DIGITS with
     * WAIT_DIGITS_RESULT. The overriding state decides which one a handler returns.
     */
    public enum Type {
        IDLE,
        PLAY, WAIT_PLAY_RESULT,
        DIGITS, WAIT_DIGITS_RESULT,
        RECORD, WAIT_RECORD_RESULT,
        PLAY_MOH, PLAY_MOH_DIGITS,
        OPEN, SPEAK, WAIT_SPEAK_COMPLETE,
        RECG, WAIT_RECG_COMPLETE
    }

    /**
     * This is the default rejection: reaching it means the current state does not override onPlay.
     * The exception propagates out of AppUIMediaMsg.processMsg to its caller.
     */
    public Type onPlay(final AppUIMedia ctx, final PlayOperationListener listener, final PlayParams play)
            throws  IncorrectAppUIMediaStateException {
        throw new IncorrectAppUIMediaStateException("onPlay");
    }

    public Type onPlayMOH(final AppUIMedia ctx, final Object holdRequestor)
            throws  IncorrectAppUIMediaStateException {
        throw new IncorrectAppUIMediaStateException("onPlayMOH");
    }

    public Type onGetDigits(final AppUIMedia ctx, final DigitOperationListener listener, final GetDigitParams getDigits)
            throws  IncorrectAppUIMediaStateException {
        throw new IncorrectAppUIMediaStateException("onGetDigits");
    }

    public Type onRecord(final AppUIMedia ctx, final RecordOperationListener listener, final RecordingParams record)
            throws  IncorrectAppUIMediaStateException {
        throw new IncorrectAppUIMediaStateException("onRecord");
    }

    /**
     * Result handlers are rejected by default as well, so a completion that arrives in a state not
     * overriding it surfaces as an exception instead of being ignored.
     */
    public Type onPlayResult(final AppUIMedia ctx, final Long playTime, final ResultCause result)
            throws  IncorrectAppUIMediaStateException {
        throw new IncorrectAppUIMediaStateException("onPlayResult");
    }

    public Type onDigitResult(final AppUIMedia ctx, final SecureValue digits, final ResultCause result)
            throws  IncorrectAppUIMediaStateException {
        throw new IncorrectAppUIMediaStateException("onDigitResult");
    }

    public Type onRecordResult(final AppUIMedia ctx, final ResultCause result)
            throws  IncorrectAppUIMediaStateException {
        throw new IncorrectAppUIMediaStateException("onRecordResult");
    }

    /**
     * STOP is rejected too unless a state overrides onStop, so any state that must accept a stop
     * has to override it explicitly.
     */
    public Type onStop(final AppUIMedia ctx)
            throws  IncorrectAppUIMediaStateException {
        throw new IncorrectAppUIMediaStateException("onStop");
    }

    /**
     * The queue is the same object the message captured, so an overriding state that takes items
     * from it changes the caller's queue.
     */
    public Type onPlayMedia(final AppUIMedia ctx, final MediaResultListener listener, Queue<MediaParams> params)
            throws  IncorrectAppUIMediaStateException, TtsException {
        throw new IncorrectAppUIMediaStateException("onPlayMedia");
    }

    public Type onOpenTTS(final AppUIMedia ctx)
            throws  IncorrectAppUIMediaStateException, TtsException {
        throw new IncorrectAppUIMediaStateException("onOpenTTS");
    }

    public Type onCloseTTS(final AppUIMedia ctx)
            throws  IncorrectAppUIMediaStateException, TtsException {
        throw new IncorrectAppUIMediaStateException("onCloseTTS");
    }

    public Type onStopTTS(final AppUIMedia ctx)
            throws  IncorrectAppUIMediaStateException, TtsException {
        throw new IncorrectAppUIMediaStateException("onStopTTS");
    }

    public Type onSpeakTTS(final AppUIMedia ctx, final TTSCallListener listener, final TTSParams params)
            throws  IncorrectAppUIMediaStateException, TtsException {
        throw new IncorrectAppUIMediaStateException("onSpeakTTS");
    }

    public Type onSpeakComplete(final AppUIMedia ctx,final ResultCause cause)
            throws  IncorrectAppUIMediaStateException {
        throw new IncorrectAppUIMediaStateException("onSpeakResult");
    }

    public Type onStartRecg(final AppUIMedia ctx, final RecognizerListener listener, final RecognizeParams params)
            throws  IncorrectAppUIMediaStateException, TtsException {
        throw new IncorrectAppUIMediaStateException("onStartRecg");
    }

    public Type onRecgComplete(final AppUIMedia ctx, final ResultCause cause)
            throws  IncorrectAppUIMediaStateException {
        throw new IncorrectAppUIMediaStateException("onRecgComplete");
    }

    /**
     * Prints only the state type, for example WAIT_PLAY_RESULT.
     */
    @Override
    public String toString() {
        return getType().toString();
    }
}
