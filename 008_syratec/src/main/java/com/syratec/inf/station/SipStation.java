/*
 * Binds a login to a SIP channel plus an RTP media channel and keeps that pair alive. The
 * constructor only looks up the SIP service. init validates the station, derives a phantom
 * endpoint name, allocates RTP, creates the SIP channel under that name and wires the two with
 * listeners. There are two kinds of station: a partition station record, or a name containing '@'
 * that is checked as a direct SIP station. Reconnect, restart and end all act through the phantom
 * name, the codec profile, the bridged RTP channel and the OTG name that init stores, so init must
 * run before them.
 */
package com.syratec.inf.station;

import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.SecureValue;
import com.syratec.inf.StationData;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.StationLocal;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.syratec.telecom.CallData;
import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.RtpChannel;
import com.syratec.telecom.SipChannel;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.RtpQualityStatsListener;
import com.syratec.telecom.interfaces.SipException;
import com.syratec.telecom.interfaces.TelecomConstants;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.telecom.jsip.SipEntityRole;
import com.syratec.telecom.jsip.interfaces.SipServiceInterface;
import com.syratec.util.GUIDGenerator;
import com.syratec.verint.ris.OTGRecord;
import com.google.common.collect.Multimap;

import java.util.Optional;

import javax.ejb.ObjectNotFoundException;

/**
 * Handle call through SIP/RTP.
 * 
 */
public class SipStation extends NetworkStation<SipChannel, RtpChannel> {

    /**
     * The constructor either assigns this from the binding provider or throws, so a constructed
     * instance always holds it.
     */
    private final SipServiceInterface sip;

    private final PartitionLocal part;

    /** phantom station: used to connect: stationName should not be used,
     *  because station maybe disconnected at that moment */
    private String phantomStationName = null;

    /**
     * Set by init from the station record or the partition default; applied to every RTP channel
     * from getChannelForVoIPStation and reported by getStationInfo.
     */
    private CodecProfile codecProfile = null;

    /**
     * Only set for station-ID logins (names without '@'); it stays null for direct SIP stations,
     * which makes isAllowPasswordChange false and getStationInfo return null.
     */
    private StationLocal stationLocal = null;

    /**
     * Filled only when domain flag bit 50 is set and an OTG record exists; passed to DialParams on
     * every redial.
     */
    private String sipRecOtgName = null;

    /**
     * Stays -1 until init; then it holds the record's softphone type, or 2 when the domain cannot
     * use different softphones.
     */
    private int softphoneType = -1;

    /**
     * Its presence tells setQualityListener to clear the channel's listener before installing a
     * new one.
     */
    RtpQualityStatsListener qualityListener = null;

    /**
     * No channels are allocated here; any failure of the service lookup is logged and rethrown as
     * ServerUnavailableException with code 1.
     */
    public SipStation(Long userID, PartitionLocal part, DomainLocal domain, CallCenterService cs,
            StationListener listener, StationType stationType, String stationName, String label)
                    throws ServerUnavailableException {
        super(userID, domain, cs, listener, stationType, stationName, label);
        this.part = part;
        try {
            sip = (SipServiceInterface) cs.getBindingProvider().lookup("SipForStation");
        } catch (Exception e) {
            getLog().info("can't get SIP service", e);
            throw new ServerUnavailableException("SIP error.", 1);
        }
        getLog().info("Station {} has been created for user {}, stationName={}", stationType.getName(), userID,stationName);
    }

    @Override
    public boolean isAvailable() {
        if (sip == null) {
            return false;
        }
        // Availability is probed by creating and at once removing a SIP channel under the phantom
        // name; a null channel or a SipException means unavailable.
        String phantomName = createPhantomStationName(getStationName());
        try {
            SipChannel sipChan = sip.createSipChannel(phantomName, null);
            if (sipChan == null) {
                return false;
            }
            sip.removeSipChannel(phantomName);
        } catch (SipException e) {
            getLog().warn("Something's wrong: ", e);
            return false;
        }
        return true;
    }
    
