/*
 * Builds the messages that drive a logical leg's state machine: each message carries its own
 * parameters and, through processMsg, calls the matching on… handler of the leg's current
 * AppLogLegState, whose returned Type is the leg's next state. Messages with parameters are
 * created fresh by a static factory, and the arguments are captured by an anonymous subclass. The
 * six messages without parameters are built once in the static block, stored in a shared map, and
 * returned from that map by their factories. Most events come in a CC_ and an SS_ form that route
 * to different handlers, so callers pick the handler by choosing the factory.
 */
package com.syratec.cc.app.legs;

import com.syratec.cc.app.AppMsg;
import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.DispositionData;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.data.AppConnect;
import com.syratec.cc.app.data.AppSetup;
import com.syratec.cc.app.data.DiscCause;
import com.syratec.cc.app.data.ForwardSettings;
import com.syratec.cc.app.data.LegMergeSetting;
import com.syratec.cc.app.data.LegRequest;
import com.syratec.cc.app.data.TransferSetting;
import com.syratec.cc.app.exceptions.IncorrectAppLogLegStateException;
import com.syratec.cc.app.interfaces.AppCCSession;
import com.syratec.cc.app.interfaces.AppLeg;
import com.syratec.cc.app.interfaces.AppLogLeg;
import com.syratec.cc.interfaces.DialResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Type tag is passed up to AppMsg; processMsg is the only behaviour a subclass must supply.
 */
public abstract class AppLogLegMsg extends AppMsg<AppLogLegMsg.Type> {
    /**
     * CC_ values route to handlers named on…, and SS_ values route to handlers named onSS….
     * CC_DISC_3RD_PARTY has no SS_ partner, and SS_TRANSFER_IND_ACK, SS_TRANSFER_IND_REJ and
     * SS_MERGE_TRANSFER_IND have no CC_ partner.
     */
    public enum Type {
        CC_SETUP_IND,
        SS_SETUP_IND,
        CC_CONNECT_IND,
        SS_CONNECT_IND,
        CC_CONNECT_REQ_ACK,
        SS_CONNECT_REQ_ACK,
        CC_DISC_IND,
        SS_DISC_IND,
        CC_DISC_3RD_PARTY,
        CC_HOLD_IND,
        SS_HOLD_IND,
        CC_UNHOLD_IND,
        SS_UNHOLD_IND,
        CC_TRANSFER_IND,
        SS_TRANSFER_IND,
        SS_TRANSFER_IND_ACK,
        SS_TRANSFER_IND_REJ,
        CC_RECONNECT_IND,
        SS_RECONNECT_IND,
        CC_MEDIA_CONNECT_IND,
        SS_MEDIA_CONNECT_IND,
        CC_MERGE_IND_1ST,
        SS_MERGE_IND_1ST,
        CC_MERGE_IND_2ND,
        SS_MERGE_IND_2ND,
        SS_MERGE_TRANSFER_IND;
    }

    /**
     * Every subclass in this file is anonymous and created by a factory or the static block, each
     * passing the Type that matches the handler it calls.
     */
    protected AppLogLegMsg(Type type) {
        super(type);
    }

    /**
     * Called with the leg and its current state; the value returned is whatever the chosen state
     * handler returns, and any IncorrectAppLogLegStateException from that handler propagates
     * unchanged to the caller.
     */
    abstract AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException;

    // Shared instances for messages that carry no parameters
    private static final Map<Type, AppLogLegMsg> staticMsgs = new ConcurrentHashMap<>();

