/*
 * Supplies MCL settings from two sources: configuration properties read at construction, and
 * entity lookups of domains, farms, clusters, regions and campaigns made on each call. Field
 * initializers resolve this host's name, id and VCC URL before the constructor parses the
 * bridge-play and supervisor-transfer domain lists. syncWithDb later rereads the media lock
 * timeout and both lists, while the other flags keep their first values. Domain-based calls go
 * through getDomain, and farm resolution picks the backup or primary farm by this host's HA role.
 * Package-private hooks wrap the property and home lookups so tests can replace them.
 */
package com.syratec.mcl.config;

import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.freedom.FreedomState;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.ha.interfaces.HAStatusLocalHome;
import com.syratec.inf.StationData;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.ClusterLocalHome;
import com.syratec.inf.interfaces.ClusterRole;
import com.syratec.inf.interfaces.DNISLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.RegionLocal;
import com.syratec.inf.interfaces.RegionLocalHome;
import com.syratec.inf.interfaces.StationLocal;
import com.syratec.telecom.ConfigurationRuntimeException;
import com.syratec.util.FlagsUtil;
import com.syratec.util.StrUtils;
import com.syratec.util.VccConfigUtils;
import com.google.common.annotations.VisibleForTesting;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// server settings holder
public class MclConfigManager {
    private static final Logger LOG = LoggerFactory.getLogger(MclConfigManager.class);
    private static final String VCC_URL_PROP = "com.syratec.mcl.vccUrl";
    private static final String RECORDING_PATH_PROP = "com.syratec.mcl.localFsRecordingPath";
    private static final String REMOTE_DOMAIN_DELETE_PROP = "com.syratec.mcl.remoteDomainDelete";
    private static final String SEND_STATION_PASS_PROP = "com.syratec.mcl.sendStationPassword";
    private static final String SEND_NUMBERS_PROP = "com.syratec.mcl.sendNumbers";

    private static final boolean READ_ONLY = false;
    /**
     * Read once when the class loads, defaulting to an empty path, so later property changes are
     * not seen.
     */
    public static final String LOCAL_FS_RECORDING_PATH = PropUtil.getSystemPropertyString(RECORDING_PATH_PROP, "");


    /**
     * Field initializers run in declaration order before the constructor body and call overridable
     * methods such as getThisHostName and getThisHost. A subclass override therefore runs before
     * that subclass's own fields are set.
     */
    private final String vccUrl =  getUrl(getThisHostName());
    /**
     * Falls back to 0L when the host lookup throws.
     */
    private final Long thisHostId = getThisHostIdInternal();

    /**
     * Atomic because revertSendStationPassword flips it at runtime; sendNumbers and
     * remoteDomainDelete below are read only once.
     */
    private final AtomicBoolean sendStationPassword = new AtomicBoolean(getBooleanValue(SEND_STATION_PASS_PROP,false));
    private final boolean sendNumbers = getBooleanValue(SEND_NUMBERS_PROP, false);
    private final boolean remoteDomainDelete = getBooleanValue(REMOTE_DOMAIN_DELETE_PROP, true);
    /**
     * The mode and the domain set are written as two separate volatile writes. In mode 1 the set
     * lists excluded domains; in mode 2 it lists the only included domains.
     */
    volatile Set<Long> bridgePlayDomains;
    volatile int bridgePlayEnabled; // 0 - false, 1-disabled for some domains only, 2 -enabled only for domains list,
    volatile Set<Long> useBridgeForSupTransferDomains;
    volatile int useBridgeForSupTransfer; // 0 - false, 1-disabled for some domains only, 2 -enabled only for domains list,
    /**
     * Defaults to 1000 when the property is absent, and is replaced on each syncWithDb.
     */
    private final AtomicInteger mediaLockTimeout = new AtomicInteger(getIntValue("com.syratec.mcl.mediaLockTimeout", 1000));

    public MclConfigManager() {
        LOG.info("MclConfigManager init thisHostId = {}, vccUrl = {}", thisHostId, vccUrl);
        // Both parsers run here so the mode fields hold a value before any is* query.
        setBridgePlayConfig();
        setUseBridgeForSupTransferDomains();
    }