    /**
     * Names without '@' are station IDs and get a "P" prefix, e.g. 1234 becomes P1234; names with
     * '@' are direct SIP stations whose local endpoint comes from the SIP service.
     */
    private String createPhantomStationName(String stationName) {
        if (stationName.indexOf('@') == -1) {
            return "P" + stationName;
        }
        return this.sip.getDirectStationLocalEndpoint(stationName);
    }

    /**
     * Initialize station (login to non-voip stations or bind channels at VOIP stations).
     *
     * @throws InvalidAccountException if station id or password invalid or station is in
     *                                 use by another session.
     * @throws ServerUnavailableException if system error prevents desktop from logging in
     *                                    not audio channels available, SIP stack error).
     */
    @Override
    public synchronized void init() throws InvalidAccountException, ServerUnavailableException {
        getLog().debug("Attempting initVoipStation - stationName={}", getStationName());
        // A null or empty name returns without allocating channels or throwing, leaving the
        // station unbound.
        if (getStationName() == null || getStationName().length() == 0) {
            return;
        }
        if (getStationName().indexOf('@') == -1) {
            getLog().debug("going to find station by id");
            StationData si;
            try {
                stationLocal = part.findStationById(getStationName());
                // ObjectNotFoundException from the partition lookup maps to code 23; any other
                // failure is wrapped, keeping its cause, as ServerUnavailableException code 1.
                si = StationData.get(part.getId(), getStationName());
            } catch (ObjectNotFoundException e) {
                throw new InvalidAccountException("Unknown station ID specified: " + getStationName(),
                        23);
            } catch (Exception e) {
                ServerUnavailableException ex = new ServerUnavailableException(e.toString(),
                        1);
                ex.initCause(e);
                throw ex;
            }

            if (si == null) {
                throw new InvalidAccountException("Unknown station ID specified: " + getStationName(),
                        23);
            }

            // Flag bit 0 on the station or on its group rejects the login with code 22; softphone
            // logins also need bit 33 on the station, else code 25.
            if (FlagsUtil.isSet(si.flags, 0)) {
                throw new InvalidAccountException("This station ID is not currently active.",
                        22);
            }

            if (getStationType() == StationType.Softphone && !FlagsUtil.isSet(si.flags,
                    33)) {
                String msg = "This station ID can not be used with softphone station type.";
                getLog().info("{}, station ID={}", msg, getStationName());
                throw new InvalidAccountException(msg, 25);
            }

            if (FlagsUtil.isSet(si.groupFlags, 0)) {
                throw new InvalidAccountException("This station group is not currently active.",
                        22);
            }

            codecProfile = si.codecProfile;
            if (getDomain().canUseDifferentSoftphones()) {
                softphoneType = si.softphone_type;
            } else {
                softphoneType = 2;
            }
        } else {
            getLog().debug("going to check for direct sip station");
            // Direct SIP stations are accepted only with the VOIP type (code 24 otherwise); the
            // SIP service then validates the address, and its SipException message becomes an
            // InvalidAccountException with code 22.
            if (getStationType() != StationType.VOIP) {
                String msg = "Use gateway station type for direct SIP station";
                getLog().info("{}, provided: stationName={}, stationType={}", msg, getStationName(), getStationType());
                throw new InvalidAccountException(msg, 24);
            }
            try {
                sip.checkDirectStation(getStationName());
            } catch (SipException e) {
                getLog().info("exception checking direct station \"" + getStationName() + "\" : " + e.getMessage());
                throw new InvalidAccountException(e.getMessage(), 22);
            }
            getLog().debug("going to get direct station local endpoint");
            codecProfile = StationData.getDefaultCodecProfile(part.getId());
        }

        // Stored so that later reconnects, restarts and releases address the same SIP channel
        // name.
        phantomStationName = createPhantomStationName(getStationName());
        getLog().debug("going to get rtp channel: stationName={}", getStationName());
        // RTP is allocated before the SIP channel, so each later failure path in init releases it
        // back to the call center service.
        RtpChannel rtp = getChannelForVoIPStation();
        if (rtp == null) {
            getLog().error("could not get an RTP channel: stationName={}", getStationName());
            throw new ServerUnavailableException("No station audio channels available.",
                    4);
        }

        sipRecOtgName = null;
        // sipRecOtgName is reset first so a previous init's value is not reused; with domain flag
        // bit 50 the role becomes SBC_REGISTRAR and the domain's OTG record, if present, supplies
        // the name.
        if (FlagsUtil.isSet(getDomain().getFlags(), 50)) {
        	sipEntityRole = SipEntityRole.SBC_REGISTRAR;
       	
        	Optional<OTGRecord> otgRecord = getCCS().getOtgService().lookupOTG(getDomain().getId());
        	
        	if(otgRecord.isPresent())
        		sipRecOtgName = otgRecord.get().getFullOTG();
        	
        	getLog().debug("[stationName={}]: will use OTG param: {}",getStationName(),sipRecOtgName);
        	
        }
        
        getLog().debug("going to create sip channel: stationName={}", getStationName());
        try {
            // A TelecomException here releases the RTP channel and is reported as code 4.
            SipChannel station = sip.createSipChannel(phantomStationName, getDomain().getAgentFromId());
            setStation(station);
            setStationChannelGroup(null);
        } catch (TelecomException e) {
            getLog().error("could not get a SIP channel: stationName=" + getStationName());
            getCS().releaseMediaChannel(rtp);
            throw new ServerUnavailableException(
                "No station channels available: stationName=" + getStationName(),
                    4);
        }

        // A null channel without an exception is reported as the station being in use (code 28),
        // again after returning the RTP channel.
        if (getStation() == null) {
            getCS().releaseMediaChannel(rtp);
            throw new InvalidAccountException("The station you specified is currently in use.",
                    28);
        }

        // Wiring order: RTP is attached to the SIP channel, the SIP channel listens to RTP events,
        // RTP becomes the bridged channel, and this station listens to the SIP channel.
        getStation().setRtpChannel(rtp);
        rtp.addChannelListener(getStation());

        setBridgedChannel(rtp);

        getStation().addListener(this);
    }

