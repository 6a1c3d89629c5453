/*
 * Static helpers shared by call-center app code. It defines lock priorities as fixed offsets from
 * one base value. It picks the object that requests a hold, and builds leg requests for transfers
 * and plain dials according to the kind of destination address. It also maps dial results to
 * numeric disposition codes and forwards connect and disconnect events to CDR participants,
 * skipping null ones.
 */
package com.syratec.cc.app.utils;

import com.syratec.cc.app.addr.AppACDAddr;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.addr.AppAddrUtils;
import com.syratec.cc.app.data.ACDLegRequest;
import com.syratec.cc.app.data.CampaignLegRequest;
import com.syratec.cc.app.data.LegRequest;
import com.syratec.cc.app.data.NetworkLegRequest;
import com.syratec.cc.app.data.VMLegRequest;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.telecom.DialParams;

public final class AppUtils {
    /**
     * Base value of priority for creation of locks
     */
    public static final int BASE_LOCK_PRIORITY = 2000;
    /**
     * Each lock priority is the base plus a fixed offset: for example SESSION_LOCK is 2050,
     * MEDIA_LOCK is 2052 and TCALL_IVR_HANDLER_LOCK is 2102.
     */
    public static final int USER_MESSAGES_LOCK = BASE_LOCK_PRIORITY + 40;
    public static final int SESSION_LOCK = BASE_LOCK_PRIORITY + 50;
    public static final int MEDIA_LOCK = BASE_LOCK_PRIORITY + 52;
    public static final int RECOGNIZE_LOCK = BASE_LOCK_PRIORITY + 55;

    public static final int TTS_LOCK = BASE_LOCK_PRIORITY + 60;
    public static final int PLAYER_LOCK = BASE_LOCK_PRIORITY + 61;
    public static final int PLAYER_STOP_LOCK = BASE_LOCK_PRIORITY + 62;

    public static final int TCALL_RECORD_LOCK = BASE_LOCK_PRIORITY + 100;
    public static final int TCALL_RECORD_MANAGER_LOCK = BASE_LOCK_PRIORITY + 101;
    public static final int TCALL_IVR_HANDLER_LOCK = BASE_LOCK_PRIORITY + 102;

    /**
     * Returns the running campaign for a campaign id that is neither null nor 0, and falls back to
     * the service itself when there is no such id or no running campaign is found; the result is
     * never null.
     */
    public static Object getHoldRequestor(CallCenterService ccs, Long campaignID) {
        Object holdReq = null;
        // The null test comes first because the Long is unboxed for the comparison with 0; for
        // example, an id of 0 goes straight to the fallback.
        if (campaignID != null && campaignID != 0) {
            holdReq = ccs.getCampaignController().getRunningCampaign(campaignID);
        }
        if (holdReq == null) {
            holdReq = ccs;
        }
        return holdReq;
    }

    public static LegRequest createLegReqForTransfer(AppAddr srcAddr, AppAddr dstAddr, int timeout,
                                                     boolean dontWaitIfBusy, Long disposition, DialParams.TransferInfo transferInfo) {
        LegRequest legRequest = null;
        // For internal transfers, both original addresses are cast to AppACDAddr so their agent
        // ids can be compared.
        if (AppAddrUtils.isInternal(srcAddr, dstAddr)) {
            AppACDAddr acdSrcAddr = (AppACDAddr) AppAddr.getOrig(srcAddr);
            Long agentID = acdSrcAddr.getAgentID();
            AppACDAddr acdDstAddr = (AppACDAddr) AppAddr.getOrig(dstAddr);

            ACDLegRequest.Base baseRequest = null;
            // A transfer to the same agent gets Base(true, true, 100, ...); any other internal
            // pair gets Base(false, false, 90, ...). Both keep the caller's timeout and busy flag.
            if (agentID.equals(acdDstAddr.getAgentID())) {
                baseRequest = new ACDLegRequest.Base(true, true, 100, timeout, dontWaitIfBusy);
            } else {
                baseRequest = new ACDLegRequest.Base(false, false, 90, timeout,
                        dontWaitIfBusy);
            }
            legRequest = new ACDLegRequest(baseRequest);
        } else {
            // For non-internal pairs the choice depends on the destination alone: an external
            // address gets a network request with the timeout and transfer info, voicemail gets a
            // VM request carrying the disposition, and anything else becomes a campaign TRANSFER
            // task.
            if (AppAddrUtils.isExternalAddr(dstAddr)) {
                legRequest = new NetworkLegRequest(timeout, transferInfo);
            } else if (dstAddr.getType() == AppType.VOICEMAIL) {
                legRequest = new VMLegRequest(disposition);
            } else {
                legRequest = new CampaignLegRequest(CampaignLegRequest.TaskType.TRANSFER);
            }
        }
        return legRequest;
    }

