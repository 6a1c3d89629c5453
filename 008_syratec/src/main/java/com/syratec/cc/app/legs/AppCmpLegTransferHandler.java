/*
 * Runs a transfer of a campaign call leg to a third party as a conference. The constructor
 * resolves a caller number and a network address, then clones the session into a log leg for the
 * third party. start sends the conference request, and onStarted begins termination-digit
 * collection and the max-duration timer. The transfer ends on a termination digit, a disconnect on
 * either side, disconnect, or the timer. The shared disconnected flag makes the checking paths
 * return early once another has torn the third-party leg down. Results go to the caller's listener
 * through TimeoutListener, which also cancels the pending timer.
 */
package com.syratec.cc.app.legs;

import com.syratec.cc.app.SessionType;
import com.syratec.cc.app.addr.AppNetworkAddr;
import com.syratec.cc.app.data.DiscCause;
import com.syratec.cc.app.data.NetworkLegRequest;
import com.syratec.cc.app.data.RouteSetting;
import com.syratec.cc.app.interfaces.AppLogLeg;
import com.syratec.cc.app.ui.IvrMediaLeg;
import com.syratec.cc.interfaces.ThirdPartyTransferParams;
import com.syratec.cc.interfaces.ThirdPartyTransferResult;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.SessionCrmIdFactory;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.interfaces.DigitOperationListener;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.Lock;
import java.util.function.Consumer;

/**
 * Helper class for Call transfer to 3rd party
 */
public class AppCmpLegTransferHandler implements DigitOperationListener {

    final ThirdPartyTransferParams params;
    final AppCampaignLeg leg;
    final AppLogLeg partLeg;
    /**
     * Set by whichever teardown path runs first. onDigitResult, onCallDisconnected and the timeout
     * path check it before acting, and getIvrRole reads it.
     */
    boolean disconnected = false;
    private final TimeoutListener timeoutListener;
    /**
     * Result data used by the paths that have no UUI data to report; ThirdPartyTransferResultImpl
     * also substitutes it for a null value.
     */
    private static String emptyKV = "{}";
    private final AppNetworkAddr netAddr;

    AppCmpLegTransferHandler(
            Consumer<ThirdPartyTransferResult> listener,
            ThirdPartyTransferParams params,
            AppCampaignLeg leg){
        final CDRSession cdrSession = leg.getCDRSession();
        final Long campaignId = leg.getAddr().getCampaignID();
        this.params = params;
        this.leg = leg;
        // The final boolean is true for inbound campaign calls, or whenever the params ask for
        // caller ID; RouteSetting in start gets the same caller-ID flag.
        final String ani = leg.getCCS().getCallManager().getAniToCreateNetworkAddr(
                params.getNumber(),
                SessionCrmIdFactory.fromCDR( cdrSession),
                campaignId,
                false,
                leg.getNumber(),
                cdrSession.getType() == CallType.INBOUND || params.isUseCallerID());

        AppNetworkAddr addr;
        try {
            addr = leg.getCCS().getCallManager().createNetwokrAddrForOutgoingLeg(cdrSession,
                    CallType.THIRDPARTY_TRANSFER, ani, params.getNumber(),
                    leg.getAppTCall().getPreferedPairedChannel(false));
        } catch(Exception e){
            leg.getLog().error("createNetworkAddrForOutgoingLeg", e);
            addr = null;
        }
        this.netAddr = addr;
        partLeg = leg.getCCSession().cloneSession(
                leg.getAddr(), netAddr, campaignId, CallType.THIRDPARTY_TRANSFER, SessionType.CONFERENCE)
                .createLogLeg(leg);
        // The max duration is scaled by 1000 before it reaches scheduleTask; for example, a
        // maxDuration of 120 gives 120000.
        timeoutListener = new TimeoutListener(listener, params.getMaxDuration()*1000);
    }

    public void start(){
        leg.getLog().debug("transferTo3rdParty");
        // The ringing timeout is scaled the same way, so 20 becomes 20000; the data to transmit
        // travels with the request.
        NetworkLegRequest legRequest = new NetworkLegRequest(params.getRingingTimeout()*1000,
                null,
                params.getDataToTransmit());
        RouteSetting routeInfo = new RouteSetting();
        routeInfo.setUseCallerID(params.isUseCallerID());
        AppLegMsg msg = AppLegMsg.conferenceReq(partLeg, netAddr, legRequest, routeInfo);
        // If the campaign leg rejects the conference request, the reserved address is released and
        // the listener hears at once. The code is CALLER_DISCONNECTED when the campaign leg is
        // already gone, otherwise DIAL_ERROR.
        try{
            leg.onMessage(msg);
        }catch(Exception e){
            leg.getLog().debug("Exception on conference request" + e.getMessage());
            if( netAddr != null){
                netAddr.release( leg.getCCS().getCallManager());
            }
            ThirdPartyTransferResult.ResultCode code;
            if( leg.isDisconnected()){
                code = ThirdPartyTransferResult.ResultCode.CALLER_DISCONNECTED;
            }else{
                code = ThirdPartyTransferResult.ResultCode.DIAL_ERROR;
            }
            timeoutListener.accept( new ThirdPartyTransferResultImpl(code, emptyKV));
        }
    }

    @Override
    public void onNetworkError() {
        // nothing to do
    }

    @Override
    public void onTransmissionEnded() {
        // nothing to do
    }