    @Override
    public int forceRestart(long timeout) {
        return forceRestartImpl(timeout);
    }

    private void hangUpResetStation() {
        if (getStation() != null) {
            getStation().hangUp();
            getStation().reset();
        }
    }

    @Override
    protected int reconnectStation(int dialTimeoutMsec) {
        // Returns -1 when init never bound a SIP channel.
        if (getStation() == null) {
            getLog().debug("no station to reconnect: stationName={}", getStationName());
            return -1;
        }
        
        hangUpResetStation();

        getLog().info("going to set on hook: stationName={}", getStationName());

        // If the call center service reports the bridged RTP channel unavailable, both channels
        // are rebuilt before dialing; a failure there returns -1.
        if (getCS().isUnavailable(getBridgedChannel())) {
            try {
            	updateVoipChannels();
            } catch (TelecomException e) {
                getLog().error("can't reanimate VoIP station", e);
                return -1;
            }
        }

        getLog().info("going to dial - stationName={}, phantomStationName={}", 
                getStationName(), phantomStationName);
        
        // Attempt to dial the call

      	if(isReconnectCanceled()) {
      		
      		getLog().info("Cancel on reconnect SIP station. Return CONNECT_HANGUP");
      		
            // A canceled reconnect returns -10 before a new call ID is set or any dial is sent.
            return -10;
        }      
      	
        // Each dial gets a fresh GUID as call ID; onNetworkDisconnect clears it.
        setCallID(GUIDGenerator.newGUID()); 
        DialParams params = new DialParams(getStationName(), phantomStationName, true, 
        		0, getCallID(),dialTimeoutMsec);
                
        // Verint SIP headers from the call center service are merged into the params' existing
        // headers, and the OTG name is attached, null when not configured.
        Multimap<String, String> headers = params.getSipHeaders();
        headers.putAll(getCCS().getVerintSipHeaders());
        params.setSipHeaders(headers);
        params.setOtgName(sipRecOtgName);
        
        params.setDomainId(getDomain().getId());
        getStation().dial(this, params);
        

        // Waits up to dialTimeoutMsec for the outcome, whose dial event code becomes the return
        // value.
        CallData callData = waitDialResult(dialTimeoutMsec);

        return callData.getDialEvent();
    }
  

