/*
 * Manages one agent station on the media layer. It checks the station against configuration,
 * registers it remotely through MclApi, binds it to a channel from MclChannelService, and dials
 * that channel when the station reconnects. init must run first: it resolves the codec profile,
 * region data and SIP proxies, creates the remote station, and records this object in the
 * softphones map shared through the channel service. reconnectStation releases the old channel and
 * dials a fresh one; for PSTN stations it also opens a CDR session and participant, which
 * hangUpPstnStationSession later closes. endStation undoes the binding and removes the map entry.
 */
package com.syratec.mcl;

import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.ha.migration.HaLmUtils;
import com.syratec.inf.SecureValue;
import com.syratec.inf.StationData;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.cdr.interfaces.CDRFactory;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.PSTNParticipantParams;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.CodecProfileLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.StationLocal;
import com.syratec.inf.station.NetworkStation;
import com.syratec.inf.station.StationInfo;
import com.syratec.inf.station.StationListener;
import com.syratec.inf.station.StationType;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.syratec.mcl.api.MclApi;
import com.syratec.mcl.config.ClusterNotFoundException;
import com.syratec.mcl.config.MclConfigManager;
import com.syratec.mcl.config.Region;
import com.syratec.mcl.config.RegionData;
import com.syratec.telecom.CallData;
import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.ConfigurationRuntimeException;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.PstnAllocations;
import com.syratec.telecom.SBCInfo;
import com.syratec.telecom.interfaces.RtpQualityStatsListener;
import com.syratec.verint.ris.OTGRecord;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.ObjectNotFoundException;

import org.jetbrains.annotations.Nullable;

public class MclStation extends NetworkStation<MclPstnChannel, MclPstnChannel> {

    /**
     * Pause in milliseconds before login tones, read from a system property with a default of
     * 2000.
     */
    static final int LOGIN_TONE_PAUSE = PropUtil.getSystemPropertyInt("com.syratec.mcl.pauseLoginTonesMs", 2000);

    private final PartitionLocal part;
    private CodecProfile codecProfile = null;
    private StationLocal stationLocal = null;
    private String sipRecOtgName = null;
    private int softphoneType = -1;
    RtpQualityStatsListener qualityListener = null;
    private final MclChannelService chanService;

    private final MclApi api;
    final long domainId;
    final CallLog callLog;
    final String stationId;
    final MclConfigManager cfg;
    final CallCenterService ccs;

    /**
     * The CDR session and participant exist only between a PSTN reconnect and the next hang-up;
     * hangUpPSTNParticipant clears both.
     */
    private CDRSession stationSession;
    private PSTNParticipant stationParticipant;
    /**
     * Set by the first init, so later init calls skip deleting and re-creating the remote station.
     */
    private boolean reinit = false;
    private String sipProxy = null;
    private String backupSipProxy = null;
    private RegionData regionData = RegionData.empty();

    /**
     * Map shared through the channel service and keyed by station ID; an entry means the mapped
     * station holds that ID.
     */
    final ConcurrentHashMap<String, MclStation> softphones;

    /**
     * Call ID of the bound channel, or null before init binds one or after endStation clears it.
     */
    @Override
    protected String getCallID() {
        final MclPstnChannel chan = getStation();
        if (chan != null) {
            return chan.getCallId();
        }
        return null;
    }

    /**
     * Ignores the requested role and always reports the pupil role.
     */
    @Override
    public ConferenceChannel.ConfereeRole setStationRole(ConferenceChannel.ConfereeRole role) {
        return ConferenceChannel.ConfereeRole.PUPIL_ROLE;
    }


    /**
     * PSTN stations present the domain's ANI; all other stations present a phantom name built from
     * the station name by createPhantomStationName.
     */
    public String getAni() {
        if (StationType.PSTN.equals(getStationType())) {
            return getDomainSettings().getAni();
        }
        return createPhantomStationName(getStationName());
    }