    static {
        // This block runs during class initialisation, before any static factory can be called, so
        // the map already holds all six entries when holdInd and the other shared factories read
        // it. Only this block writes to the private map.
        final AppLogLegMsg ssMediaConnectInd = new AppLogLegMsg(Type.SS_MEDIA_CONNECT_IND) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                // These anonymous instances capture nothing and have no fields, so the same object
                // can be given to any number of legs, and to the same leg repeatedly, without one
                // use affecting another.
                return state.onSSMediaConnectInd(ctx);
            }
        };
        staticMsgs.put(Type.SS_MEDIA_CONNECT_IND, ssMediaConnectInd);

        final AppLogLegMsg ccMediaConnectInd = new AppLogLegMsg(Type.CC_MEDIA_CONNECT_IND) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                // The CC_ form calls onMediaConnectInd, without a CC prefix in the handler name,
                // which is the pattern every CC_ message follows.
                return state.onMediaConnectInd(ctx);
            }

        };
        staticMsgs.put(Type.CC_MEDIA_CONNECT_IND, ccMediaConnectInd);

        final AppLogLegMsg ccHoldInd = new AppLogLegMsg(Type.CC_HOLD_IND) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onHoldInd(ctx);
            }
        };
        staticMsgs.put(Type.CC_HOLD_IND, ccHoldInd);

        final AppLogLegMsg ssHoldInd = new AppLogLegMsg(Type.SS_HOLD_IND) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onSSHoldInd(ctx);
            }
        };
        staticMsgs.put(Type.SS_HOLD_IND, ssHoldInd);

        final AppLogLegMsg ccUnHoldInd = new AppLogLegMsg(Type.CC_UNHOLD_IND) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onUnholdInd(ctx);
            }
        };
        staticMsgs.put(Type.CC_UNHOLD_IND, ccUnHoldInd);

        final AppLogLegMsg ssUnHoldInd = new AppLogLegMsg(Type.SS_UNHOLD_IND) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onSSUnholdInd(ctx);
            }
        };
        staticMsgs.put(Type.SS_UNHOLD_IND, ssUnHoldInd);
    }

    /**
     * A new instance is created on each call. The three arguments are captured as final references
     * and used only when processMsg runs, so the handler sees the objects themselves, including
     * any later changes to them.
     */
    public static AppLogLegMsg setupInd(final AppAddr dstAddr, final AppSetup setup, final ForwardSettings forwardSettings) {
        return new AppLogLegMsg(Type.CC_SETUP_IND) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onSetupInd(ctx, dstAddr, setup, forwardSettings);
            }
        };
    }

    /**
     * The SS_ setup form carries the source address instead of the destination address and has no
     * ForwardSettings.
     */
    public static AppLogLegMsg ssSetupInd(final AppAddr srcAddr, final AppSetup setup) {
        return new AppLogLegMsg(Type.SS_SETUP_IND) {
            @Override
             AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onSSSetupInd(ctx, srcAddr, setup);
            }
        };
    }

    /**
     * Both connect indications carry only the LegRequest; the CC and SS forms differ only in the
     * handler they reach.
     */
    public static AppLogLegMsg connectInd(final LegRequest legRequest) {
        return new AppLogLegMsg(Type.CC_CONNECT_IND) {
            @Override
             AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onConnectInd(ctx, legRequest);
            }
        };
    }

    public static AppLogLegMsg ssConnectInd(final LegRequest legRequest) {
        return new AppLogLegMsg(Type.SS_CONNECT_IND) {
            @Override
             AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onSSConnectInd(ctx, legRequest);
            }
        };
    }

    /**
     * The acknowledgements carry the AppConnect returned for an earlier connect request, passed
     * through to onConnectReqAck or onSSConnectReqAck.
     */
    public static AppLogLegMsg connectReqAck(final AppConnect conn) {
        return new AppLogLegMsg(Type.CC_CONNECT_REQ_ACK) {
            @Override
             AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onConnectReqAck(ctx, conn);
            }
        };
    }

    public static AppLogLegMsg ssConnectReqAck(final AppConnect conn) {
        return new AppLogLegMsg(Type.SS_CONNECT_REQ_ACK) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onSSConnectReqAck(ctx, conn);
            }
        };
    }

    /**
     * The cause is captured at creation, so one DiscCause object can be shared by several disc
     * messages.
     */
    public static AppLogLegMsg discInd(final DiscCause discCause) {
        return new AppLogLegMsg(Type.CC_DISC_IND) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onDiscInd(ctx, discCause);
            }
        };
    }

    public static AppLogLegMsg ssDiscInd(final DiscCause discCause) {
        return new AppLogLegMsg(Type.SS_DISC_IND) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onSSDiscInd(ctx, discCause);
            }
        };
    }

    /**
     * Unlike discInd, this message carries a DialResult rather than a DiscCause, and it is
     * delivered to onDisc3rdPartyReq.
     */
    public static AppLogLegMsg disc3rdPartyReq(final DialResult discCause) {
        return new AppLogLegMsg(Type.CC_DISC_3RD_PARTY) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onDisc3rdPartyReq(ctx, discCause);
            }
        };
    }

    /**
     * Returns the shared instance from the map, so every call yields the same object rather than a
     * new message.
     */
    public static AppLogLegMsg holdInd() {
        return staticMsgs.get(Type.CC_HOLD_IND);
    }

    public static AppLogLegMsg ssHoldInd() {
        return staticMsgs.get(Type.SS_HOLD_IND);
    }

    public static AppLogLegMsg unholdInd() {
        return staticMsgs.get(Type.CC_UNHOLD_IND);
    }

    public static AppLogLegMsg ssUnholdInd() {
        return staticMsgs.get(Type.SS_UNHOLD_IND);
    }

    /**
     * The CC and SS transfer indications carry the same three arguments and differ only in the
     * handler they call.
     */
    public static AppLogLegMsg transferInd(final AppAddr dstAddr,
                                           final LegRequest legRequest,
                                           final TransferSetting transferSetting) {
        return new AppLogLegMsg(Type.CC_TRANSFER_IND) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onTransferInd(ctx, dstAddr, legRequest, transferSetting);
            }
        };
    }

    public static AppLogLegMsg ssTransferInd(final AppAddr dstAddr,
                                             final LegRequest legRequest,
                                             final TransferSetting transferSetting) {
        return new AppLogLegMsg(Type.SS_TRANSFER_IND) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onSSTransferInd(ctx, dstAddr, legRequest, transferSetting);
            }
        };
    }

    /**
     * The outcome of a transfer is reported only in SS_ form: acceptance carries an AppConnect,
     * and rejection carries a DiscCause.
     */
    public static AppLogLegMsg ssTransferIndAck(final AppConnect conn) {
        return new AppLogLegMsg(Type.SS_TRANSFER_IND_ACK) {
            @Override
            AppLogLegState.Type  processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onSSTransferIndAck(ctx, conn);
            }
        };
    }

    public static AppLogLegMsg ssTransferIndRej(final DiscCause discCause) {
        return new AppLogLegMsg(Type.SS_TRANSFER_IND_REJ) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onSSTransferIndRej(ctx, discCause);
            }
        };
    }

    /**
     * The CC reconnect also passes the AppLeg to its handler, whereas ssReconnectInd passes only
     * the AppTCall.
     */
    public static AppLogLegMsg reconnectInd(final AppLeg appLeg, final AppTCall tCall) {
        return new AppLogLegMsg(Type.CC_RECONNECT_IND) {
            @Override
            AppLogLegState.Type  processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onReconnectInd(ctx, appLeg, tCall);
            }
        };
    }

    /**
     * Like the hold messages, both media-connect factories return the single instance built in the
     * static block.
     */
    public static AppLogLegMsg mediaConnectInd() {
        return staticMsgs.get(Type.CC_MEDIA_CONNECT_IND);
    }

    public static AppLogLegMsg ssMediaConnectInd() {
        return staticMsgs.get(Type.SS_MEDIA_CONNECT_IND);
    }

    public static AppLogLegMsg ssReconnectInd(final AppTCall tCall) {
        return new AppLogLegMsg(Type.SS_RECONNECT_IND) {
            @Override
            AppLogLegState.Type  processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onSSReconnectInd(ctx, tCall);
            }
        };
    }

    /**
     * The first merge indication carries the other logical leg and the merge settings, in CC and
     * SS forms.
     */
    public static AppLogLegMsg mergeInd1st(final AppLogLeg mergeLeg, final LegMergeSetting mergeSetting) {
        return new AppLogLegMsg(Type.CC_MERGE_IND_1ST) {
            @Override
            AppLogLegState.Type  processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onMergeInd1st(ctx, mergeLeg, mergeSetting);
            }
        };
    }

    public static AppLogLegMsg ssMergeInd1st(final AppLogLeg mergeLeg, final LegMergeSetting mergeSetting) {
        return new AppLogLegMsg(Type.SS_MERGE_IND_1ST) {
            @Override
            AppLogLegState.Type  processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onSSMergeInd1st(ctx, mergeLeg, mergeSetting);
            }
        };
    }

    /**
     * The second merge indication adds the AppCCSession and the AppTCall to what the first
     * carries, and passes all four to the handler.
     */
    public static AppLogLegMsg mergeInd2nd(final AppCCSession session, final AppLogLeg mergeLeg, final AppTCall tCall, final LegMergeSetting mergeSetting) {
        return new AppLogLegMsg(Type.CC_MERGE_IND_2ND) {
            @Override
            AppLogLegState.Type  processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onMergeInd2nd(ctx, session, mergeLeg, tCall, mergeSetting);
            }
        };
    }

    public static AppLogLegMsg ssMergeInd2nd(final AppCCSession session, final AppLogLeg mergeLeg, final AppTCall tCall, final LegMergeSetting mergeSetting) {
        return new AppLogLegMsg(Type.SS_MERGE_IND_2ND) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onSSMergeInd2nd(ctx, session, mergeLeg, tCall, mergeSetting);
            }
        };
    }

    /**
     * Only an SS_ form exists; it hands the transfer address, the transfer leg and its
     * DispositionData to onSSMergeTransferInd.
     */
    public static AppLogLegMsg ssMergeTransferInd(final AppAddr transferAddr,
                                                  final AppLogLeg transferLeg,
                                                  final DispositionData transferDisp) {
        return new AppLogLegMsg(Type.SS_MERGE_TRANSFER_IND) {
            @Override
            AppLogLegState.Type processMsg(AppLogLegImpl ctx, AppLogLegState state) throws IncorrectAppLogLegStateException {
                return state.onSSMergeTransferInd(ctx, transferAddr, transferLeg, transferDisp);
            }
        };
    }
}
