/*
 * Wraps each media request or completion event for the per-call media state machine as an object
 * whose processMsg hands it to the matching handler on the current AppUIMediaState. It passes the
 * AppUIMedia context and returns the Type of the next state. Factory methods build anonymous
 * subclasses that capture their listener, parameters or cause in final variables, so the data
 * travels with the message until it is processed. Events without data (STOP, OPEN_TTS, CLOSE_TTS,
 * STOP_TTS) are built once in a static map and handed out as shared instances.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.app.AppMsg;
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

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AppUIMediaMsg extends AppMsg<AppUIMediaMsg.Type> {
    /**
     * Holds the four data-free messages keyed by type. Only the static block below writes to it,
     * so stopMsg, openTTSMsg, closeTTSMsg and stopTTSMsg each return the same instance on every
     * call.
     */
    private static Map<Type, AppUIMediaMsg> commons = new ConcurrentHashMap<>();

    static {
        // A shared message captures nothing, so one instance serves every call; the context
        // arrives only when processMsg runs and is forwarded to the state's onStop.
        commons.put(Type.STOP, new AppUIMediaMsg(Type.STOP) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException {
                return state.onStop(ctx);
            }
        });
        commons.put(Type.CLOSE_TTS, new AppUIMediaMsg(Type.CLOSE_TTS) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException, TtsException {
                return state.onCloseTTS(ctx);
            }
        });
        commons.put(Type.OPEN_TTS, new AppUIMediaMsg(Type.OPEN_TTS) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException, TtsException {
                return state.onOpenTTS(ctx);
            }
        });
        commons.put(Type.STOP_TTS, new AppUIMediaMsg(Type.STOP_TTS) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException, TtsException {
                return state.onStopTTS(ctx);
            }
        });
    }

    /**
     * The messages in this class are anonymous subclasses built below; the type passed here is
     * what getType returns and what isStopMsg tests.
     */
    protected AppUIMediaMsg(Type type) {
        super(type);
    }

    /**
     * This is double dispatch: the message picks which state handler runs, and the state decides
     * what the event means and which state follows. A state that does not accept the event throws
     * IncorrectAppUIMediaStateException through the AppUIMediaState default. Overrides whose
     * handler cannot throw TtsException narrow the throws clause.
     */
    public abstract AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
            throws IncorrectAppUIMediaStateException, TtsException;

    /**
     * True only for STOP, STOP_TTS and CLOSE_TTS. Every other type, including OPEN_TTS and all
     * result messages, gives false. The test compares enum constants, so it works the same for
     * shared and newly built messages.
     */
    public boolean isStopMsg() {
        return getType() == Type.STOP || getType() == Type.STOP_TTS || getType() == Type.CLOSE_TTS;
    }

    /**
     * Builds a new message per request. The listener and params are captured and passed unchanged
     * to onPlay when the message is processed, which can be after this method has returned.
     */
    public static AppUIMediaMsg playMsg(final PlayOperationListener listener, final PlayParams params) {
        return new AppUIMediaMsg(Type.PLAY_REQ) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException {
                return state.onPlay(ctx, listener, params);
            }
        };
    }

    /**
     * The play time is a boxed Long, so it may be null; it reaches onPlayResult exactly as given.
     */
    public static AppUIMediaMsg playResultMsg(final Long playTime, final ResultCause cause) {
        return new AppUIMediaMsg(Type.PLAY_RESULT) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException {
                return state.onPlayResult(ctx, playTime, cause);
            }
        };
    }

    public static AppUIMediaMsg getDigitsMsg(final DigitOperationListener listener, final GetDigitParams params) {
        return new AppUIMediaMsg(Type.GET_DIGITS_REQ) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException {
                return state.onGetDigits(ctx, listener, params);
            }
        };
    }

    /**
     * The collected digits stay wrapped in SecureValue all the way into onDigitResult; nothing
     * here unwraps them.
     */
    public static AppUIMediaMsg getDigitsResultMsg(final SecureValue digits, final ResultCause cause){
        return new AppUIMediaMsg(Type.GET_DIGITS_RESULT) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException {
                return state.onDigitResult(ctx, digits, cause);
            }
        };

    }

    public static AppUIMediaMsg recordMsg(final RecordOperationListener listener, final RecordingParams params)
    {
        return new AppUIMediaMsg(Type.RECORD_REQ) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException {
                return state.onRecord(ctx, listener, params);
            }
        };
    }

    public static AppUIMediaMsg recordResultMsg(final ResultCause cause){
        return new AppUIMediaMsg(Type.RECORD_RESULT) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException {
                return state.onRecordResult(ctx, cause);
            }
        };
    }

    /**
     * Returns the shared STOP instance from commons, not a new object, so two calls yield the
     * identical message.
     */
    public static AppUIMediaMsg stopMsg() {
        return commons.get(Type.STOP);
    }

    /**
     * The hold requestor is any object and is handed to onPlayMOH untouched; this class places no
     * requirement on its type.
     */
    public static AppUIMediaMsg playMOHMsg(final Object holdRequestor) {
        return new AppUIMediaMsg(Type.PLAY_MOH) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException {
                return state.onPlayMOH(ctx, holdRequestor);
            }
        };
    }

    /**
     * The queue reference is captured, not copied, so items added to or removed from it before the
     * state handles the message are seen by onPlayMedia.
     */
    public static AppUIMediaMsg playMedia(final MediaResultListener listener, final Queue<MediaParams> params) {
        return new AppUIMediaMsg(Type.PLAY_MEDIA_REQ) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException, TtsException {
                return state.onPlayMedia(ctx, listener, params);
            }
        };
    }

    public static AppUIMediaMsg speakTTSMsg(final TTSCallListener listener, final TTSParams params){
        return new AppUIMediaMsg(Type.SPEAK_TTS) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException, TtsException {
                return state.onSpeakTTS(ctx, listener, params);
            }
        };

    }
    public static AppUIMediaMsg closeTTSMsg() {
        return commons.get(Type.CLOSE_TTS);
    }

    public static AppUIMediaMsg openTTSMsg() { return commons.get(Type.OPEN_TTS); }

    public static AppUIMediaMsg stopTTSMsg() { return commons.get(Type.STOP_TTS); }

    /**
     * The cause is passed on to onSpeakComplete. SPEAK_COMPLETE is not a stop type, so isStopMsg
     * gives false for this message.
     */
    public static AppUIMediaMsg ttsSpeakComplete(final ResultCause cause){
        return new AppUIMediaMsg(Type.SPEAK_COMPLETE) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException, TtsException {
                return state.onSpeakComplete(ctx, cause);
            }
        };

    }

    public static AppUIMediaMsg startRecg(final RecognizerListener listener, final RecognizeParams recgParams){
        return new AppUIMediaMsg(Type.START_RECG) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException, TtsException {
                return state.onStartRecg(ctx, listener, recgParams);
            }
        };
    }

    public static AppUIMediaMsg recgCompleteMsg(final ResultCause cause){
        return new AppUIMediaMsg(Type.RECG_COMPLETE) {
            @Override
            public AppUIMediaState.Type processMsg(AppUIMediaState state, AppUIMedia ctx)
                    throws IncorrectAppUIMediaStateException {
                return state.onRecgComplete(ctx, cause);
            }
        };

    }

    /**
     * Each constant is produced by exactly one factory or shared instance above, which fixes the
     * state handler it reaches. For example, PLAY_REQ goes to onPlay, PLAY_RESULT to onPlayResult
     * and STOP to onStop.
     */
    public enum Type {
        PLAY_REQ, PLAY_RESULT,
        GET_DIGITS_REQ, GET_DIGITS_RESULT,
        RECORD_REQ, RECORD_RESULT,
        PLAY_MOH,
        PLAY_MEDIA_REQ,
        OPEN_TTS, CLOSE_TTS,
        SPEAK_TTS, STOP_TTS, SPEAK_COMPLETE,
        START_RECG, RECG_COMPLETE,
        STOP
    }
}