    /**
     * The API builds the station ID from the station name and type name. That ID is the key for
     * remote create and delete and for the softphones map.
     */
    public MclStation(Long userID, PartitionLocal part, DomainLocal domain,
                      CallCenterService cs,
                      StationListener listener, StationType stationType, String stationName,
                      String label, MclChannelService chanService, MclConfigManager cfg) {
        super(userID, domain, cs, listener, stationType, stationName, label);
        this.ccs = cs;
        callLog = cs.getCallLog();
        this.part = part;
        this.chanService = chanService;
        this.api = chanService.getApi();
        this.domainId = domain.getId();
        this.stationId = api.formStationId(getStationName(), stationType.getName());
        this.cfg = cfg;

        this.softphones = chanService.getSoftphones();
    }


    /**
     * Names without '@' are looked up by ID in the partition and in configuration. A missing
     * station becomes InvalidAccountException code 23; other lookup errors become
     * ServerUnavailableException with the cause attached. The login is refused when the station or
     * group flags mark it inactive, or when a softphone-type login uses a station lacking flag 33.
     * On success it sets the codec profile, softphone type, region data and both SIP proxies.
     * Names containing '@' are direct SIP stations; they are allowed only with the VOIP type and
     * get the partition's default codec profile.
     */
    private void initVoip() throws InvalidAccountException, ServerUnavailableException {
        if (getStationName().indexOf('@') == -1) {
            getLog().debug("going to find station by id");
            final StationData si;
            try {
                this.stationLocal = this.part.findStationById(getStationName());
                si = this.cfg.getStationData(this.part.getId(), getStationName());
            } catch (ObjectNotFoundException e) {
                throw (new InvalidAccountException("Unknown station ID specified: " + getStationName(), 23));
            } catch (Exception e) {
                final ServerUnavailableException ex = new ServerUnavailableException(e.toString(), 1);
                ex.initCause(e);
                throw ex;
            }

            if (si == null) {
                throw (new InvalidAccountException("Unknown station ID specified: " + getStationName(), 23));
            }
            if (FlagsUtil.isSet(si.flags, 0)) {
                throw (new InvalidAccountException("This station ID is not currently active.",
                        22));
            }
            if (getStationType() == StationType.Softphone && !FlagsUtil.isSet(si.flags, 33)) {
                final String msg = "This station ID can not be used with softphone station type.";
                getLog().info("{}, station ID={}", msg, getStationName());
                throw (new InvalidAccountException(msg, 25));
            }
            if (FlagsUtil.isSet(si.groupFlags, 0)) {
                throw (new InvalidAccountException("This station group is not currently active.",
                        22));
            }

            this.codecProfile = si.codecProfile;
            // Domains that cannot use different softphones get the fixed type 2 instead of the
            // station's own setting.
            if (getDomain().canUseDifferentSoftphones()){
                this.softphoneType = si.softphone_type;
            } else {
                this.softphoneType = 2;
            }

            // Region data must be set before the proxy lookups below, because both read its region
            // IDs.
            regionData = cfg.getRegionData(stationLocal, ccs.getPartitionLocal(), getLocalRegion());

            try {
                sipProxy = retrieveSipProxy();
                backupSipProxy = retrieveBackupSipProxy();
            } catch (ConfigurationRuntimeException cre) {
                getLog().error("initVoip(): ", cre);
                throw(new InvalidAccountException("Wrong configuration of SIP proxies.", 22));
            }

        } else {
            getLog().debug("going to check for direct sip station");
            if (getStationType() != StationType.VOIP) {
                final String msg = "Use gateway station type for direct SIP station";
                getLog().info("{}, provided: stationName={}, stationType={}", msg, getStationName(), getStationType());
                throw (new InvalidAccountException(msg, 24));
            }
            getLog().debug("going to get direct station local endpoint");

            codecProfile = StationData.getDefaultCodecProfile(this.part.getId());
        }
    }

    /**
     * Finds the codec profile ID by falling back from the station to its station group, then the
     * partition, then the partition's provider. Without a station record only the partition's
     * profile is checked. Returns null when none is set.
     */
    private Long getCodecProfileId() {
        if (this.stationLocal == null) {
            CodecProfileLocal cpl = this.part.getCodecProfile();
            return cpl == null ? null : cpl.getId();
        } else {
            CodecProfileLocal cpl = this.stationLocal.getCodecProfile();
            if (cpl != null) return cpl.getId();
            cpl = this.stationLocal.getStationGroup().getCodecProfile();
            if (cpl != null) return cpl.getId();
            cpl = this.part.getCodecProfile();
            if (cpl != null) return cpl.getId();
            cpl = this.part.getProvider().getCodecProfile();
            return (cpl == null) ? null : cpl.getId();
        }
    }