    /**
     * Follows the same branches as createLegReqForTransfer, but it has no same-agent case, and the
     * internal timeout comes from configuration scaled by 1000 (a setting of 30 gives 30000).
     * External dials use a fixed 100000 with no transfer info, and voicemail gets no disposition.
     */
    public static LegRequest createLegRequest(AppAddr dstAddr, CCConfigurationManager confMgr) {
        if (AppAddrUtils.isInternalAddr(dstAddr)) {
            return new ACDLegRequest(new ACDLegRequest.Base(false, false, 90,
                    (confMgr.internalCallTo() * 1000), false));
        } else {
            if (AppAddrUtils.isExternalAddr(dstAddr)) {
                return new NetworkLegRequest(100000, null);
            } else {
                if (dstAddr.getType() == AppType.VOICEMAIL) {
                    return new VMLegRequest();
                } else {
                    return new CampaignLegRequest(CampaignLegRequest.TaskType.TRANSFER);
                }
            }
        }
    }

    /**
     * Every connect variant maps to 0. BUSY maps to -3, NO_ANSWER to -4, DIAL_ERROR and
     * NO_DIALTONE to -2, and any other result to -1.
     */
    public static long getDispositionByDiscCause(DialResult cause) {
        switch (cause) {
            case BUSY:
                return -3;
            case CONNECT:
            case CONNECT_VOICE:
            case CONNECT_ANSWR_MACHN:
            case CONNECT_DIGITAL_PHONE:
            case CONNECT_FAX:
                return 0;
            case NO_ANSWER:
                return -4;
            case DIAL_ERROR:
            case NO_DIALTONE:
                return -2;
            default:
                return -1;
        }
    }

    public static void cdrParticipantsConnected(CDRParticipant firstParticipant, CDRParticipant secondParticipant,
                                                SegmentEvent se) {
        // Only the first participant is told about the second, with 0 as the first argument; if
        // either one is null, nothing is reported.
        if (firstParticipant != null && secondParticipant != null) {
            firstParticipant.connectedParticipant(0, secondParticipant, se);
        }
    }

    public static boolean isChannelParticipant(CDRParticipant cdrParticipant) {
        return cdrParticipant != null && cdrParticipant instanceof ChannelParticipant;
    }

    public static void cdrParticipantsDisconnected(CDRParticipant firstParticipant, CDRParticipant secondParticipant,
                                                   SegmentEvent se) {
        if (firstParticipant != null && secondParticipant != null) {
            firstParticipant.disconnectedParticipant(0, secondParticipant, se);
        }
    }

    public static void disconnectCDRParticipant(CDRParticipant participant, SegmentEvent segmentEvent,
                                                boolean farEndDisconnected) {
        // Only a ChannelParticipant gets a disconnect call, with 0 and the far-end flag; other
        // participants and null are skipped.
        if (isChannelParticipant(participant)) {
            ((ChannelParticipant) participant).disconnected(0, farEndDisconnected);
        }
    }
}
