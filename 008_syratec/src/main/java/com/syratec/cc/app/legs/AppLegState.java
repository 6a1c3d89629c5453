/*
 * Defines the base of a per-leg state machine, where each concrete state is a subclass that stands
 * for one value of Type and receives events as method calls. Every event method defaults to
 * throwing IncorrectAppLegStateException carrying the event's name, so a state accepts only the
 * events it overrides. An accepted event returns the Type of the state the leg should move to
 * next. The context object C is passed into every call, so state instances carry no per-leg data
 * of their own here. The event methods are package-private, so only classes in this package can
 * override or invoke them.
 */
package com.syratec.cc.app.legs;

import com.syratec.cc.CallProcessingException;
import com.syratec.cc.app.AppState;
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

/**
 * C is the per-leg context handed unchanged to every event method; the superclass is parameterised
 * with Type, so a state's identity and its transition results use the same enum.
 */
public abstract class AppLegState<C> extends AppState<AppLegState.Type> {
    /**
     * Each value names one state; the event methods return one of these as the next state, and
     * each concrete state passes its own value to the constructor.
     */
    public enum Type {
        INIT,
        ORG_INITIALIZED,
        ORG_PROCESSING,
        ORG_PROCESSING_MEDIA,
        TRM_INITIALIZED,
        TRM_PROCESSING,
        PRE_CONNECTED,
        CONNECTED,
        TRANSFER,
        TRANSFER_REJ,
        TRANSFER_SUPERVISED,
        CONSULT,
        CONSULT_WAIT_ACK,
        CONSULT_CONNECTED,
        CONSULT_HOLD,
        CONFERENCE,
        CONFERENCE_HOLD,
        CONFERENCE_DISCONNECTED,
        CONFERENCE_WAIT_CONSULT,
        CONFERENCE_CONSULT,
        CONFERNECE_SECURE,
        CONFERENCE_ABANDON,
        HOLD,
        HOLDING,
        PARK,
        DISCONNECTED,
        REJECT;
    }

    /**
     * Protected so only subclasses can create states, each fixing its Type once at construction.
     */
    protected AppLegState(Type type) {
        super(type);
    }

    /**
     * Only this method and setup3rdPartyReq declare CallProcessingException, so only their
     * overrides may throw it; every other event can fail only with IncorrectAppLegStateException.
     */
    Type setupInd(C ctx, AppAddr dstAddr) throws IncorrectAppLegStateException, CallProcessingException { throw new IncorrectAppLegStateException("setupInd"); }
    Type setupReq(C ctx, AppLogLeg logLeg, AppAddr srcAddr, AppSetup setup) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("setupReq"); }
    Type setup3rdPartyReq(C ctx, AppAddr dstAddr, MakeCallReason reason) throws IncorrectAppLegStateException, CallProcessingException { throw new IncorrectAppLegStateException("setup3rdPartyReq"); }
    /**
     * Methods that take an AppLogLeg receive the logical leg issuing the request, while the
     * indication methods such as preConnectInd or holdInd receive only the context.
     */
    Type connectReq(C ctx, AppLogLeg logLeg, LegRequest legRequest) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("connectReq"); }
    Type preConnectInd(C ctx) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("preConnectInd"); }
    Type connectInd(C ctx) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("connectInd"); }
    Type connectIndAck(C ctx, AppLogLeg logLeg, AppConnect conn) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("connectIndAck"); }
    Type reconnectReq(C ctx, AppLogLeg logLeg, AppReconnect conn) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("reconnectReq"); }
    Type holdInd(C ctx) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("holdInd"); }
    Type unholdInd(C ctx) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("unholdInd"); }
    Type holdReq(C ctx, AppLogLeg logLeg) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("holdReq"); }
    Type unholdReq(C ctx, AppLogLeg logLeg) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("unholdReq"); }
    Type parkInd(C ctx) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("parkInd"); }
    Type discReq(C ctx, AppLogLeg logLeg, DiscCause disc) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("discReq"); }
    Type discInd(C ctx) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("discInd"); }
    Type transferIndAck(C ctx, AppLogLeg logLeg, AppConnect conn) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("transferIndAck"); }
    /**
     * The message passed to the exception here differs from the method name, so logs for this
     * rejection show that text rather than "transferIndRej".
     */
    Type transferIndRej(C ctx, AppLogLeg logLeg, DiscCause cause) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("transferRej"); }
    Type consultInd(C ctx, AppLogLeg consultLeg, AppAddr dstAddr, LegRequest legRequest, TransferSetting transferSetting) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("consultInd"); }
    Type transferInd(C ctx, AppAddr dstAddr, LegRequest legRequest, TransferSetting transferSetting, LegTransferListener listener) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("transferInd"); }
    Type consultRej(C ctx) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("consultRej"); }
    Type consultCompleteInd(C ctx) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("consultCompleteInd"); }
    Type conferenceReq(C ctx, AppLogLeg confLogLeg, AppAddr dstAddr, LegRequest legRequest, RouteSetting routeInfo) throws IncorrectAppLegStateException  { throw new IncorrectAppLegStateException("conferenceReq"); }
    /**
     * disp is a boxed Long, so an override can receive null, while dispTimeout is a primitive and
     * always has a value.
     */
    Type conferenceLeaveInd(C ctx, Long disp, long dispTimeout, String dispCallID) throws IncorrectAppLegStateException  { throw new IncorrectAppLegStateException("conferenceLeaveInd"); }
    Type mergeLegReq(C ctx, AppLogLeg logLeg, MergeSetting mergeSetting, AppConnect pairedConn) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("mergeLegReq"); }
    Type mergeLegInd(C ctx, AppLeg appLeg, MergeSetting mergeSetting) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("mergeLegInd"); }
    /**
     * The String legID selects a leg by identifier rather than by object reference, and park is
     * passed through as a plain flag for the overriding state to act on.
     */
    Type conferenceDiscInd(C ctx, String legID, boolean park) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("conferenceDiscInd"); }
    Type conferenceDiscAll(C ctx) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("conferenceDiscAll"); }
    Type conferenceCompleteInd(C ctx) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("conferenceCompleteInd"); }
    Type mediaConnectReq(C ctx) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("mediaConnectReq"); }
    /**
     * Like every method above, this throws unless the current state overrides it, so a newly added
     * state rejects suspension until it implements it.
     */
    Type suspendInd(C ctx) throws IncorrectAppLegStateException { throw new IncorrectAppLegStateException("suspendInd"); }
}