    /**
     * First sleeps LOGIN_TONE_PAUSE ms when domain flag 33 is set or the codec profile has bit 0
     * clear. Tones play only if a channel is bound.
     */
    @Override
    public void playLoginTones() {
        if (FlagsUtil.isSet(getDomain().getFlags(), 33) || (codecProfile != null && (codecProfile.flags & 1L) == 0)) {
            HaLmUtils.wrapException(() -> {
                Thread.sleep(LOGIN_TONE_PAUSE);
                return null;
            });
        }
        final MclPstnChannel chan = getStation();
        if (chan != null) {
            getStation().playLoginTonesSync();
        }
    }

    /**
     * Validates VOIP and softphone stations through initVoip, looks up the recording OTG name,
     * chooses the remote station type, creates the remote station once, then registers in
     * softphones and binds a channel. A null or empty station name returns without doing anything.
     */
    @Override
    public void init() throws InvalidAccountException, ServerUnavailableException {
        getLog().debug("Attempting initMclStation2 - stationName={}", getStationName());
        Long sipUserName = null;
        String password = null;
        if (getStationName() == null || getStationName().length() == 0) return;
        if (getStationType().equals(StationType.VOIP) || getStationType().equals(StationType.Softphone)) {
            initVoip();
            try {
                // A numeric station name becomes the SIP user name, e.g. "1234" gives 1234; any
                // other name leaves it null.
                sipUserName = Long.valueOf(getStationName()).longValue();
            } catch (Exception ex) {
                sipUserName = null;
            }
            // The station password is sent only for ID-based stations, and only when configuration
            // asks for it.
            if ((getStationName().indexOf('@') == -1) && cfg.isSendStationPassword()) {
                password = getStationInfo().password.getValue();
            }
        }
        sipRecOtgName = null;
        // When domain flag 43 is set, the domain's OTG record supplies the OTG name that
        // reconnectStation later passes as a dial parameter; with no record it stays null.
        if (FlagsUtil.isSet(getDomain().getFlags(), 43)) {
            final Optional<OTGRecord> otgRecord = getCCS()
                    .getOtgService().lookupOTG(getDomain().getId());
            if (otgRecord.isPresent()) {
                sipRecOtgName = otgRecord.get().getFullOTG();
            }
            getLog().debug("[stationName={}]: will use OTG param: {}", getStationName(), sipRecOtgName);
        }
        String group = null;
        String number = null;
        String uri = null;
        String type = "softphone";
        // The type is "gateway", with the name as URI, when the name has '@'. It is "pstn", with a
        // provider-formatted number, for PSTN stations. Otherwise it stays "softphone".
        if (getStationName().indexOf('@') != -1) {
            type = "gateway";
            uri = getStationName();
        } else if (StationType.PSTN.equals(getStationType())) {
            type = "pstn";
            // A null bill rate refuses the PSTN station with code 12 before anything is created
            // remotely.
            final CallBillRate rate = this.callLog.getBillRateForNumber(getDomainSettings().getAni(), getStationName(), CallType.STATION.getLegacyTypeId());
            if(rate == null){
                getLog().warn("Could not create pstn station (Insufficient Funds): stationName={}", getStationName());
                throw (new InvalidAccountException("Could not create pstn station. Insufficient funds.", 12));
            }
            // Only the first group in the rate's group list picks the SIP provider whose patterns
            // format the dialed number.
            group = PstnAllocations.splitGroups(rate.getGroup()).iterator().next();
            final MclSipProvider info = api.getMclService().getProviderInfo(group);
            number = info.formatNumber(getStationName());
        }

        if (reinit == false) {
            reinit = true;
            // Deletes any remote station with this ID before creating it, so a leftover entry
            // cannot block creation; a failed create raises InvalidAccountException.
            api.deleteStation(stationId);
            if (!this.api.createStation(this.stationId, sipUserName, password, type, number, uri, getCodecProfileId(),
                    regionData.getPrimaryRegionName(), regionData.getSecondaryOrBackUpRegionName()).isOk()) {
                throw (new InvalidAccountException("Could not create station on FVS side", 22));
            }
        }

        // After this entry is added, isAvailable returns false for this station ID unless the
        // station is PSTN.
        softphones.put(this.stationId, this);
        // The channel records the carrier group, which is null for non-PSTN stations, and this
        // station then listens for the channel's events.
        final MclPstnChannel chan = this.chanService.getChannelForStation(stationId, getUserID());
        chan.setGroup(group);
        setStation(chan);
        chan.addListener(this);
    }

