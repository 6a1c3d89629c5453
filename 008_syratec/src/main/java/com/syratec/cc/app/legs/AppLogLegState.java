/*
 * Defines the shared base for the logical-leg state machine. Each event a logical leg can receive
 * is a method here that takes the AppLogLegImpl context plus the event's data and returns the Type
 * of the next state. Every handler in this class throws IncorrectAppLogLegStateException with a
 * label, so an event is rejected unless the state object for the current Type overrides its
 * method. The constructor ties one state object to one Type through AppState.
 */
package com.syratec.cc.app.legs;

import com.syratec.cc.app.AppState;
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

abstract class AppLogLegState extends AppState<AppLogLegState.Type> {

    /**
     * Names every logical-leg state; handlers return one of these values as the next state. Blank
     * lines group initialization, processing, connect and disconnect, the transfer variants and
     * hold.
     */
    public enum Type {
        INIT,
        ORG_INITIALIZED,
        TRM_INITIALIZED,

        TRM_PROCESSING,
        ORG_PROCESSING,

        MERGE_PROCESSING,
        CONNECT,
        DISCONNECTED,

        TRANSFERER,
        TRANSFERING,

        SURVEY_TRANSFERER,
        IVR_TRANSFERER,
        HOLD_TRANSFERER,
        HOLDING_TRANSFERING,

        TRM_EARLY_TRANSFERER,
        ORG_EARLY_TRANSFERING,

        HOLD,
        HOLDING
    }

    /**
     * Hands this state's Type to AppState, so one state instance corresponds to one enum value.
     */
    protected AppLogLegState(Type type) {
        super(type);
    }

    /**
     * Setup indication carrying the destination address, setup data and forwarding settings; a
     * state that accepts a new setup overrides this and returns its successor.
     */
    Type onSetupInd(AppLogLegImpl ctx, AppAddr dstAddr, AppSetup setup, ForwardSettings forwardSettings) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onSetupInd");
    }

    /**
     * SS counterpart of onSetupInd; it carries the source address rather than the destination and
     * has no forwarding settings.
     */
    Type onSSSetupInd(AppLogLegImpl ctx, AppAddr srcAddr, AppSetup setup) throws IncorrectAppLogLegStateException{
        throw new IncorrectAppLogLegStateException("onSSSetupInd");
    }

    /**
     * Connect indication carries a LegRequest, while the acknowledgement handlers below carry the
     * resulting AppConnect.
     */
    Type onConnectInd(AppLogLegImpl ctx, LegRequest legRequest) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onConnectInd");
    }

    Type onSSConnectInd(AppLogLegImpl ctx, LegRequest legRequest) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onSSConnectInd");
    }

    Type onConnectReqAck(AppLogLegImpl ctx, AppConnect conn) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onConnectReqAck");
    }

    Type onSSConnectReqAck(AppLogLegImpl ctx, AppConnect conn) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onSSConnectReqAck");
    }

    /**
     * Disconnect indications carry a DiscCause, whereas the third-party variant below carries a
     * DialResult instead.
     */
    Type onDiscInd(AppLogLegImpl ctx, DiscCause discCause) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onDiscInd");
    }

    Type onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onSSDiscInd");
    }

    Type onDisc3rdPartyReq(AppLogLegImpl ctx, DialResult cause) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onDisc3rdPartyInd");
    }

    /**
     * Hold and unhold events carry nothing but the context, so any needed data must already be on
     * the leg.
     */
    Type onHoldInd(AppLogLegImpl ctx) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onHoldInd");
    }

    Type onSSHoldInd(AppLogLegImpl ctx) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onSSHoldInd");
    }

    Type onUnholdInd(AppLogLegImpl ctx) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onUnholdInd");
    }

    Type onSSUnholdInd(AppLogLegImpl ctx) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onSSUnholdInd");
    }

    /**
     * Transfer indication carries the target address, the request and transfer settings; its
     * rejection handler takes only the context.
     */
    Type onTransferInd(AppLogLegImpl ctx, AppAddr dstAddr, LegRequest legRequest, TransferSetting transferSetting) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onTransferInd");
    }

    Type onTransferIndRej(AppLogLegImpl ctx) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onTransferIndRej");
    }

    /**
     * For the SS side, the transfer has separate acknowledgement and rejection events: the ack
     * carries an AppConnect and the rejection a DiscCause.
     */
    Type onSSTransferInd(AppLogLegImpl ctx, AppAddr dstAddr, LegRequest legRequest, TransferSetting transferSetting) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onSSTransferInd");
    }

    Type onSSTransferIndAck(AppLogLegImpl ctx,AppConnect conn) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onSSTransferIndAck");
    }

    Type onSSTransferIndRej(AppLogLegImpl ctx, DiscCause discCause) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onSSTransferIndRej");
    }

    /**
     * Reconnect hands over the other AppLeg and the AppTCall; the SS variant receives only the
     * AppTCall.
     */
    Type onReconnectInd(AppLogLegImpl ctx, AppLeg appLeg, AppTCall tCall) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onReconnect");
    }

    Type onSSReconnectInd(AppLogLegImpl ctx, AppTCall tCall) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onSSReconnectInd");
    }

    /**
     * Media-connect events carry only the context.
     */
    Type onMediaConnectInd(AppLogLegImpl ctx) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onMediaConnectInd");
    }

    Type onSSMediaConnectInd(AppLogLegImpl ctx) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onSSMediaConnectInd");
    }

    /**
     * Merging arrives in two phases: the first names the leg to merge and its settings, the second
     * adds the session and the AppTCall.
     */
    Type onMergeInd1st(AppLogLegImpl ctx, AppLogLeg mergeLeg, LegMergeSetting mergeSetting) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onMergeInd1st");
    }

    Type onSSMergeInd1st(AppLogLegImpl ctx, AppLogLeg mergeLeg, LegMergeSetting mergeSetting) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onSSMergeInd1st");
    }

    Type onMergeInd2nd(AppLogLegImpl ctx, AppCCSession session, AppLogLeg mergeLeg, AppTCall tCall, LegMergeSetting mergeSetting) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onMergeInd2nd");
    }

    Type onSSMergeInd2nd(AppLogLegImpl ctx, AppCCSession session, AppLogLeg mergeLeg, AppTCall tCall, LegMergeSetting mergeSetting) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onSSMergeInd2nd");
    }

    /**
     * SS-only event combining a merge with a transfer, carrying the transfer address, the transfer
     * leg and its DispositionData.
     */
    Type onSSMergeTransferInd(AppLogLegImpl ctx, AppAddr transferAddr, AppLogLeg transferLeg, DispositionData transferDisp) throws IncorrectAppLogLegStateException {
        throw new IncorrectAppLogLegStateException("onForceDiscInd");
    }
}