    @Override
    protected int restartStation() {
        getLog().debug("Attempting restartVoipStation: stationName={}", getStationName());

        if (getStation() == null) {
            getLog().debug("no station to restart: stationName={}", getStationName());
            return 0;
        }
        
        // The listener is removed first, so events from the channels being replaced do not reach
        // this station until it is re-added after the redial.
        getStation().removeListener(this);
        
        // A fresh RTP channel replaces the old one, which is released; if none is free the old
        // bridged channel is kept, and only when both are null does it return -10.
        RtpChannel newRtp = getChannelForVoIPStation();
        
        if (newRtp != null) {
            if (getBridgedChannel() != null) {
                getLog().debug("stationName={}, releasing RTP channel {}", 
                        getStationName(), getBridgedChannel());
                getBridgedChannel().removeChannelListener(getStation());
                getCS().releaseMediaChannel(getBridgedChannel());
            }
        } else {
            newRtp = getBridgedChannel();
        }
        
        if (newRtp == null) {
            return -10;
        }

        try {
            // The SIP channel is removed and recreated under the same phantom name; the previous
            // channel is hung up and reset, and the station state is cleared before the new one is
            // set.
            sip.removeSipChannel(phantomStationName);
            SipChannel newStation = sip.createSipChannel(phantomStationName, getDomain().getAgentFromId());
            if (getStation() != null) {
                getLog().debug("stationName={} release SIP channel {}", getStationName(), getStation());
                getStation().hangUp();
                getStation().reset();
                setStation(null);
                setBridgedChannel(null);
                setStationChannelGroup(null);
            }
            if (newStation != null) {
                setStation(newStation);
            }
        } catch (TelecomException e) {
            getLog().error("could not create a SIP channel during restart: stationName=" 
                        + getStationName(), e);
        }

        // With no SIP channel left, the RTP channel is given back and -10 is returned.
        if (getStation() == null) {
            getCS().releaseMediaChannel(newRtp);
            return -10;
        }

        getLog().debug("stationName={} replacing RTP channel {} with {} ", 
                getStationName(), getBridgedChannel(), newRtp);

        getStation().setRtpChannel(newRtp);
        setBridgedChannel(newRtp);

        getLog().debug("going to reconnect station: stationName={}", getStationName());
        // Redials through reconnect with 15000 as the dial timeout; the RTP and SIP listeners are
        // re-added after the dial regardless of its result.
        int dialEvent = reconnect(15000);
        getLog().debug("reconnect station : stationName={}", getStationName());

        newRtp.addChannelListener(getStation());

        getStation().addListener(this);
        return dialEvent;
    }

    @Override
    protected void endStation() {
        if (getStation() != null) {
            getStation().removeListener(this);
            getStation().hangUp();
            getStation().reset();
        }
        // Runs after hang-up and reset so the channels are released only once the call is down.
        releaseVoIPChannels();
        setStation(null);
    }

    /**
     * Close SIP and RTP channels of the station.
     */
    private void releaseVoIPChannels() {
        try {
            // The phantom name is cleared after removal so a second release skips it; a SIP
            // failure is only logged, so RTP release still runs.
            if (phantomStationName != null) {
                sip.removeSipChannel(phantomStationName);
                phantomStationName = null;
            }
        } catch (RuntimeException e) {
            getLog().warn("can't release SIP", e);
        }
        try {
            // The bridged channel is cleared before release; an RTP failure is logged and
            // rethrown.
            RtpChannel rtp = getBridgedChannel();
            if (rtp != null) {
                getLog().debug("stationName={} releasing RTP channel {}", getStationName(), rtp);
                setBridgedChannel(null);
                rtp.removeChannelListener(getStation());
                getCS().releaseMediaChannel(rtp);
            }
        } catch (RuntimeException e) {
            getLog().warn("can't release RTP", e);
            throw e;
        }
    }

    /**
     * Allocate RTP channel and set codec profile in it.
     *
     * @return an RtpChannel that can be bound to a station.
     */
    private RtpChannel getChannelForVoIPStation() {
        // Requests an RTP-mode channel with empty capabilities; a null result means no free
        // channel, and callers treat it as such.
        RtpChannel chan = getCS().getMediaChannel(TelecomConstants.emptyCapabilities,
                    null, ChannelMode.RTP);
        if (chan != null) {
            chan.setCodecProfile(codecProfile);
        }

        return chan;
    }