    void setRegionData(RegionData regionData) {
        this.regionData = regionData;
    }

    /**
     * PSTN stations are always reported available; others only while no station holds their ID in
     * softphones.
     */
    @Override
    public boolean isAvailable() {
        return this.getStationType().equals(StationType.PSTN) || !softphones.containsKey(stationId);
    }

    @Override
    public boolean isAllowPasswordChange() {
        return false;
    }

    /**
     * Returns null when no station record was loaded, as for direct SIP and PSTN stations.
     * Otherwise the password comes from the customer vault, and a missing codec profile is
     * replaced by a new CodecProfile.
     */
    @Override
    public StationInfo getStationInfo() {
        if (stationLocal == null) {
            getLog().info("getStationInfo failed, stationLocal is empty");
            return null;
        }
        final SecureValue password = CustomerVaultUtils.getStationPassword(stationLocal, false);
        CodecProfile cp = codecProfile;
        if (cp == null) cp = new CodecProfile();
        final StationInfo si = new StationInfo(password, cp, softphoneType);
        getLog().debug("getStationInfo({},{}) invoked", password, cp);
        return si;
    }

    @Override
    public void setStationPassword(String newPassword) throws InfException {

    }


    /**
     * Order: stop listening to and hang up the bound channel, close any PSTN CDR session, release
     * the bridged media channel, then drop the map entry and unbind the station.
     */
    @Override
    protected void endStation() {
        if (getStation() != null) {
            getStation().removeListener(this);
            getStation().hangUp();
        }
        hangUpPstnStationSession(false);
        releaseVoIPChannels();
        // Removes the entry only if it still maps to this object, so ending an older station does
        // not evict a newer one with the same ID.
        if (this.equals(softphones.get(stationId))) {
            softphones.remove(stationId);
        }
        setStation(null);
    }

    /**
     * Unbridges the channel, then releases it through the call-center service; does nothing when
     * no channel is bridged.
     */
    private void releaseVoIPChannels() {
        final MclPstnChannel rtp = getBridgedChannel();
        if (rtp != null) {
            getLog().debug("stationName={} releasing Mcl channel {}", getStationName(), rtp);
            setBridgedChannel(null);
            getCS().releaseMediaChannel(rtp);
        }
    }

    /**
     * Restarts by reconnecting with a 15000 ms dial timeout.
     */
    @Override
    protected int restartStation() {
        return reconnect(15000);
    }

    public String getDirectStationLocalEndpoint(String stationName) {
        if (stationName.toLowerCase().matches("^\\p{Graph}+@(\\p{Graph}+\\.)*ucn\\.net$")) {
            int i = stationName.indexOf('@');
            return stationName.substring(0, i);
        }
        return stationName.replace('@', '-').replace(':', '-');
    }


    /**
     * ID-based names get a "P" prefix, e.g. "4155550100" gives "P4155550100"; direct SIP names go
     * through getDirectStationLocalEndpoint.
     */
    private String createPhantomStationName(String stationName) {
        if (stationName.indexOf('@') == -1) {
            return "P" + stationName;
        } else {
            return getDirectStationLocalEndpoint(stationName);
        }
    }