    /**
     * Parses like setBridgePlayConfig but with its own properties. An empty enabled list gives
     * mode 0, "*" gives mode 1 and reads the disabled list, and any other text gives mode 2.
     * Example: enabled "12,15" sets mode 2 with {12, 15}.
     */
    public void setUseBridgeForSupTransferDomains() {
        try {
            String domains = getStringValue("com.syratec.mcl.useBridgeForSupTransferEnabledDomains", "");
            LOG.info("setUseBridgeForSupTransferDomains enabled for: " + domains);
            if (domains.isEmpty()) {
                this.useBridgeForSupTransfer = 0;
                return;
            }
            if ("*".equals(domains)) {
                this.useBridgeForSupTransfer = 1;
                domains = getStringValue("com.syratec.mcl.useBridgeForSupTransferDisabledDomains", "");
                LOG.info("setUseBridgeForSupTransferDomains disabled for: " + domains);
            } else {
                this.useBridgeForSupTransfer = 2;
            }
            // Splits on commas and parses each part as a Long, so "12, 15" with a space fails in
            // Long.valueOf. Any exception lands in the catch, which forces mode 0 and leaves the
            // previous set untouched.
            this.useBridgeForSupTransferDomains = domains.isEmpty() ? Collections.emptySet() : Stream.of(domains.split(",")).map(Long::valueOf).collect(Collectors.toSet());
        } catch (Exception e) {
            LOG.error("Cannot read bridge for sup transfer config", e);
            this.useBridgeForSupTransfer = 0;
        }
    }

    /**
     * Example: enabled "*" with disabled "5,7" gives mode 1 and {5, 7}. Enabled "*" with an empty
     * disabled list gives mode 1 and an empty set, so no domain is excluded.
     */
    protected void setBridgePlayConfig() {
        try {
            String domains = getStringValue("com.syratec.mcl.bridgePlayEnabledDomains", "");
            LOG.info("setBridgePlayConfig enabled for: " + domains);
            if (domains.isEmpty()) {
                this.bridgePlayEnabled = 0;
                return;
            }
            if (domains.equals("*")) {
                this.bridgePlayEnabled = 1;
                domains = getStringValue("com.syratec.mcl.bridgePlayDisabledDomains", "");
                LOG.info("setBridgePlayConfig disabled for: " + domains);
            } else {
                this.bridgePlayEnabled = 2;
            }
            this.bridgePlayDomains = domains.isEmpty() ? Collections.emptySet() : Stream.of(domains.split(",")).map(Long::valueOf).collect(Collectors.toSet());
        } catch (Exception e) {
            LOG.error("Cannot read bridge play config", e);
            // Falling back to 0 turns bridge play off for every domain after a malformed list.
            this.bridgePlayEnabled = 0;
        }
    }

    /**
     * Mode 1 answers true unless the domain is in the set; mode 2 answers true only for domains in
     * the set; mode 0 answers false. With {5, 7}, mode 1 gives false for 5 and true for 9, while
     * mode 2 gives true for 5 and false for 9.
     */
    public boolean isUseBridgeForSupTransfer(Long domainId) {
        switch (this.useBridgeForSupTransfer) {
            case 1:
                return this.useBridgeForSupTransferDomains.contains(domainId) ? false : true;
            case 2:
                return this.useBridgeForSupTransferDomains.contains(domainId);
            default:
                return false;
        }
    }

    /**
     * Applies the same three-mode rule as isUseBridgeForSupTransfer to the bridge-play mode and
     * set.
     */
    public boolean isPlayBridgeForDomain(Long domainId) {
        switch (this.bridgePlayEnabled) {
            case 1:
                return this.bridgePlayDomains.contains(domainId) ? false : true;
            case 2:
                return this.bridgePlayDomains.contains(domainId);
            default:
                return false;
        }
    }

    public void syncWithDb() {
        // getAndSet stores the new timeout and returns the previous one for the log line.
        int old = this.mediaLockTimeout.getAndSet(getIntValue("com.syratec.mcl.mediaLockTimeout", 1000));
        LOG.info("mediaLockTimeout " + old + "->" + this.mediaLockTimeout.get());
        setBridgePlayConfig();
        setUseBridgeForSupTransferDomains();
    }