    /**
     * Called when the bridged RTP channel is reported unavailable: it releases the channel and
     * drops and resets the SIP channel, then creates a new pair under the same phantom name. A
     * current station is required, since it is hung up and reset. If RTP cannot be allocated, the
     * new SIP channel is removed before throwing.
     */
    private void updateVoipChannels() throws TelecomException {
        getCS().releaseMediaChannel(getBridgedChannel());
        setBridgedChannel(null);
        sip.removeSipChannel(phantomStationName);
        getStation().hangUp();
        getStation().reset();
        SipChannel newSip = sip.createSipChannel(phantomStationName, 
                getDomain().getAgentFromId());
        if (newSip == null) {
            throw new TelecomException("Can't get SIP channel");
        }
        RtpChannel newRtp = getChannelForVoIPStation();
        if (newRtp == null) {
            sip.removeSipChannel(phantomStationName);
            throw new TelecomException("Can't get SIP channel");
        }

        newSip.setRtpChannel(newRtp);
        setStation(newSip);
        setBridgedChannel(newRtp);
        newRtp.addChannelListener(getStation());
        getStation().addListener(this);
    }

    @Override
    public boolean isAllowPasswordChange() {
        if (stationLocal == null) {
            return false;
        }
        // Password change is allowed only for station-ID logins whose entity has flag bit 32 set.
        return FlagsUtil.isSet(stationLocal.getFlags(), 32);
    }
    
    @Override
    public StationInfo getStationInfo() {
        if (stationLocal == null) {
            getLog().info("getStationInfo failed, stationLocal is empty");
            return null;
        }
        // The password is read with readWrite false; a null codec profile is reported as an empty
        // CodecProfile.
        SecureValue password = getStationPassword(stationLocal, false);
        CodecProfile cp = codecProfile;
        if (cp == null) {
            cp = new CodecProfile();
        }
        StationInfo si =  new StationInfo(password, cp, softphoneType);
        getLog().debug("getStationInfo({}) invoked", cp);
        return si;
    }
    
    SecureValue getStationPassword(StationLocal station, boolean readWrite) {
        return CustomerVaultUtils.getStationPassword(stationLocal, readWrite);
    }

    @Override
    public void setStationPassword(String newPassword) throws InfException {
        if (this.stationLocal == null) {
            throw new InfException("You are not logged into any station.");
        }

        // A null password or one shorter than 6 characters is rejected before any lookup; any
        // failure while re-finding the entity or storing the password is logged and surfaced as a
        // generic InfException.
        if (newPassword != null && newPassword.length() >= 6) {
            try {
                // reload the station entity instead of using the cached one
                StationLocal stationLocal = LocalHomes.getStationHome(true).findByPrimaryKey(getStationName());
                setStationPassword(stationLocal, newPassword);
            } catch (Exception e) {
                getLog().error("Unable to set password for station '" + getStationName() + "'", e);
                throw new InfException("This feature is temporary unavailable");
            }
        } else {
            throw new InfException("Station password must be at least 6 characters.");
        }
    }

    protected void setStationPassword(StationLocal stationLocal, String password) {
        CustomerVaultUtils.setStationPassword(stationLocal, password);
    }

    /** quality monitoring 
     * set/unset listener for quality calculation.
     * It will be automatically set/unset in channel on its creation/destruction
     */
    @Override
    public synchronized void setQualityListener(RtpQualityStatsListener lst) {
        RtpChannel channel = getBridgedChannel();
        // Without a bridged channel the call is ignored and the listener is not remembered.
        if (channel == null) {
            return;
        }
        // The previous listener is detached from the channel before the new one is stored; passing
        // null just clears it.
        if (qualityListener != null) {
            channel.setQualityListener(null);
        }
        
        qualityListener = lst;

        if (lst != null) {
            channel.setQualityListener(lst);
        }

    }        
    
    @Override
    protected void onNetworkDisconnect() {
        // Clears the call ID set by the last reconnect dial.
        setCallID(null);
    }
    
    @Override
    public CodecProfile getCodecProfile() {
    	return codecProfile;
    }
}
