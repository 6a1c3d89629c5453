/*
 * Manages a call-center station that is reached by dialing a phone number over a PSTN channel.
 * init checks that the number has a bill rate and takes the first channel offered for its carrier
 * groups. reconnectStation loops over dial attempts: each attempt drops the previous one, creates
 * a call-log session and participant, picks a channel, registers the number in the dial registry,
 * dials and waits for the result. Certain failures move on to the next carrier group. The
 * channel-allocation iterator, the session, the participant and the call id are shared between
 * these methods, and hangUpPstnStationSession clears the last three after every attempt.
 */
package com.syratec.inf.station;

import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.cdr.interfaces.CDRAccountException;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.PSTNParticipantParams;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.inf.dialreg.DialRegistryService;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.service.VccServiceNotFoundException;
import com.syratec.telecom.CallData;
import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.DialEvent;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.PstnAllocations;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.PstnChannelAllocationResult;
import com.syratec.telecom.SBCInfo;
import com.syratec.telecom.sipproviders.SipProviderStorage;
import com.syratec.util.FlagsUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PstnStation
    extends NetworkStation<PstnChannel, PstnChannel>
{
    /**
     * Supplies the bill rate used by init and creates the session for each dial attempt.
     */
    private final CallLog callLog;
    /**
     * Holds a station-number-to-call-id entry from just before a dial until
     * hangUpPstnStationSession removes it.
     */
    private final DialRegistryService dialRegistry;
    private final SipProviderStorage sipProviderStorage;
    /**
     * Taken from the call center service once at construction and copied into every DialParams.
     */
    private final Long domainId;
    /**
     * Created lazily by createStationChannel and nulled by hangUpPSTNParticipant, so it is
     * non-null only while a dial attempt is in progress.
     */
    private CDRSession stationSession;

    private PSTNParticipant stationParticipant;
    /**
     * Channel allocations for the carrier groups of the current bill rate. init and
     * createStationChannel rebuild it, and a retry on the next carrier group takes the next
     * element instead, so each retry uses up one allocation.
     */
    private Iterator<PstnChannelAllocationResult> pstnChannelAllocations;

    PstnStation(Long userID, DomainLocal domain, DialRegistryService dialRegistry,
                CallLog callLog, CallCenterService cs, StationListener listener,
                String stationName, String label)
    {
        super(userID, domain, cs, listener, StationType.PSTN, stationName, label);
        this.callLog = callLog;
        this.dialRegistry = dialRegistry;
        this.domainId = cs.getDomainId();
        // A failed lookup is only logged. The null storage it leaves makes transformCarrierGroups
        // return groups unchanged.
        SipProviderStorage sipProviderStorage = null;
        try {
            sipProviderStorage = ServiceUtil.getSipProviderStorage();
        } catch (VccServiceNotFoundException e) {
            getLog().warn("can't get SIP Provider Storage, NICE recording will be disabled", e);
        }
        this.sipProviderStorage = sipProviderStorage;

        getLog().info("Station {} has been created for user {}, stationName={}",
                StationType.PSTN.getName(), userID, stationName);
    }

    /**
     * Keeps the SIP provider groups in initialGroups, removes the others from it and returns them
     */
    public static Collection<String> retainSIPCarrierGroups(Collection<String> initialGroups,
                                                            Collection<String> availableSIPGroups)
    {
        // Removes through the iterator, so initialGroups must be a mutable collection that
        // supports Iterator.remove. Example: initial [a, s1, b] with available [s1] leaves initial
        // as [s1] and returns [a, b], with both keeping their relative order.
        Collection<String> otherGroups = new ArrayList<String>(64);
        Iterator<String> originalGroupsIter = initialGroups.iterator();
        while (originalGroupsIter.hasNext()) {
            String group = originalGroupsIter.next();
            if (!availableSIPGroups.contains(group)) {
                originalGroupsIter.remove();
                otherGroups.add(group);
            }
        }
        return otherGroups;
    }

    private String transformCarrierGroups(String groups) {
        // Reordering happens only when the storage exists and either domain flag 29 is set or the
        // tenant has the recording feature.
        if ((sipProviderStorage != null) && (FlagsUtil.isSet(getDomain().getFlags(), 29) ||
                getCCS().getPartitionLocal().hasTenantFeature(TenantFeature.VERINT_CALL_RECORDING)))
        {
            Collection<String> sipGroups = sipProviderStorage.getGroupList();
            Collection<String> originalGroups = Lists.newArrayList(PstnAllocations.splitGroups(groups));
            // Moves SIP provider groups to the front. Example: split groups [a, s1, b] with SIP
            // groups {s1} become [s1] plus [a, b], so joinGroups receives [s1, a, b].
            originalGroups.addAll(retainSIPCarrierGroups(originalGroups, sipGroups));
            String result = PstnAllocations.joinGroups(originalGroups);
            getLog().debug("Prefer SIP Providers carrier groups for NICE and Verint recording: src-groups='" + groups +"', dst-groups='" + result + "'");
            return result;
        }
        return groups;
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public void init() throws InvalidAccountException, ServerUnavailableException
    {
        getLog().debug("Attempting initPstnStation - stationName={}",
            getStationName());

        // Do not try to populate the station if it is empty.
        if (getStationName() == null)
        {
            return;
        }
        if (getStationName().length() == 0)
        {
            return;
        }

        try
        {
            // Prices a call from the domain ANI to the station number. A null rate is reported as
            // insufficient funds with code 12.
            CallBillRate rate = callLog.getBillRateForNumber(getDomainSettings().getAni(), getStationName(),
                CallType.STATION.getLegacyTypeId());

            if (rate == null)
            {
                getLog().warn("Could not create pstn station (Insufficient Funds): stationName={}", getStationName());
                throw new InvalidAccountException("Could not create pstn station. Insufficient funds.",
                    12);
            }

            // Only the first allocation is used here. An empty iterator or a null channel leads to
            // ServerUnavailableException with code 4.
            pstnChannelAllocations = getCS().getPstnChannels(/*location*/null,
                    transformCarrierGroups(rate.getGroup()),
                    /*call from system*/false)
                    .iterator()
            ;
            PstnChannelAllocationResult allocRes = pstnChannelAllocations.hasNext() ? pstnChannelAllocations.next() : null;
            PstnChannel pstnChannel = (allocRes != null) ? allocRes.channel() : null;

            if (pstnChannel == null)
            {
                getLog().warn("Could not create pstn station: stationName={}", getStationName());
                throw new ServerUnavailableException("Could not create pstn station.",
                    4);
            }
            setStation(pstnChannel);
            setBridgedChannel(pstnChannel);
            setStationChannelGroup( (null == allocRes) ? null : allocRes.group());
        }
        catch (ServerUnavailableException e)
        {
            getLog().warn("Exception on create pstn station: stationName=" + getStationName(), e);
            throw e;
        }
        catch (InvalidAccountException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            getLog().warn("Could not create pstn station: stationName=" + getStationName(), e);
            throw new ServerUnavailableException("Could not create pstn station.",
                1);
        }
    }

    @Override
    protected void endStation()
    {
        // The session teardown resets the channel but does not release it. Releasing happens here,
        // and only when a channel is held.
        hangUpPstnStationSession(false);
        if (getStation() != null)
        {
    	    getCS().releasePstnChannel(getStation());
            setStation(null);
            setBridgedChannel(null);
            setStationChannelGroup(null);
        }
    }

    @Override
    protected int reconnectStation(int dialTimeoutMsec )
    {
        getLog().debug("Attempting reconnectPstnStation: stationName={}",
            getStationName());
        try
        {
            if( null != getCallID() )
                getLog().warn("This session already has callId {}", getCallID());
            int dialEvent;
            boolean tryNextChannelGroup = false;

            do
            {
                // Each pass first discards any previous attempt's session, participant, registry
                // entry and channel state.
                hangUpPstnStationSession( false );
                getLog().info("Attempting createPstnStationSession: stationName={} - dial{}",
                    getStationName());
                // On the first pass the allocations are rebuilt from the participant's bill rate.
                // After event -8 or -9 the next allocation from the same iterator is taken.
                if ( !createStationChannel(tryNextChannelGroup) )
                {
                    getLog().error("Could not get a pstn channel to initiate remote pstn station session for " + this);
                    return -1;
                }
                if( getStationChannelGroup() != null )
                    stationParticipant.setCarrierName(getStationChannelGroup());

                // get call id after session has been created
                setCallID( stationSession.getUUID() );
                // Must follow setCallID, because the entry is keyed by station name and the new
                // call id.
                dialRegistry.addNumber(getStationName() , getCallID());
                // dial out
                DialParams params = new DialParams( getStationName(), getDomainSettings().getAni() , dialTimeoutMsec );
                params.setCallId(getCallID());
                params.setDomainId(domainId);

                // Add the Verint SIP headers from the call center service
                Multimap<String, String> headers = params.getSipHeaders();
                headers.putAll(getCCS().getVerintSipHeaders());
                params.setSipHeaders(headers);

                if ( stationParticipant != null )
                {
                    params.setSBCInfo(
                        new SBCInfo( getPartitionId(), stationParticipant.getId())
                    );
                } else {
                    getLog().warn("Unable to set SBC info when reconnecting PSTN station " + getStationName() + ": PSTN participant is null");
                }
                // Registered before dialing so that dial and disconnect notifications reach this
                // station. hangUpPstnStationSession removes it.
                getStation().addListener( this );

                // do not dial if the reconnect has been canceled
                if( isReconnectCanceled() )
                {
                    getLog().info("Cancel reconnect PSTN station. Return CONNECT_HANGUP");
                    hangUpPstnStationSession(false);
                    // Set before break so the method returns -10 without dialing.
                    dialEvent = -10;
                    break;
                }
                getStation().dial( this, params );

                // Waits using the same timeout that was passed to the dial.
                CallData callData = waitDialResult( dialTimeoutMsec );
                dialEvent = callData.getDialEvent();

                // Non-negative events count as connected and mark the participant connected.
                // Negative ones tear the attempt down before a possible retry.
                if( dialEvent >= 0)
                {
                    stationParticipant.pstnConnected( 0L, false );
                } else {
                    hangUpPstnStationSession( false );
                }
                // Example: the first group gives -8 and another allocation remains. The loop runs
                // again, and createStationChannel takes the next group without rebuilding the
                // iterator. Event -11 repeats the loop with tryNextChannelGroup false, so
                // allocations start again from the bill rate.
                tryNextChannelGroup = (-8 == dialEvent) || (dialEvent == -9);

                getLog().info("dial to station {}: {}",
                        getStationName(), DialEvent.eventToStr(dialEvent));
            } while( (tryNextChannelGroup && pstnChannelAllocations.hasNext()) || (dialEvent == -11));
            return dialEvent;
        }
        catch (RuntimeException ex) {
            // Any runtime exception ends the attempt and is reported as -5 rather than propagated.
            getLog().error("Exception on reconnect PSTN station", ex);
            hangUpPstnStationSession(false);
            return -5;
        }
    }

    /*
     * @see com.syratec.inf.station.CCStation#restartStation()
     */
    @Override
    protected int restartStation()
    {
        // if didn't select the stationName, do nothing.
        if (getStationName().equals(""))
        {
            return 0;
        }
        // Uses a fixed dial timeout of 15000 ms.
        return reconnect( 15000 );
    }

    private void hangUpPstnStationSession(boolean farEndDisconnected)
    {
        getLog().info("Attempting hangUpPstnStationSession: stationName={}",
                getStationName());

        // Hang up the call.
        if (getStation() != null)
        {
            // The listener is removed first, then any live connection is hung up and the channel
            // reset. The channel stays assigned to the station.
            getStation().removeListener(this);
            if ( getStation().hasConnection() )
                getStation().hangUp();
            getStation().reset();
        }
        // Only runs when a call id is set. Clearing it makes a second hang-up skip this step.
        if( null != getCallID() ){
        	dialRegistry.removeNumber(getStationName() , getCallID());
            setCallID( null );
        }
        hangUpPSTNParticipant(farEndDisconnected );
    }

    /**
     * Marks the participant disconnected, passing whether the far end hung up, and sets
     * disposition -22 on the session. Nulling both makes the next createStationChannel build fresh
     * ones.
     */
    private void hangUpPSTNParticipant( boolean farEndDisconnected ) {
        if( null != stationParticipant )
        {
            stationParticipant.disconnected(0L, farEndDisconnected);
            stationParticipant = null;
        }
        if ( null != stationSession ) {
            stationSession.setDisposition( 0L, -22L, null );
            stationSession = null;
        }
    }

    private boolean createStationChannel(boolean tryNextChannelGroup)
    {
        PstnChannelAllocationResult ar;
        // The current channel is always released first, so each attempt works on a freshly
        // allocated channel.
        getCS().releasePstnChannel(getStation());
        setStation(null);
        setBridgedChannel(null);
        setStationChannelGroup(null);
        // Session and participant are built only when absent. The participant carries the domain
        // ANI, the station number as DNIS and the user id.
        if( null == stationSession  )
        {
            try
            {
                stationSession = callLog.createSession(SessionParams.builder(CallType.STATION).build());
            } catch (Throwable e) {
                getLog().error("Unexcepted exception while creating logged call for pstn station session on " + this, e);
                return false;
            }
            try {
                stationParticipant = stationSession.createPSTNParticipant(PSTNParticipantParams.builder(CallType.STATION)
                        .setANI(getDomainSettings().getAni())
                        .setDNIS(getStationName())
                        .setUserId(getUserID())
                        .build());
            } catch (CDRAccountException ex) {
                getLog().error("Could not create PSTN participant", ex);
                return false;
            }
        }
        if( null == getStation())
        {
            // Here the rate comes from the participant, unlike init, which asks callLog.
            CallBillRate rate = stationParticipant.getBillRate();
            if (rate == null) {
                getLog().error("Could not get bill rate for station {}",getStationName());
                hangUpPSTNParticipant(false);
                return false;
            }

            // A fresh allocation iterator is built unless the caller asked for the next carrier
            // group.
            if (!tryNextChannelGroup) {
                pstnChannelAllocations = getCS().getPstnChannels(/*location*/null,
                        transformCarrierGroups(rate.getGroup()),
                        /*call from system*/false)
                        .iterator()
                ;
            }
            PstnChannel pstnChannel = null;
            String group = null;
            ar = pstnChannelAllocations.hasNext() ? pstnChannelAllocations.next() : null;

            if (ar != null) {
                pstnChannel = ar.channel();
                group = ar.group();
            }
            if( pstnChannel == null)
            {
                getLog().error("Could not get psnt channel allocation result from channel service: result is " + ar);
                // A failed allocation also drops the participant and session, so the caller's next
                // attempt starts clean.
                hangUpPSTNParticipant(false);
                return false;
            }
            // Station and bridged channel are the same PSTN channel, and the group is recorded for
            // the participant's carrier name.
            setStation(pstnChannel);
            setBridgedChannel(pstnChannel);
            setStationChannelGroup(group);
        }
        return true;
    }

    @Override
    public boolean isAllowPasswordChange()
    {
        // Password changes are never allowed for this station type.
        return false;
    }


    @Override
    public StationInfo getStationInfo()
    {
        // Returns no station info.
        return null;
    }

    @Override
    public void setStationPassword(final String newPassword) throws InfException {
        // Since this station is a generic PSTN station it is impossible to change password
        throw new InfException("The password cannot be changed for this station.");
    }

    @Override
    protected void onNetworkDisconnect() {
        // A network-side disconnect passes true as the far-end flag to the participant.
        hangUpPstnStationSession(true);
    }

    @Override
    public CodecProfile getCodecProfile() {
        // Returns no codec profile.
        return null;
    }
}