    public Long getThisHostId() {
        return thisHostId;
    }

    public boolean isSendStationPassword() {
        return sendStationPassword.get();
    }

    public boolean isSendNumbers() {
        return sendNumbers;
    }

    public boolean isRemoteDomainDelete() {
        return remoteDomainDelete;
    }

    public String getVccUrl() {
        return vccUrl;
    }

    public String getDomainName(Long domainId) {
        return getDomain(domainId).getName();
    }

    public String getMclUrlByNumber(String number) {
        try {
            // Resolves the number to a non-overflow DNIS, then to its partition's domain, then to
            // that domain's MCL URL. Any failure along the chain is logged and yields null.
            DNISLocal dnis = LocalHomes.getDNISHome(READ_ONLY).getNotOverflowDNISByName(number);
            return getMclUrl(dnis.getPartition().getDomain().getId());
        } catch (Exception e) {
            LOG.error("Could not get MCL url by number", e);
        }
        return null;
    }

    public boolean isThisHostForDomain(long domainId) {
        Optional<DomainLocal> dl = Optional.ofNullable(getDomain(domainId));
        // A missing domain host, host or id maps to null, and equals on null is false, so the
        // check falls through to the backup-DC host.
        Long OtherDomainHostId = dl.map(DomainLocal::getDomainHost).map(DomainHostLocal::getHost).map(HostLocal::getId).orElse(null);
        if (thisHostId.equals(OtherDomainHostId))
            return true;
        Long BackupDomainHostId = dl.map(DomainLocal::getBackupDCDomainHost).map(DomainHostLocal::getHost).map(HostLocal::getId).orElse(null);
        // True when this host is the domain's backup-DC host; false when it is neither host.
        return thisHostId.equals(BackupDomainHostId);
    }

    /**
     * The compare-and-set loop flips the flag atomically even under concurrent calls and returns
     * the new value: false becomes true and true is returned.
     */
    public boolean revertSendStationPassword() {
        boolean current;
        do {
            current = sendStationPassword.get();
        } while (!sendStationPassword.compareAndSet(current, !current));
        return !current;
    }

    public StationData getStationData(long partitionId, String agent) throws NamingException, SQLException {
        return StationData.get(partitionId, agent);
    }

    public boolean isGREnabled(long domainId) {
        // True exactly when the domain has a backup-DC farm; getDomain throws for an unknown
        // domain.
        return getDomain(domainId).getBdcNvoipFarm() != null;
    }

    public boolean isGlobalDomain(Long domainId) {
        return FlagsUtil.isSet(getDomain(domainId).getFlags(), 52);
    }

    public boolean isBackupDC(Long domainId) {
        DomainLocal dl = getDomain(domainId);
        return isBackupDC(dl);
    }

    /**
     * Chooses the backup-DC farm when the HA service reports this domain host as the domain's
     * backup, and the primary farm otherwise. If the HA session cannot be created or the check
     * fails, the error is logged and the domain's own farm is used instead.
     */
    public Long getFarmId(Long domainId) {
        DomainLocal dl = getDomain(domainId);
        try {
            HAStatusLocal haStatusSessionIsBackup = getHaStatusHome().create();
            if (haStatusSessionIsBackup.isHostBackupForDomain(dl, getThisDomainHost())) {
               return dl.getBdcNvoipFarm().getId();
            }
            return dl.getPdcNvoipFarm().getId();
        } catch (CreateException e) {
            LOG.error("Could not create HAStatusHome", e);
        } catch (FinderException | NamingException e) {
            LOG.error("Could not check if this domain is in backup DC for domain with id: " + dl.getId(), e);
        }
        LOG.debug("Trying to get farm id directly from farm for domain {} ", domainId);
        return dl.getFarm().getId();
    }

    public String getMclUrl(Long domainId) {
        Long farmId = getFarmId(domainId);
        for (ClusterLocal cluster : getClusters(farmId)) {
            if (cluster.getRegion().getIsUsa()) {
                Integer port = cluster.getPort();
                String virtualAddress = cluster.getVirtualAddress();
                LOG.debug("Found Voice API USA cluster with {}:{}", virtualAddress, port);
                return String.format("http://%s:%s", virtualAddress, port);
            }
        }
        LOG.error("Could not find Voice API USA cluster please check your configuration");
        return null;
    }