    @Override
    public void onDigitResult(SecureValue digits, ResultCause cause) {
        //1 - termination digit
        if( 1 != cause.getCause()) return;
        final java.util.concurrent.locks.Lock lck = leg.lockAndGet();
        try {
            leg.getLog().debug("onDigitResult: disconnected=" + disconnected);
            if( disconnected) return; //protect from double disconnect
            disconnected = true;
            partLeg.onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            timeoutListener.accept( new ThirdPartyTransferResultImpl(
                    ThirdPartyTransferResult.ResultCode.TERMINATION_DIGIT, emptyKV));
            leg.onMessage(AppLegMsg.discReq(partLeg, DiscCause.normal()));
        }finally{
            lck.unlock();
        }
    }

    public void onStarted() {
        // Digit collection on the campaign leg reports back to onDigitResult. The timer starts
        // here, so the max duration counts from this call and not from start.
        leg.getDigits(this, -1, -1, -1, params.getTermDigits(), true, false);
        timeoutListener.start();
    }

    public void disconnect() {
        // Teardown from the campaign side: UI media is released and the third-party log leg is
        // told to disconnect, reporting CALLER_DISCONNECTED with "{}" as data.
        leg.releaseAppUIMedia();
        disconnected = true;
        partLeg.onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
        timeoutListener.accept( new ThirdPartyTransferResultImpl(
                ThirdPartyTransferResult.ResultCode.CALLER_DISCONNECTED, emptyKV));
    }

    /**
     * A drop of the campaign leg's active log leg is treated as the caller side, so the
     * third-party leg is disconnected too. Otherwise the dial result picks the code: BUSY gives
     * DIAL_ERROR, NO_ANSWER gives RINGING_TIMEOUT, anything else THIRD_PARTY_DISCONNECTED. The
     * return is false only for CALLER_DISCONNECTED, and true if the transfer had already ended.
     */
    public boolean onCallDisconnected(AppLogLeg logLeg, DiscCause disc){
        if( disconnected) return true; //nothing to do, call is already disconnected
        disconnected = true;
        leg.stopAppUIMedia();
        ThirdPartyTransferResult.ResultCode code;
        if( leg.getActiveLogLeg() == logLeg){
            leg.releaseAppUIMedia();
            partLeg.onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            code = ThirdPartyTransferResult.ResultCode.CALLER_DISCONNECTED;
        }else {
            switch (disc.getDialResult()) {
                case BUSY:
                    code = ThirdPartyTransferResult.ResultCode.DIAL_ERROR;
                    break;
                case NO_ANSWER:
                    code = ThirdPartyTransferResult.ResultCode.RINGING_TIMEOUT;
                    break;
                default:
                    code  = ThirdPartyTransferResult.ResultCode.THIRD_PARTY_DISCONNECTED;
                }
        }
        String data = partLeg.getAppSession().getUUIData();
        timeoutListener.accept( new ThirdPartyTransferResultImpl(code, data));
        return code != ThirdPartyTransferResult.ResultCode.CALLER_DISCONNECTED;
    }

    /**
     * Called when reference timer expires to force disconnect 3dParty
     *
     */
    private void disconnect3dPartyByTimeout() {
        // Runs from the scheduled task, so it takes the leg lock like onDigitResult before it
        // checks the flag. It then disconnects the third-party leg and reports MAX_CALL_DURATION
        // with the session's UUI data. Last, it asks the campaign leg to disconnect that log leg.
        final java.util.concurrent.locks.Lock lock = leg.lockAndGet();
        try {
            if( disconnected) return; //already disconnected
            //stop all UI media
            leg.stopAppUIMedia();
            disconnected = true;
            partLeg.onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            String data = partLeg.getAppSession().getUUIData();
            this.timeoutListener.accept( new ThirdPartyTransferResultImpl(
                    ThirdPartyTransferResult.ResultCode.MAX_CALL_DURATION, data));
            //init disconnect both call legs
            leg.onMessage(AppLegMsg.discReq(partLeg, DiscCause.normal()));
        } finally{
            lock.unlock();
        }
    }
    /**
     * Immutable result value; a null data string becomes "{}", so getResultData never returns
     * null.
     */
    private static class ThirdPartyTransferResultImpl implements ThirdPartyTransferResult {

        private final ResultCode resultCode;
        private final String resultData;

        private ThirdPartyTransferResultImpl(ResultCode resultCode, String resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData == null ? emptyKV : resultData;
        }

        @Override
        public ResultCode getResultCode() {
            return resultCode;
        }

        @Override
        public String getResultData() {
            return resultData;
        }
    }

    /**
     * Wraps the caller's listener so that reporting any result also cancels the max-duration task.
     * cancel(false) does not interrupt a timeout run that has already begun.
     */
    private class TimeoutListener{
        private final Consumer<ThirdPartyTransferResult> listener;
        private final int timeout;
        private ScheduledFuture<?> timeoutHandler = null;

        private TimeoutListener(Consumer<ThirdPartyTransferResult> listener,  int timeout){
            this.listener = listener;
            this.timeout = timeout;
        }

        public void start(){
            CallCenterService ccs = leg.getCCS();
            timeoutHandler = ccs.scheduleTask(
                    () -> AppCmpLegTransferHandler.this.disconnect3dPartyByTimeout(), timeout);
        }
        public void accept(ThirdPartyTransferResult transferResult){
            // The handle stays null until start has run, so results reported before onStarted only
            // reach the listener.
            if( timeoutHandler !=null){
                timeoutHandler.cancel(false);
            }
            listener.accept( transferResult);
        }
    }

    /**
     * Returns IVR once the transfer has ended and IVR_NO_MEDIA while it is still running.
     */
    public IvrMediaLeg.IvrRole getIvrRole() {
        return this.disconnected ? IvrMediaLeg.IvrRole.IVR : IvrMediaLeg.IvrRole.IVR_NO_MEDIA;
    }
}
