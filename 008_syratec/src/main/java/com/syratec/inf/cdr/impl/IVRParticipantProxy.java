/*
 * Fans each IVR participant event out to one participant implementation per registered CDR
 * listener, and drives the CTI call-state notifications for the IVR leg of a session. The
 * constructor builds the per-listener implementations and, from the call being processed, derives
 * the IVR's CTI identity, role and segment. Later events (module enter/exit, input, exceptions,
 * finish) are relayed to each implementation with one shared timestamp. CTI work is skipped for
 * visual media and runs while holding the session proxy's lock, because it reads and changes
 * segment ids and roles that other participants of the session also use. For visual media,
 * campaign enter and exit stats are sent, and an exit is sent only after an enter.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.CDRListener;
import com.syratec.inf.cdr.interfaces.CDRListenerObjects;
import com.syratec.inf.cdr.interfaces.CDRListenerType;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.IVRFinishCause;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipantParams;
import com.syratec.inf.cdr.interfaces.LazyId;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.ivr.common.flowlogging.ModuleExecutionState;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.cti.CtiParticipantFactory;
import com.syratec.nice.cti.CtiParticipantRole;
import com.syratec.nice.imm.DeviceType;

import java.util.EnumSet;

final class IVRParticipantProxy extends CDRParticipantProxy implements IVRParticipant {

    /**
     * Keyed by listener type and filled only in the constructor, for listeners whose session
     * already has an implementation; a listener without one has no entry here.
     */
    private CDRListenerObjects<IVRParticipant> listeners = new CDRListenerObjects<>();

    /**
     * Shared placeholder identity, used until a real one is derived and returned by
     * createCtiParticipant when the campaign has no DNIS.
     */
    private final static CtiParticipant UNKNOWN_CTI_IVR_PARTICIPANT = CtiParticipantFactory.createCtiParticipant("UNKNOWN", DeviceType.IVR);

    /**
     * Fixed at construction: false for VISUAL media, which turns off every CTI notification and
     * role change in this proxy.
     */
    private final boolean ctiEnabled;

    @Override
    public String toString() {
        return "{p:"+ "ivr[" + sessionProxy.id + ":" + id +"]" +
                ", ctiRole=" + getCtiRole()+
                ", segmentId=" + getSegmentId()+
                "}";
    }

    /**
     * Order matters here: the placeholder CTI participant and ctiEnabled are set before
     * setCallToProcess runs, because that method checks isCtiEnabled and may replace the CTI
     * participant.
     */
    public IVRParticipantProxy(
        CDRLoggerBase logger,
        CDRSessionProxy session,
        IVRParticipantParams params) {
        super(logger, session, params);
        log.debug(getLabel() + ".IVRParticipantProxy( session=" + session.getId() +
            ", params=" + params +
            ")");
        // Keeps getCtiParticipant non-null when there is no call to process, when that call is
        // neither a PSTN nor an agent proxy, or when CTI is disabled.
        setCtiParticipant(UNKNOWN_CTI_IVR_PARTICIPANT);
        this.ctiEnabled = (getMediaType() != MediaType.VISUAL);
        if (params.getCallToProcess() != null) {
            setCallToProcess(params.getCallToProcess());
        }
        // For each listener with a session implementation, the params are rebuilt with
        // callToProcess swapped for that listener's own implementation of it, so each
        // implementation only refers to objects of the same listener.
        logger.getListeners().runForAll(listener -> {
            if (sessionProxy.getImpl(listener) != null) {
                IVRParticipantParams implParams = params.update()
                                                        .setCallToProcess(CDRSessionProxy.proxyToImpl(params.getCallToProcess(), listener))
                                                        .build();
                listeners.put(listener, sessionProxy.getImpl(listener).createIVRParticipant(implParams));
            }
        });
    }

    /**
     * Returns the CDR_IMPL entry cast to the concrete class, or null when that listener has no
     * entry.
     */
    public IVRParticipantImpl getImpl() {
        return (IVRParticipantImpl) listeners.get(CDRListenerType.CDR_IMPL);
    }

    /**
     * Lookup is by listener type; a missing entry is logged at warn and returned as null.
     */
    public IVRParticipant getImpl(CDRListener listener) {
        IVRParticipant res = listeners.get(listener.getType());
        if (res == null) {
            log.warn("Participant impl " + listener.getType() + " is null for " + this);
        }
        return res;
    }

    @Override
    public void disableSurcharge() {
        log.debug(getLabel() + ".disableSurcharge()");
        logger.getListeners().runForAll(listener -> getImpl(listener).disableSurcharge());
    }

    /**
     * Picks the IVR's CTI identity from the call it serves. Inbound PSTN: the IVR is named by the
     * DNIS and the caller by the ANI, and the caller is passed first in the provisional state.
     * Outbound PSTN: roles swap, so the IVR takes the ANI and the far end the DNIS. Held PSTN or
     * any agent: the IVR takes the campaign's first DNIS. An agent that is transfer originator or
     * held makes the IVR a consultant; otherwise the agent is blind-redirected into a new segment.
     */
    private void setCallToProcess(ChannelParticipant callToProcess) {
        log.debug(getLabel() + ".setCallToProcess( callToProcess=" + callToProcess +
            ")");
        if (!isCtiEnabled()) {
            return;
        }

        // The same lock onIVRFinished takes, so CTI role and segment changes for this session do
        // not interleave.
        synchronized (sessionProxy) {
            if (callToProcess instanceof PSTNParticipantProxy) {
                PSTNParticipantProxy pstnParty = (PSTNParticipantProxy) callToProcess;
                if (pstnParty.getCtiRole() != CtiParticipantRole.HELD) {
                    if (pstnParty.getCallType() == CallType.INBOUND) {
                        setCtiParticipant(CtiParticipantFactory.createCtiParticipant(pstnParty.getDNIS(), DeviceType.IVR));
                        CtiParticipant externalCtiParticipant =
                            CtiParticipantFactory.createCtiParticipant(pstnParty.getANI(), DeviceType.EXTERNAL);
                        sessionProxy.getCtiNotifier().callStateProvisional(sessionProxy.getId(), getSegmentId(),
                                                                           externalCtiParticipant,
                                                                           getCtiParticipant(), null, false);
                    }
                    else {
                        setCtiParticipant(CtiParticipantFactory.createCtiParticipant(pstnParty.getANI(), DeviceType.IVR));
                        CtiParticipant externalCtiParticipant =
                            CtiParticipantFactory.createCtiParticipant(pstnParty.getDNIS(), DeviceType.EXTERNAL);
                        sessionProxy.getCtiNotifier().callStateProvisional(sessionProxy.getId(), getSegmentId(),
                                                                           getCtiParticipant(), externalCtiParticipant,
                                                                           null, false);
                    }
                }
                else {
                    setCtiParticipant(createCtiParticipant(logger, campaignId));
                }
            }
            else if (callToProcess instanceof AgentParticipantProxy) {
                AgentParticipantProxy agentParty = (AgentParticipantProxy) callToProcess;
                setCtiParticipant(createCtiParticipant(logger, campaignId));
                if ((agentParty.getCtiRole() == CtiParticipantRole.TRANSFER_ORIGINATOR)
                        || (agentParty.getCtiRole() == CtiParticipantRole.HELD)) {
                    setCtiRole(CtiParticipantRole.CONSULTANT);
                }
                else {
                    // the agent's call is redirected to the IVR in a new segment
                    String consultSegmentId = sessionProxy.useNextSegmentId();
                    // The notification names the current segment as the old one and
                    // consultSegmentId as the new one, so setSegmentId must come after it.
                    sessionProxy.getCtiNotifier().callStateRedirection(sessionProxy.getId(), getSegmentId(),
                                                                       consultSegmentId,
                                                                       agentParty.getCtiParticipant(),
                                                                       getCtiParticipant(),
                                                                       CtiNotifier.RedirectionReason.CONFERENCE,
                                                                       CtiNotifier.RedirectionType.BLIND,
                                                                       null);
                    // The agent's role is changed on the agent proxy itself, so later CTI
                    // decisions about that agent see CONFERENCE_ORIGINATOR.
                    agentParty.setCtiRole(CtiParticipantRole.CONFERENCE_ORIGINATOR);
                    setSegmentId(consultSegmentId);
                }
            }
        }
    }

    @Override
    public void setScriptId(long scriptId) {
        log.debug(getLabel() + ".setScriptId( scriptId=" + scriptId + ")");
        logger.getListeners().runForAll(listener -> getImpl(listener).setScriptId(scriptId));
    }

    @Override
    public void setCampaignId(long campaignId) {
        // The campaign id is stored on this participant and copied to the session as well.
        super.setCampaignId(campaignId);
        sessionProxy.setCampaignId(campaignId);
    }

    /**
     * Set only once an enter event has been handed to the stats manager and never reset, so each
     * participant sends at most one enter.
     */
    private boolean visualIvrEnterSent = false;

    /**
     * Sends a campaign enter (started=true) or exit (false) stat. Trace: start sends enter and
     * sets the flag; a second start is refused with an error; a finish then sends exit. A finish
     * with no prior enter only warns, and a campaignId of 0 blocks both. With no stats manager
     * nothing is sent and the flag stays false, so a later exit is skipped too.
     */
    private void updateVisualIvrStats(boolean started) {
        if (campaignId == 0) {
            log.error(getLabel() + "updateVisualIvrStats(" + started +
                ") No campaign ID is set for Visual IVR");
            return;
        }
        if (started && visualIvrEnterSent) {
            log.error(getLabel() + "updateVisualIvrStats(" + started +
                ") trying to send duplicate Enter Visual IVR event");
            return;
        }
        if (!started && !visualIvrEnterSent) {
            log.warn(getLabel() + "updateVisualIvrStats(" + started +
                ") cannot send Exit Visual IVR event because Enter event is not sent");
            return;
        }
        StatsManager sm = logger.getStatsManager();
        if (sm == null) {
            return;
        }
        sm.onCampaignVisualIvrEvent(campaignId, started);
        if (started) {
            visualIvrEnterSent = true;
        }
    }

    @Override
    public void onException(long ts, byte errorCode) {
        // Computed once before the fan-out so every listener records the same timestamp.
        long timeStamp = CDRUtil.fillTimeStamp(ts);
        log.debug(getLabel() + ".onException( timeStamp=" + timeStamp + ")");
        logger.getListeners().runForAll(listener -> getImpl(listener).onException(timeStamp, errorCode));
    }

    @Override
    public void onIVRFinished(long ts, IVRFinishCause cause) {
        long timeStamp = CDRUtil.fillTimeStamp(ts);
        log.debug(getLabel() + ".onIVRFinished( timeStamp=" + timeStamp + ") by cause: " + cause);
        // Ends the CTI segment only for a caller hang-up; the DISCONNECTED check and the role set
        // just after make sure callStateEnded is sent at most once.
        if (isCtiEnabled()) {
            synchronized (sessionProxy) {
                if (getCtiRole() != CtiParticipantRole.DISCONNECTED &&
                        cause == IVRFinishCause.CALLER_DISCONNECT) {
                    // caller hung up while in the IVR: end the current CTI segment
                    sessionProxy.getCtiNotifier().callStateEnded(sessionProxy.getId(), getSegmentId(),
                                                                 getCtiParticipant(), null);
                    setCtiRole(CtiParticipantRole.DISCONNECTED);
                }
            }
        }
        // Listeners are told after the CTI end, and the visual exit stat is sent last.
        logger.getListeners().runForAll(listener -> getImpl(listener).onIVRFinished(timeStamp, cause));
        if (mediaType == MediaType.VISUAL) {
            updateVisualIvrStats(false);
        }
    }

    @Override
    public void onIVRStarted(long ts, String module) {
        long timeStamp = CDRUtil.fillTimeStamp(ts);
        log.debug(getLabel() + ".onIVRStarted( timeStamp=" + timeStamp +
            ", module=" + module +
            ")");
        logger.getListeners().runForAll(listener -> getImpl(listener).onIVRStarted(timeStamp, module));
        if (mediaType == MediaType.VISUAL) {
            updateVisualIvrStats(true);
        }
    }

    /**
     * Holds a module id that is drawn from the logger only on the first getId call, using
     * double-checked locking on a volatile field; 0 means not yet drawn, so a 0 from
     * nextIVRModuleId would be requested again on the next call.
     */
    class LazyModuleId implements LazyId {

        // don't create unless really needed
        private volatile long id;

        @Override
        public long getId() {
            if (id == 0) {
                synchronized (this) {
                    if (id == 0) {
                        id = logger.nextIVRModuleId();
                    }
                }
            }
            return id;
        }
    }

    @Override
    boolean isCtiEnabled() {
        return ctiEnabled;
    }

    @Override
    public LazyId onModuleEnter(long ts, String module, byte moduleType, Long foreignScriptId) {
        long timeStamp = CDRUtil.fillTimeStamp(ts);
        // One holder per module entry: only the CDR_IMPL listener receives it, while other
        // listeners get foreignScriptId instead, and the same holder is returned to the caller, so
        // an id is drawn only if someone asks for it.
        LazyId idHolder = new LazyModuleId();
        log.debug(getLabel() + ".onModuleEnter( timeStamp=" + timeStamp +
            ", module=" + module +
            ")");
        logger.getListeners().runForAll(listener -> {
            if (listener.getType() == CDRListenerType.CDR_IMPL) {
                ((IVRParticipantImpl)getImpl(listener)).onModuleEnter(idHolder, timeStamp, module, moduleType);
            }
            else {
                getImpl(listener).onModuleEnter(timeStamp, module, moduleType, foreignScriptId);
            }
        });
        return idHolder;
    }

    @Override
    public void onModuleExit(long ts, String name, EnumSet<ModuleExecutionState> state, String newBranchName,
                             boolean isForeignScript) {
        long timeStamp = CDRUtil.fillTimeStamp(ts);
        log.debug(getLabel() + ".onModuleExit( timeStamp=" + timeStamp +
            ", module=" + name +
            ", newBranchName=" + newBranchName +
            ")");
        logger.getListeners().runForAll(listener -> getImpl(listener)
                                                         .onModuleExit(timeStamp, name, state, newBranchName,
                                                                       isForeignScript));
    }

    @Override
    public void onUserInput(long ts, SecureValue userInput, byte numberOfAttempts) {
        long timeStamp = CDRUtil.fillTimeStamp(ts);
        log.debug(getLabel() + ".onUserInput( timeStamp=" + timeStamp +
            ", userInput=" + userInput +
            ")");
        logger.getListeners().runForAll(listener -> getImpl(listener)
                                                         .onUserInput(timeStamp, userInput, numberOfAttempts));
    }

    @Override
    public void setQueryLatency(long latency) {
        log.debug(getLabel() + ".setQueryLatency( latency=" + latency + ")");
        logger.getListeners().runForAll(listener -> getImpl(listener).setQueryLatency(latency));
    }

    /**
     * Names the IVR after the first DNIS of the campaign; for example, a campaign with DNISs A and
     * B yields an IVR participant named A. An unknown campaign, a null DNIS array or an empty one
     * yields the shared placeholder.
     */
    static CtiParticipant createCtiParticipant(CDRLoggerBase logger, long campaignId) {
        CtiParticipant res;
        PDCampaignValue campaign = logger.findCampaign(campaignId);
        if (campaign != null) {
            DNISValue[] dnis = campaign.getDNISs();
            if (dnis != null && dnis.length != 0) {
                res = CtiParticipantFactory.createCtiParticipant(dnis[0].getName(), DeviceType.IVR);
                return res;
            }
        }
        return UNKNOWN_CTI_IVR_PARTICIPANT;
    }
}