    public Collection<MclCampaignConfig> getCampaignConfigs(Long domainId) {
        PDCampaignLocalHome campaignLH = getPdCampaignLocalHome(domainId);
        // Campaign homes are per partition, so the domain's partition selects the home before the
        // search by domain id.
        return campaignLH.findByDomainId(domainId).stream().map(cpgLocal -> new MclCampaignConfig(cpgLocal.getId(), cpgLocal.getName(), cpgLocal.getExtension())).collect(Collectors.toList());
    }

    public MclCampaignConfig getCampaignConfig(Long domainId, Long campaignId) {
        try {
            PDCampaignLocalHome campaignLH = getPdCampaignLocalHome(domainId);
            PDCampaignLocal cpgLocal = campaignLH.findById(campaignId);
            return new MclCampaignConfig(cpgLocal.getId(), cpgLocal.getName(), cpgLocal.getExtension());
        } catch (FinderException e) {
            LOG.error("Could not find campaign by its id {} for domain {}", campaignId, domainId);
        }
        return null;
    }

    /**
     * Takes the first enabled REGISTER cluster of the domain's farm in the given region, or in a
     * USA region when regionId is null. Returns host:port with no scheme, and throws
     * ClusterNotFoundException when no cluster matches.
     */
    public String getStationRegistrar(long domainId, Long regionId) {
        Long farmId = getFarmId(domainId);
        ClusterLocal cluster = getClusters(farmId, regionId, ClusterRole.REGISTER.getId()).stream().findFirst().orElseThrow(() -> new ClusterNotFoundException(regionId, farmId, domainId));
        return String.format("%s:%s", cluster.getVirtualHost(), cluster.getPort());
    }

    /**
     * Returns null, with a log entry, for a null or empty name and for a name with no region.
     * FinderException never reaches the caller.
     */
    public Long getRegionIdByName(String region) {
        if (StrUtils.isEmpty(region)) {
            LOG.error("Region name is empty or null {}", region);
            return null;
        }
        try {
            return getRegionHome().findByName(region).getId();
        } catch (FinderException e) {
            LOG.error("Could not find region by its name {}", region);
            return null;
        }
    }

    String getThisHostName() {
        try {
            // Returns null on failure. Unless the VCC URL property is set, getUrl then formats
            // that null into the default URL as "null".
            return PropUtil.getThisHostName();
        } catch (NameNotFoundException e) {
            LOG.error("Exception occurs during getting this host name: ", e);
            return null;
        }
    }

    private Long getThisHostIdInternal() {
        try {
            return getThisHost().getId();
        } catch (NamingException | FinderException e) {
            LOG.error("Cannot get Id of the host, using default value \"0L\"", e);
            return 0L;
        }
    }

    private static String getUrl(String hostName) {
        return PropUtil.getSystemPropertyString(VCC_URL_PROP,String.format("http://%s:8080/mcl/", hostName));
    }

    /**
     * Same HA check as getFarmId; any lookup failure is logged and reported as not backup.
     */
    private boolean isBackupDC(DomainLocal dl) {
        try {
            HAStatusLocal haStatusSessionIsBackup = getHaStatusHome().create();
            return haStatusSessionIsBackup.isHostBackupForDomain(dl,  getThisDomainHost());
        } catch (CreateException e) {
            LOG.error("Could not create HAStatusHome", e);
        } catch (FinderException | NamingException e) {
            LOG.error("Could not check if this domain is in backup DC for domain with id: " + dl.getId(), e);
        }
        return false;
    }

    @NotNull
    private PDCampaignLocalHome getPdCampaignLocalHome(Long domainId) {
        DomainLocal domainLocal = getDomain(domainId);
        Long partitionId = domainLocal.getPartition().getId();
        return getLocalHome(partitionId);
    }

    /**
     * All domain lookups pass through here, so a missing domain id surfaces as an unchecked
     * ConfigurationRuntimeException instead of a checked FinderException.
     */
    private DomainLocal getDomain(Long domainId) {
        try {
            return getDomainHome().findByPrimaryKey(domainId);
        } catch (FinderException e) {
            LOG.error("Could not find domain {} by it's primary key", domainId);
            throw new ConfigurationRuntimeException(e);
        }
    }