    /**
     * Releases any previous channel and builds dial parameters: timeout, ANI, agent, OTG name,
     * plus extra SIP headers from the call-center service. It then binds a new channel as both
     * station and bridged channel and dials it. Returns the dial event, where 0 or more means
     * connected; returns -1 for a PSTN station without a bill rate.
     */
    @Override
    protected int reconnectStation(int dialTimeoutMsec) {
        getLog().info("Attempting hangUpPstnStationSession: stationName={}", getStationName());
        if (getStation() != null) {
            getStation().removeListener(this);
            if (getStation().hasConnection()) {
                getStation().hangUp();
            }
            this.chanService.releasePstnChannel(getStation());
        }

        final DialParams params = new DialParams(getUserID());
        params.setTimeoutMS(dialTimeoutMsec);
        params.setAni(getAni());
        params.setAgentId(getUserID());
        params.setOtgName(sipRecOtgName);
        Multimap<String, String> headers = params.getSipHeaders();
        headers.putAll(getCCS().getVerintSipHeaders());
        params.setSipHeaders(headers);

        final MclPstnChannel channel = this.chanService.getChannelForStation(this.stationId, getUserID());
        setStation(channel);
        setBridgedChannel(channel);

        // A PSTN station first closes any earlier CDR session, then opens a new session and
        // participant with the domain ANI and the station name as DNIS. The participant's ID goes
        // into the SBC info for the dial.
        if (getStationType().equals(StationType.PSTN)) {
            hangUpPstnStationSession(false);
            final CDRFactory cdrFactory = this.callLog;
            stationSession = cdrFactory.createSession(SessionParams.builder(CallType.STATION).build());
            PSTNParticipant pstnParticipant = null;
            try {
                pstnParticipant = stationSession.createPSTNParticipant(PSTNParticipantParams.builder(CallType.STATION)
                        .setANI(getDomainSettings().getAni())
                        .setDNIS(getStationName())
                        .setUserId(getUserID())
                        .build());
                stationParticipant = pstnParticipant;

                final CallBillRate rate = this.callLog.getBillRateForNumber(getDomainSettings().getAni(), getStationName(), CallType.STATION.getLegacyTypeId());
                // Without a rate, the new CDR session is closed, the channel is released and -1 is
                // returned without dialing.
                if (rate == null) {
                    getLog().warn("Could not create pstn station (Insufficient Funds): stationName={}", getStationName());
                    hangUpPstnStationSession(false);
                    setStation(channel);
                    setBridgedChannel(channel);
                    this.chanService.releasePstnChannel(getStation());

                    return -1;
                }
                final String group = PstnAllocations.splitGroups(rate.getGroup()).iterator().next();
                channel.setGroup(group);
                if (group != null) {
                    stationParticipant.setCarrierName(group);
                }
            } catch (Exception e) {
                // Errors while creating the participant or reading the rate are only logged here,
                // and the code continues toward the dial.
                getLog().error("err", e);
            }

            params.setSBCInfo(new SBCInfo(getPartitionId(), pstnParticipant.getId()));
        }

        channel.dial(this, params);
        // Blocks for up to the dial timeout waiting for the result of the dial started just above.
        CallData callData = waitDialResult(dialTimeoutMsec);
        final int dialEvent = callData.getDialEvent();

        // On success, the PSTN participant is marked connected and listeners are told
        // asynchronously; on failure, the CDR session is closed.
        if (dialEvent >= 0) {
            if (stationParticipant != null) {
                stationParticipant.pstnConnected(0, false);
            }
            channel.addListener(this);
            onStationConnected();
        } else {
            hangUpPstnStationSession(false);
        }
        return dialEvent;
    }

    /**
     * Notifies each station listener on a call-center task rather than on the dialing thread.
     */
    private void onStationConnected() {
        this.ccs.executeTask(new Runnable() {
            public void run() {
                for (final StationListener listener : getStationListeners()) {
                    listener.onStationConnected();
                }
            }
        });
    }

    /**
     * Does nothing unless a PSTN CDR session and participant are both open. Otherwise it hangs up
     * and resets the bound channel, then closes the CDR records, passing on whether the far end
     * disconnected.
     */
    private void hangUpPstnStationSession(boolean farEndDisconnected) {
        if (stationSession == null || stationParticipant == null) return;

        getLog().info("Attempting hangUpPstnStationSession: stationName={}", getStationName());
        if (getStation() != null) {
            getStation().removeListener(this);
            if(getStation().hasConnection()) {
                getStation().hangUp();
            }
            getStation().reset();
        }
        hangUpPSTNParticipant(farEndDisconnected);
    }

