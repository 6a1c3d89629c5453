/*
 * Defines the messages that drive a call leg's state machine by double dispatch. Each message
 * implements processMsg by calling the matching event method on the given AppLegState, passing the
 * context and any arguments captured when the message was built. It returns the state type that
 * method yields. Messages without arguments are single shared instances, built once in the static
 * block and looked up in staticMsgs; messages with arguments are new anonymous instances from each
 * factory call. Callers build a message with a factory and hand it to a leg's onMessage, as the
 * third-party transfer handler does.
 */
package com.syratec.cc.app.legs;

import com.syratec.cc.CallProcessingException;
import com.syratec.cc.app.AppMsg;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.data.AppConnect;
import com.syratec.cc.app.data.AppReconnect;
import com.syratec.cc.app.data.AppSetup;
import com.syratec.cc.app.data.DiscCause;
import com.syratec.cc.app.data.LegRequest;
import com.syratec.cc.app.data.MergeSetting;
import com.syratec.cc.app.data.RouteSetting;
import com.syratec.cc.app.data.TransferSetting;
import com.syratec.cc.app.exceptions.IncorrectAppLegStateException;
import com.syratec.cc.app.interfaces.AppLeg;
import com.syratec.cc.app.interfaces.AppLogLeg;
import com.syratec.cc.interfaces.LegTransferListener;
import com.syratec.cc.interfaces.MakeCallReason;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AppLegMsg extends AppMsg<AppLegMsg.Type>{

    /**
     * Every constant has exactly one factory below; twelve of them carry no data and are served
     * from staticMsgs.
     */
    public enum Type {
        SETUP_IND, //setup indication from logical address (inbound)
        SETUP_3RD_PARTY_REQ, // setup request to the third party (outbound)
        SETUP_REQ, //setup request from IVR (outbound)
        PRE_CONNECT_IND, // pre connect indication
        CONNECT_IND, //Connect indication  during setup or merge procedure
        CONNECT_REQ, // connect request to PBX
        CONNECT_IND_ACK, //Connect indication acknowledged by IVR
        RECONNECT_REQ, // request to reconnect call leg
        DISC_IND, // disconnect indication from Network (external) leg
        DISC_REQ, // disconnect request from IVR - instruct to disconnect call
        HOLD_IND, // hold indication
        UNHOLD_IND, //unhold indication
        HOLD_REQ, // hold request from Call Center to call leg
        UNHOLD_REQ, //unhold request from Call Center to call leg
        PARK_IND, //park indication
        TRANSFER_IND, //transfer indication from source call (source call leg)
        TRANSFER_IND_ACK, //transfer indication ack (target call leg)
        TRANSFER_IND_REJ, //transfer indication rejected
        CONF_REQ, //conference request (from source call leg)
        CONF_COMPLETE_IND, //all call legs are connected
        CONF_DISC_IND, //disconnect conference
        CONF_LEAVE_IND, //notification that leg leaves conference
        CONF_DISC_ALL, //request to disconnect all parties in conference
        MERGE_LEG_IND, // indicate to active leg that it should be merged
        MERGE_LEG_REQ, // request from inactive leg to execute call acquisition
        CONSULT_IND,  // consult with transfer indication
        CONSULT_COMPLETE_IND, // consult complete indication
        CONSULT_REJ, // consult rejected
        MEDIA_CONNECT_REQ, // media connect request
        SUSPEND_IND; // when session suspended
    }

    /**
     * The context type C is set by the state, so one message object fits any state machine
     * context. The broad throws clause lets each message narrow its own list; setup3rdPartyReq and
     * setupInd add CallProcessingException.
     */
    abstract<C> AppLegState.Type processMsg(C context, AppLegState<C> state)
            throws IncorrectAppLegStateException, Exception;

    /**
     * Protected on an abstract class, so instances come only from the factories here or from
     * subclasses.
     */
    protected AppLegMsg(Type type){
        super(type);
    }

    /**
     * Written only by the static block below, which must stay after this declaration so the map
     * exists when the block runs. Afterwards the getters only read it, so each call returns the
     * same instance.
     */
    private static Map<Type, AppLegMsg> staticMsgs = new ConcurrentHashMap<>();

    static {
        // Each entry is keyed by the same Type its constructor receives, and processMsg forwards
        // only the context. These instances hold no fields beyond their type, so one object serves
        // every leg.
        staticMsgs.put(Type.PRE_CONNECT_IND, new AppLegMsg(Type.PRE_CONNECT_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException{
                return state.preConnectInd(context);
            }
        });
        staticMsgs.put(Type.CONNECT_IND, new AppLegMsg(Type.CONNECT_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException{
                return state.connectInd(context);
            }
        });
        staticMsgs.put(Type.DISC_IND, new AppLegMsg(Type.DISC_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException{
                return state.discInd(context);
            }
        });
        staticMsgs.put(Type.HOLD_IND, new AppLegMsg(Type.HOLD_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException{
                return state.holdInd(context);
            }
        });
        staticMsgs.put(Type.UNHOLD_IND, new AppLegMsg(Type.UNHOLD_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException{
                return state.unholdInd(context);
            }
        });
        staticMsgs.put(Type.PARK_IND, new AppLegMsg(Type.PARK_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException{
                return state.parkInd(context);
            }
        });
        staticMsgs.put(Type.CONF_COMPLETE_IND, new AppLegMsg(Type.CONF_COMPLETE_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException{
                return state.conferenceCompleteInd(context);
            }
        });
        staticMsgs.put(Type.MEDIA_CONNECT_REQ, new AppLegMsg(Type.MEDIA_CONNECT_REQ) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException{
                return state.mediaConnectReq(context);
            }
        });
        staticMsgs.put(Type.CONSULT_COMPLETE_IND, new AppLegMsg(Type.CONSULT_COMPLETE_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException{
                return state.consultCompleteInd(context);
            }
        });
        staticMsgs.put(Type.CONSULT_REJ, new AppLegMsg(Type.CONSULT_REJ) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException{
                return state.consultRej(context);
            }
        });
        staticMsgs.put(Type.SUSPEND_IND, new AppLegMsg(Type.SUSPEND_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException{
                return state.suspendInd(context);
            }
        });
        // CONF_DISC_ALL is the only shared request; the other shared entries are indications.
        staticMsgs.put(Type.CONF_DISC_ALL, new AppLegMsg(Type.CONF_DISC_ALL) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException{
                return state.conferenceDiscAll(context);
            }
        });
    }

    /**
     * dstAddr and reason are captured by the anonymous instance and passed unchanged to
     * setup3rdPartyReq when a state processes the message.
     */
    public static AppLegMsg setup3rdPartyReq(AppAddr dstAddr, MakeCallReason reason) {
        return new AppLegMsg(Type.SETUP_3RD_PARTY_REQ) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException, CallProcessingException {
                return state.setup3rdPartyReq(context, dstAddr, reason);
            }
        };
    }

    /**
     * An inbound setup carries only the destination address; compare setupReq, which also names
     * the log leg and setup data.
     */
    public static AppLegMsg setupInd(AppAddr dstAddr) {
        return new AppLegMsg(Type.SETUP_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException, CallProcessingException {
                return state.setupInd(context, dstAddr);
            }
        };
    }

    /**
     * Captures the requesting log leg, the source address and the setup data; the state receives
     * all three with the context.
     */
    public static AppLegMsg setupReq(AppLogLeg logLeg, AppAddr srcAddr, AppSetup setup) {
        return new AppLegMsg(Type.SETUP_REQ) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.setupReq(context, logLeg, srcAddr, setup);
            }
        };
    }

    /**
     * Returns the shared instance from staticMsgs; it is never null, because the static block
     * fills every key these getters use.
     */
    public static AppLegMsg preConnectInd() {
        return staticMsgs.get(Type.PRE_CONNECT_IND);
    }

    public static AppLegMsg connectInd() {
        return staticMsgs.get(Type.CONNECT_IND);
    }

    /**
     * A connect request names the log leg it comes from and the LegRequest; the state decides what
     * to do with both.
     */
    public static AppLegMsg connectReq(AppLogLeg logLeg, LegRequest legRequest) {
        return new AppLegMsg(Type.CONNECT_REQ) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.connectReq(context, logLeg, legRequest);
            }
        };
    }

    public static AppLegMsg connectIndAck(AppLogLeg logLeg, AppConnect conn) {
        return new AppLegMsg(Type.CONNECT_IND_ACK) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.connectIndAck(context, logLeg, conn);
            }
        };
    }

    /**
     * A network disconnect carries no cause, so it can be shared. discReq below carries a
     * DiscCause and is built fresh each time.
     */
    public static AppLegMsg discInd() {
        return staticMsgs.get(Type.DISC_IND);
    }

    /**
     * The third-party transfer handler builds this with its cloned log leg and DiscCause.normal()
     * to end that leg.
     */
    public static AppLegMsg discReq(AppLogLeg logLeg, DiscCause disc) {
        return new AppLegMsg(Type.DISC_REQ) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.discReq(context, logLeg, disc);
            }
        };
    }

    public static AppLegMsg holdInd() {
        return staticMsgs.get(Type.HOLD_IND);
    }

    public static AppLegMsg unholdInd() {
        return staticMsgs.get(Type.UNHOLD_IND);
    }

    public static AppLegMsg holdReq(AppLogLeg logLeg) {
        return new AppLegMsg(Type.HOLD_REQ) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.holdReq(context, logLeg);
            }
        };
    }

    public static AppLegMsg unholdReq(AppLogLeg logLeg) {
        return new AppLegMsg(Type.UNHOLD_REQ) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.unholdReq(context, logLeg);
            }
        };
    }

    public static AppLegMsg parkInd() {
        return  staticMsgs.get(Type.PARK_IND);
    }

    /**
     * The LegTransferListener is only passed on to the state's transferInd; this message never
     * calls it.
     */
    public static AppLegMsg transferInd(
            AppAddr dstAddr, LegRequest legRequest, TransferSetting transferSetting, LegTransferListener listener) {
        return new AppLegMsg(Type.TRANSFER_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.transferInd(context, dstAddr, legRequest, transferSetting, listener);
            }
        };
    }

    /**
     * Acknowledgement from the target leg carries the AppConnect it accepted with.
     */
    public static AppLegMsg transferIndAck(AppLogLeg logLeg, AppConnect conn) {
        return new AppLegMsg(Type.TRANSFER_IND_ACK) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.transferIndAck(context, logLeg, conn);
            }
        };
    }

    /**
     * A rejection carries the DiscCause that the state's transferIndRej receives.
     */
    public static AppLegMsg transferIndRej(AppLogLeg logLeg, DiscCause cause) {
        return new AppLegMsg(Type.TRANSFER_IND_REJ) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.transferIndRej(context, logLeg, cause);
            }
        };
    }

    public static AppLegMsg conferenceDiscAll() {
        return  staticMsgs.get(Type.CONF_DISC_ALL);
    }

    public static AppLegMsg conferenceCompleteInd() {
        return  staticMsgs.get(Type.CONF_COMPLETE_IND);
    }

    /**
     * Unlike mergeLegReq, this takes an AppLeg and no log leg or paired connection.
     */
    public static AppLegMsg mergeLegInd(AppLeg leg, MergeSetting mergeSetting) {
        return new AppLegMsg(Type.MERGE_LEG_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.mergeLegInd(context, leg, mergeSetting);
            }
        };
    }


    /**
     * AppCmpLegTransferHandler.start uses this with the cloned third-party log leg, its network
     * address, a LegRequest holding the scaled ringing timeout, and the caller-ID route setting.
     */
    public static AppLegMsg conferenceReq(AppLogLeg confLeg, AppAddr dstAddr, LegRequest legRequest,
                                          RouteSetting routeInfo) {
        return new AppLegMsg(Type.CONF_REQ) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.conferenceReq(context, confLeg, dstAddr, legRequest, routeInfo);
            }
        };
    }

    /**
     * disposition is a boxed Long passed through as is, while dispTimeout is primitive and always
     * has a value.
     */
    public static AppLegMsg conferenceLeaveInd(Long disposition, long dispTimeout, String dispCallID) {
        return new AppLegMsg(Type.CONF_LEAVE_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.conferenceLeaveInd(context, disposition, dispTimeout, dispCallID);
            }
        };
    }

    public static AppLegMsg mediaConnectReq() {
        return staticMsgs.get(Type.MEDIA_CONNECT_REQ);
    }

    /**
     * Carries the leaving leg's ID and whether it should be parked; both go straight to
     * conferenceDiscInd.
     */
    public static AppLegMsg conferenceDiscInd(String legID, boolean park) {
        return new AppLegMsg(Type.CONF_DISC_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.conferenceDiscInd(context, legID, park);
            }
        };
    }

    /**
     * Sent by the inactive leg; carries its log leg, the merge settings and the paired connection.
     */
    public static AppLegMsg mergeLegReq(AppLogLeg logLeg, MergeSetting mergeSetting, AppConnect pairedConn) {
        return new AppLegMsg(Type.MERGE_LEG_REQ) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.mergeLegReq(context, logLeg, mergeSetting, pairedConn);
            }
        };
    }

    /**
     * Captures the log leg and AppReconnect data for the state's reconnectReq.
     */
    public static AppLegMsg reconnectReq(AppLogLeg logLeg, AppReconnect conn) {
            return new AppLegMsg(Type.RECONNECT_REQ) {
                @Override
                <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                        throws IncorrectAppLegStateException {
                    return state.reconnectReq(context, logLeg, conn);
                }
            };
    }

    /**
     * Carries the consult log leg together with the transfer target, request and settings, in the
     * order the state method expects.
     */
    public static AppLegMsg consultInd(AppLogLeg consultLeg,
                                       AppAddr dstAddr, LegRequest legRequest, TransferSetting transferSetting) {
        return new AppLegMsg(Type.CONSULT_IND) {
            @Override
            <C> AppLegState.Type processMsg(C context, AppLegState<C> state)
                    throws IncorrectAppLegStateException {
                return state.consultInd(context, consultLeg, dstAddr, legRequest, transferSetting);
            }
        };
    }

    /**
     * Consult completion and rejection below carry no data and are served from staticMsgs.
     */
    public static AppLegMsg consultCompleteInd() {
        return staticMsgs.get(Type.CONSULT_COMPLETE_IND);
    }

    public static AppLegMsg consultRej() {
        return staticMsgs.get(Type.CONSULT_REJ);
    }

    /**
     * The suspend indication is shared like the other argument-free events.
     */
    public static AppLegMsg suspendInd() {
        return staticMsgs.get(Type.SUSPEND_IND);
    }
}