    public int getMclMediaLockTimeout() {
        return this.mediaLockTimeout.get();
    }

    /*************************************
     *  Class properties invocations
     ************************************/

    @VisibleForTesting
    int getIntValue(String propertyName,  int defaultValue) {
        return VccConfigUtils.getIntValue(propertyName, defaultValue);
    }

    @VisibleForTesting
    boolean getBooleanValue(String sendStationPassProp, boolean b) {
        return VccConfigUtils.getBooleanValue(sendStationPassProp,b);
    }

    @VisibleForTesting
    String getStringValue(String propertyName, String s) {
        return VccConfigUtils.getPropertyValue(propertyName,s);
    }


    /*************************************
     *  Class invocations
     ************************************/

    @VisibleForTesting
    DomainHostLocal getThisDomainHost() throws NamingException, FinderException {
        return EJBUtils.getThisDomainHost(READ_ONLY);
    }

    @VisibleForTesting
    @NotNull
    PDCampaignLocalHome getLocalHome(Long partitionId) {
        return PDCampaignUtil.getLocalHome(partitionId);
    }

    @VisibleForTesting
    HostLocal getThisHost() throws NamingException, FinderException {
        return EJBUtils.getThisHost(READ_ONLY);
    }

    @VisibleForTesting
    RegionLocalHome getRegionHome() {
        return LocalHomes.getRegionHome(READ_ONLY);
    }

    @VisibleForTesting
    HAStatusLocalHome getHaStatusHome() {
        return LocalHomes.getHAStatusHome();
    }

    @VisibleForTesting
    DomainLocalHome getDomainHome() {
        return LocalHomes.getDomainHome(READ_ONLY);
    }

    @VisibleForTesting
    ClusterLocalHome getClusterHome() {
        return LocalHomes.getClusterHome(READ_ONLY);
    }

    /**
     * Only enabled clusters with the VFE role count; a finder failure becomes
     * ConfigurationRuntimeException.
     */
    private Collection<ClusterLocal> getClusters(Long farmId) {
        try {
            return getClusterHome().findByFarmClusterRoleClusterState(farmId, ClusterRole.VFE.getId(), FreedomState.ENABLED.getDbValue());
        } catch (FinderException e) {
            LOG.error("Could not find clusters by farmId {}, cluster role 'VFE' and Freedom state 'Enabled'", farmId);
            throw new ConfigurationRuntimeException(e);
        }
    }

    public Collection<ClusterLocal> getClusters(Long farmId, Long regionId, Long roleId) {
        try {
            ClusterLocalHome clusterHome = getClusterHome();
            // A null region switches to the finder for the farm's USA region.
            if (regionId != null) {
              return clusterHome.findByFarmClusterRoleClusterStateRegion(farmId, roleId, FreedomState.ENABLED.getDbValue(), regionId);
            } else {
                return clusterHome.findByFarmClusterRoleClusterStateUsaRegion(farmId, roleId, FreedomState.ENABLED.getDbValue());
            }
        } catch (FinderException e) {
            LOG.error("Could not find clusters by farmId {} and region {} with role {}", farmId, regionId, roleId);
            throw new ConfigurationRuntimeException(e);
        }
    }

    /**
     * Returns the region of an enabled USA cluster in the farm, or null when there is none or the
     * finder fails. When several match, findAny does not define which one is used.
     */
    public RegionLocal getLocalRegion(Long farmId) {
        try {
            Collection<ClusterLocal> clusters = getClusterHome().findUSAClustersByFarm(farmId, FreedomState.ENABLED.getDbValue());
            if (CollectionUtils.isNotEmpty(clusters)){
                return clusters.stream().findAny().map(ClusterLocal::getRegion).orElse(null);
            }
        } catch (FinderException ignore) {
            LOG.debug("Could not find clusters for farm {}, got exception instead", farmId);
        }
        return null;
    }

    public RegionData getRegionData(StationLocal station, PartitionLocal parent, Region localRegion) {
        return new RegionData(station,parent, localRegion);
    }
}