    /**
     * Marks the participant disconnected and sets the session disposition, then clears both, so a
     * second call does nothing.
     */
    private void hangUpPSTNParticipant(boolean farEndDisconnected) {
        if (stationSession == null || stationParticipant == null) return;
        if (!getStationType().equals(StationType.PSTN)) return;
        if (stationParticipant != null) {
            stationParticipant.disconnected(0, farEndDisconnected);
            stationParticipant = null;
        }
        if (stationSession != null) {
            stationSession.setDisposition(0, -22, null);
            stationSession = null;
        }
    }

    @Override
    public int forceRestart(long timeout) {
        return forceRestartImpl(timeout);
    }

    /**
     * A network disconnect closes the PSTN session with the far-end flag set.
     */
    @Override
    protected void onNetworkDisconnect() {
        hangUpPstnStationSession(true);
    }

    /**
     * Registrar of the primary region for this domain; initVoip calls it only after region data is
     * set.
     */
    private String retrieveSipProxy(){
        return this.cfg.getStationRegistrar(this.domainId, regionData.getPrimaryRegionId());
    }

    @Override
    public String getSipProxy() {
        return sipProxy;
    }

    /**
     * For each role, lists the host of the first cluster in the primary region and, unless it
     * equals the primary, the host for the secondary or backup region. E.g. primary "a.host:5060"
     * and secondary "b.host" give [a.host:5060, b.host], while equal non-null hosts give one
     * entry. A missing host appears as null, and null roleIds give an empty map.
     */
    @Override
    public Map<Long, List<String>> getClustersByRole(Long... roleIds) {
        if (roleIds == null) {
            return Collections.emptyMap();
        }

        Map<Long, List<String>> clustersByRoles = new HashMap<>();

        Long farmId = this.cfg.getFarmId(this.domainId);

        for (Long roleId : roleIds) {
            List<String> clusterUrls = new ArrayList<>();

            String primaryRegion = getClusterHost(farmId, regionData.getPrimaryRegionId(), roleId);
            String secondaryRegion = getClusterHost(farmId, regionData.getSecondaryOrBackUpRegionId(), roleId);

            clusterUrls.add(primaryRegion);
            if (secondaryRegion == null || !secondaryRegion.equals(primaryRegion))
                clusterUrls.add(secondaryRegion);

            clustersByRoles.put(roleId, clusterUrls);
        }

        return clustersByRoles;
    }

    /**
     * The first cluster for the farm, region and role, as host or host:port, or null when there is
     * none.
     */
    private @Nullable String getClusterHost(Long farmId, Long regionId, Long roleId) {
        return this.cfg.getClusters(farmId, regionId, roleId).stream()
                .findFirst()
                .map(this::getFullHostNameFromCluster).orElse(null);
    }

    /**
     * A null or 0 port gives the bare virtual host; otherwise "host:port", e.g. port 8443 gives
     * "media.host:8443".
     */
    private String getFullHostNameFromCluster(ClusterLocal cluster) {
        Integer port = cluster.getPort();
        String host = cluster.getVirtualHost();
        return port == null || port.equals(0) ? host : String.format("%s:%s", host, port);
    }

    /**
     * Returns null when the backup region equals the primary or has no cluster, so
     * getBackupSipProxy can be null while getSipProxy is set.
     */
    private String retrieveBackupSipProxy(){
        final Long regionId = regionData.getSecondaryOrBackUpRegionId();
        if (Objects.equals(regionData.getPrimaryRegionId(), regionId)) {
            // no separate backup region
            return null;
        }

        try {
            return this.cfg.getStationRegistrar(this.domainId, regionId);
        } catch (ClusterNotFoundException ex) {
            getLog().warn("No cluster found for domain {} on region {}", domainId, regionId);
            return null;
        }
    }

    @Override
    public Region getLocalRegion() {
        return chanService.getLocalRegion();
    }

    /**
     * Null until initVoip runs for an ID-based station, and also null when there is no separate
     * backup region.
     */
    @Override
    public String getBackupSipProxy() {
        return backupSipProxy;
    }

    @Override
    public CodecProfile getCodecProfile() {
        return codecProfile;
    }
}
