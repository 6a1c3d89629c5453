/*
 * Hands out EJB local home objects for many entity types, each chosen by its home interface class
 * and a flag for read-write or read-only mode. Every accessor, static or instance, goes through
 * the private get. get checks an overlay map for the chosen mode, then that mode's main cache, and
 * only when both miss does it build a JNDI name with getJNDIName, look it up through JndiUtils and
 * store the result in the main cache. All four maps are static, so every caller and the singleton
 * share them. The overlays change only through addToCacheOverlay, removeFromCacheOverlay and the
 * two clear methods, which lets code put a chosen home in place of a class without going to JNDI.
 */
package com.syratec.inf.ejb;

import com.syratec.filerepl.interfaces.NASFileReplicationLocalHome;
import com.syratec.ha.interfaces.HAOperandLocalHome;
import com.syratec.ha.interfaces.HAOperandTypeLocalHome;
import com.syratec.ha.interfaces.HAOperationLocalHome;
import com.syratec.ha.interfaces.HAOperationTypeLocalHome;
import com.syratec.ha.interfaces.HAStatusLocalHome;
import com.syratec.inf.acct.interfaces.AccountCategoryLocalHome;
import com.syratec.inf.acct.interfaces.AccountLocalHome;
import com.syratec.inf.acct.interfaces.AccountProfileLocalHome;
import com.syratec.inf.acct.interfaces.AcctLogEntryLocalHome;
import com.syratec.inf.acct.interfaces.AcctLogLocalHome;
import com.syratec.inf.acct.interfaces.AcctStmtEntryLocalHome;
import com.syratec.inf.acct.interfaces.AcctStmtLocalHome;
import com.syratec.inf.acct.interfaces.BillRateLocalHome;
import com.syratec.inf.acct.interfaces.CarrierGroupLocalHome;
import com.syratec.inf.acct.interfaces.CarrierLocalHome;
import com.syratec.inf.acct.interfaces.DialPlanLocalHome;
import com.syratec.inf.acct.interfaces.ExtentsLocalHome;
import com.syratec.inf.acct.interfaces.IntlBillRateLocalHome;
import com.syratec.inf.acct.interfaces.LocationLocalHome;
import com.syratec.inf.acct.interfaces.RoutingPriorityLocalHome;
import com.syratec.inf.interfaces.AnalyticsSpaceLocalHome;
import com.syratec.inf.interfaces.AreaCodeLocalHome;
import com.syratec.inf.interfaces.AudioEncoderHostRankLocalHome;
import com.syratec.inf.interfaces.BackupGroupLocalHome;
import com.syratec.inf.interfaces.BlacklistedPasswordLocalHome;
import com.syratec.inf.interfaces.CallProgressToneLocalHome;
import com.syratec.inf.interfaces.CloudAuthTypeLocalHome;
import com.syratec.inf.interfaces.CloudClientLocalHome;
import com.syratec.inf.interfaces.CloudClientTypeLocalHome;
import com.syratec.inf.interfaces.CloudEnvLocalHome;
import com.syratec.inf.interfaces.CloudEnvPropertyLocalHome;
import com.syratec.inf.interfaces.ClusterLocalHome;
import com.syratec.inf.interfaces.ClusterMemberLocalHome;
import com.syratec.inf.interfaces.ClusterPropertiesLocalHome;
import com.syratec.inf.interfaces.ClusterRoleLocalHome;
import com.syratec.inf.interfaces.CodecProfileLocalHome;
import com.syratec.inf.interfaces.CompanyLocalHome;
import com.syratec.inf.interfaces.CompanyPropertyLocalHome;
import com.syratec.inf.interfaces.ContactLocalHome;
import com.syratec.inf.interfaces.CountryCodeLocalHome;
import com.syratec.inf.interfaces.DBOdsReplPropsLocalHome;
import com.syratec.inf.interfaces.DBServerLocalHome;
import com.syratec.inf.interfaces.DBServerReplLocalHome;
import com.syratec.inf.interfaces.DBServerRoleLocalHome;
import com.syratec.inf.interfaces.DNISInfoLocalHome;
import com.syratec.inf.interfaces.DNISLocalHome;
import com.syratec.inf.interfaces.DataCenterLocalHome;
import com.syratec.inf.interfaces.DataRetentionTypeLocalHome;
import com.syratec.inf.interfaces.DataSourceLocalHome;
import com.syratec.inf.interfaces.DomainHostBillingGroupLocalHome;
import com.syratec.inf.interfaces.DomainHostLocalHome;
import com.syratec.inf.interfaces.DomainHostSoftwareLocalHome;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.DomainNASLocalHome;
import com.syratec.inf.interfaces.DomainNasAddlLocalHome;
import com.syratec.inf.interfaces.DomainPurgeScheduleLocalHome;
import com.syratec.inf.interfaces.DomainRetentionPeriodLocalHome;
import com.syratec.inf.interfaces.DomainSAMLLocalHome;
import com.syratec.inf.interfaces.DomainTypeLocalHome;
import com.syratec.inf.interfaces.DomainWSLimitLocalHome;
import com.syratec.inf.interfaces.FarmHealthMonitorLocalHome;
import com.syratec.inf.interfaces.FarmLocalHome;
import com.syratec.inf.interfaces.FtpLocalHome;
import com.syratec.inf.interfaces.FtpScheduleLocalHome;
import com.syratec.inf.interfaces.GeoDatasetLocalHome;
import com.syratec.inf.interfaces.HeartbeatConfigLocalHome;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.inf.interfaces.HostRoleLocalHome;
import com.syratec.inf.interfaces.ITSPTrunkLocalHome;
import com.syratec.inf.interfaces.LoadBalancerLocalHome;
import com.syratec.inf.interfaces.LockLocalHome;
import com.syratec.inf.interfaces.LoggingProjectLocalHome;
import com.syratec.inf.interfaces.LoggingProviderLocalHome;
import com.syratec.inf.interfaces.MediaHostRankLocalHome;
import com.syratec.inf.interfaces.MessagingClusterLocalHome;
import com.syratec.inf.interfaces.MigrationBatchDomainLocalHome;
import com.syratec.inf.interfaces.MigrationBatchLocalHome;
import com.syratec.inf.interfaces.MigrationBatchMaintenanceGroupLocalHome;
import com.syratec.inf.interfaces.NASLocalHome;
import com.syratec.inf.interfaces.NoticeAcceptLocalHome;
import com.syratec.inf.interfaces.NoticeLocalHome;
import com.syratec.inf.interfaces.NoticeSentEmailsLocalHome;
import com.syratec.inf.interfaces.NumberCategoryLocalHome;
import com.syratec.inf.interfaces.OlsonTzLocalHome;
import com.syratec.inf.interfaces.PartitionGroupLocalHome;
import com.syratec.inf.interfaces.PartitionLocalHome;
import com.syratec.inf.interfaces.PhoneRegionCorrLocalHome;
import com.syratec.inf.interfaces.PhoneTzCorrLocalHome;
import com.syratec.inf.interfaces.PostcodeRegionCorrLocalHome;
import com.syratec.inf.interfaces.PostcodeTzCorrLocalHome;
import com.syratec.inf.interfaces.PrimaryDBServerLocalHome;
import com.syratec.inf.interfaces.ProviderLocalHome;
import com.syratec.inf.interfaces.PrunerProfileLocalHome;
import com.syratec.inf.interfaces.PstnNetCauseLocalHome;
import com.syratec.inf.interfaces.PurgeScheduleTypeLocalHome;
import com.syratec.inf.interfaces.RegionLocalHome;
import com.syratec.inf.interfaces.RegionTzCorrLocalHome;
import com.syratec.inf.interfaces.RegisterGroupLocalHome;
import com.syratec.inf.interfaces.RoleLocalHome;
import com.syratec.inf.interfaces.RouteSetLocalHome;
import com.syratec.inf.interfaces.SBCEntityEndpointLocalHome;
import com.syratec.inf.interfaces.SBCEntityLocalHome;
import com.syratec.inf.interfaces.SBCEntityTrunkGroupLocalHome;
import com.syratec.inf.interfaces.SatPermissionLocalHome;
import com.syratec.inf.interfaces.SatSpecialPermissionLocalHome;
import com.syratec.inf.interfaces.SecurityQuestionLocalHome;
import com.syratec.inf.interfaces.SipEntityLocalHome;
import com.syratec.inf.interfaces.SipEntityRankLocalHome;
import com.syratec.inf.interfaces.SipProviderAliasesLocalHome;
import com.syratec.inf.interfaces.SipProviderCodesLocalHome;
import com.syratec.inf.interfaces.SipProviderGroupsLocalHome;
import com.syratec.inf.interfaces.SipProviderHostsLocalHome;
import com.syratec.inf.interfaces.SipProviderInboundPatternsLocalHome;
import com.syratec.inf.interfaces.SipProviderInboundTrunksLocalHome;
import com.syratec.inf.interfaces.SipProviderLocalHome;
import com.syratec.inf.interfaces.SipProviderPatternsLocalHome;
import com.syratec.inf.interfaces.SipRegistrationLocalHome;
import com.syratec.inf.interfaces.SoftwareTypeLocalHome;
import com.syratec.inf.interfaces.StationGroupLocalHome;
import com.syratec.inf.interfaces.StationLocalHome;
import com.syratec.inf.interfaces.SumHostRankLocalHome;
import com.syratec.inf.interfaces.TenantFeatureLocalHome;
import com.syratec.inf.interfaces.TestANILocalHome;
import com.syratec.inf.interfaces.TrustedOriginLocalHome;
import com.syratec.inf.interfaces.TtsLanguageLocalHome;
import com.syratec.inf.interfaces.TtsServerLocalHome;
import com.syratec.inf.interfaces.TtsVoiceLocalHome;
import com.syratec.inf.interfaces.UnifiedCommunicationFieldLocalHome;
import com.syratec.inf.interfaces.UnifiedCommunicationLocalHome;
import com.syratec.inf.interfaces.UserMainLocalHome;
import com.syratec.inf.interfaces.VccConfigLocalHome;
import com.syratec.inf.interfaces.VfeClusterLocalHome;
import com.syratec.inf.interfaces.ZipCodeLocalHome;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocalHome;
import com.syratec.logging.interfaces.FieldLogInfoLocalHome;
import com.syratec.logging.interfaces.LogActionLocalHome;
import com.syratec.logging.interfaces.LogAppLocalHome;
import com.syratec.logging.interfaces.MetaFieldLocalHome;
import com.syratec.logging.interfaces.MetaObjectLocalHome;
import com.syratec.logging.interfaces.ModuleActionLocalHome;
import com.syratec.logging.interfaces.ModuleLocalHome;
import com.syratec.logging.interfaces.ObjectLogInfoLocalHome;
import com.syratec.logging.interfaces.OperationLogInfoLocalHome;
import com.syratec.logging.interfaces.RelationLogInfoLocalHome;
import com.syratec.logging.interfaces.TransactionLogInfoLocalHome;
import com.syratec.telecom.interfaces.ACBoardCfgLocalHome;
import com.syratec.telecom.interfaces.BoardCfgLocalHome;
import com.syratec.telecom.interfaces.ChannelCfgLocalHome;
import com.syratec.telecom.interfaces.TrunkCfgLocalHome;
import com.syratec.util.JndiUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.naming.NamingException;

import org.jetbrains.annotations.NotNull;

/**
 * Every field is static, so the singleton and the static accessors read and write the same caches,
 * and an instance adds no state of its own.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class LocalHomes {
    // Guards the put into the main cache inside get. If it were false, every miss in the main
    // cache would repeat the JNDI lookup. The overlay would still work, since only the explicit
    // overlay methods fill it.
    private static final boolean CACHED = true;

    // These are the namespace roots for the two modes. getJNDIName appends the bean name, a "!"
    // and the fully qualified interface name, so one interface resolves to two different bindings
    // depending on readWrite.
    private static final String READ_WRITE_JNDI_PREFIX = "java:global/united-services/zion-ejb-rw/";
    private static final String READ_ONLY_JNDI_PREFIX = "java:global/united-services/zion-ejb-ro/";

    // The main caches are keyed by home interface class, one map per mode, so a class looked up
    // both ways holds two separate entries. ConcurrentHashMap lets threads read and fill them
    // without outer locking, and it rejects null keys and null values.
    private static final ConcurrentHashMap<Class<?>, EJBLocalHome> CACHE_RO = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Class<?>, EJBLocalHome> CACHE_RW = new ConcurrentHashMap<>();

    // The overlay maps, one per mode, are read by get before the main caches. Entries arrive only
    // through addToCacheOverlay, and lookups never write to them, so an entry stays until it is
    // removed or the overlay is cleared.
    private static final ConcurrentHashMap<Class<?>, EJBLocalHome> CACHE_RO_OVERLAY = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Class<?>, EJBLocalHome> CACHE_RW_OVERLAY = new ConcurrentHashMap<>();

    // The singleton that the instance accessors, mostly those ending in This, are called on. It
    // reaches the same static caches as the static accessors.
    private static LocalHomes INSTANCE = new LocalHomes();

    // The constructor is private, so INSTANCE is the only object and outside code reaches the
    // instance accessors through get().
    private LocalHomes() {
    }

    // Returns the shared singleton. It is the only way to call the instance-only accessors, such
    // as the migration batch ones, or to hand the accessors around as an object.
    public static LocalHomes get() {
        return INSTANCE;
    }

    // This callback has the same shape as the private get: a home interface class and a mode flag
    // go in, and a home typed to that class comes out.
    public interface HomeSupplier {
        <T extends EJBLocalHome> T get(Class<T> homeClass, boolean readWrite);
    }

    /**
     * Drop all EJB home objects stored in the overlay caches.
     * Doesn't drop the main cache.
     */
    public static void clearCacheOverlay() {
        // Only the overlays are emptied. The next get for a class falls back to whatever the main
        // cache holds for that mode, or to a JNDI lookup if nothing is cached there.
        CACHE_RO_OVERLAY.clear();
        CACHE_RW_OVERLAY.clear();
    }

    /**
     * Drop all EJB home objects we've stored in our caches, including the overlay caches.
     */
    public static void clearCache() {
        // The overlays are cleared first, then both main caches. Afterwards every get for every
        // class and mode does a fresh JNDI lookup and fills the main cache again.
        clearCacheOverlay();
        CACHE_RO.clear();
        CACHE_RW.clear();
    }

    /**
     * Store a home object in the overlay cache, which is consulted before the main cache.
     *
     * @param home instance to store
     * @param readWrite mapping to use
     * @param homeClass class to lookup home objects by
     * @return previous value, or null if there was none
     * @param <T> type of home object
     */
    public static <T extends EJBLocalHome> T addToCacheOverlay(T home, boolean readWrite, @NotNull Class<T> homeClass) {
        // The mode flag picks the overlay map. put returns the earlier mapping or null, and cast
        // passes null through unchanged. home must not be null, because ConcurrentHashMap throws
        // NullPointerException on a null value. An entry stored with readWrite true does not
        // affect read-only lookups of the same class, and the reverse also holds.
        return homeClass.cast((readWrite ? CACHE_RW_OVERLAY : CACHE_RO_OVERLAY).put(homeClass, home));
    }

    /**
     * Remove a home object previously stored in the overlay cache, returning it.
     *
     * @param homeClass class to lookup home objects by
     * @param readWrite mapping to use
     * @return removed value, can be null if no value was found
     * @param <T> type of home object
     */
    public static <T extends EJBLocalHome> T removeFromCacheOverlay(Class<T> homeClass, boolean readWrite) {
        // Only the map for the given mode changes. After removal, get for that class falls back to
        // the main cache, which the overlay never altered, so the earlier cached home reappears.
        // cast turns a missing entry into null without throwing.
        return homeClass.cast((readWrite ? CACHE_RW_OVERLAY : CACHE_RO_OVERLAY).remove(homeClass));
    }

    // Like the other accessors here, this is a typed wrapper over get. With readWrite false the
    // JNDI name is the read-only prefix followed by
    // SatPermission!com.syratec.inf.interfaces.SatPermissionLocalHome.
    public static SatPermissionLocalHome getSatPermissionHome(boolean readWrite) {
        return get(SatPermissionLocalHome.class, readWrite);
    }

    public static ProviderLocalHome getProviderHome(boolean readWrite) {
        return get(ProviderLocalHome.class, readWrite);
    }
    
    // Instance form of getProviderHome. Both call the same static get, so for a given mode they
    // return the same cached object.
    public ProviderLocalHome getProviderHomeThis(boolean readWrite) {
    	return get(ProviderLocalHome.class, readWrite);
    }
    
    // Uses the same class as getSipEntityRankHome, so the two methods share one cache entry per
    // mode.
    public static SipEntityRankLocalHome getSipEntityRankLocalHome(boolean readWrite) {
        return get(SipEntityRankLocalHome.class, readWrite);
    }

    // Uses the same class as getCompanyPropertyHome, so both return the same object for a given
    // mode.
    public static CompanyPropertyLocalHome getCompanyPropertyLocalHome(boolean readWrite) {
        return get(CompanyPropertyLocalHome.class, readWrite);
    }

    public static FarmHealthMonitorLocalHome getFarmHealthMonitorHome(boolean readWrite) {
        return get(FarmHealthMonitorLocalHome.class, readWrite);
    }
    
    // Instance twin of getFarmHome below. Both resolve the bean name Farm and share the cache
    // entry for each mode.
    public FarmLocalHome getFarmHomeThis(boolean readWrite) {
    	return get(FarmLocalHome.class, readWrite);
    }

    public static FarmLocalHome getFarmHome(boolean readWrite) {
        return get(FarmLocalHome.class, readWrite);
    }

    public static CloudEnvLocalHome getCloudEnvHome(boolean readWrite) {
        return get(CloudEnvLocalHome.class, readWrite);
    }

    public static CloudAuthTypeLocalHome getCloudAuthTypeLocalHome(boolean readWrite) {
        return get(CloudAuthTypeLocalHome.class, readWrite);
    }

    public static CloudEnvPropertyLocalHome getCloudEnvPropertyLocalHome(boolean readWrite) {
        return get(CloudEnvPropertyLocalHome.class, readWrite);
    }

    public static CloudClientLocalHome getCloudClientLocalHome(boolean readWrite) {
        return get(CloudClientLocalHome.class, readWrite);
    }

    public static CloudClientTypeLocalHome getCloudClientTypeLocalHome(boolean readWrite) {
        return get(CloudClientTypeLocalHome.class, readWrite);
    }

    // The bean name is Cluster, the simple name up to its trailing LocalHome, under the prefix
    // chosen by readWrite.
    public static ClusterLocalHome getClusterHome(boolean readWrite) {
        return get(ClusterLocalHome.class, readWrite);
    }

    // Resolves the bean name ClusterProperties. The plural comes from the interface name, which
    // getJNDIName copies as it stands.
    public static ClusterPropertiesLocalHome getClusterPropertiesHome(boolean readWrite) {
        return get(ClusterPropertiesLocalHome.class, readWrite);
    }

    public static MessagingClusterLocalHome getMessagingClusterHome(boolean readWrite) {
        return get(MessagingClusterLocalHome.class, readWrite);
    }

    public static VfeClusterLocalHome getVfeClusterHome(boolean readWrite) {
        return get(VfeClusterLocalHome.class, readWrite);
    }

    // The bean name is ClusterMember. It is looked up and cached separately from the
    // ClusterLocalHome entry, because the cache key is the interface class.
    public static ClusterMemberLocalHome getClusterMemberHome(boolean readWrite) {
        return get(ClusterMemberLocalHome.class, readWrite);
    }

    public static ClusterRoleLocalHome getClusterRoleHome(boolean readWrite) {
        return get(ClusterRoleLocalHome.class, readWrite);
    }

    public static LoadBalancerLocalHome getLoadBalancerHome(boolean readWrite) {
        return get(LoadBalancerLocalHome.class, readWrite);
    }


    // The bean name is Region. It has its own cache entry, apart from the correlation homes such
    // as RegionTzCorr further down, because each interface class is a separate key.
    public static RegionLocalHome getRegionHome(boolean readWrite) {
        return get(RegionLocalHome.class, readWrite);
    }

    public static LoggingProjectLocalHome getLoggingProjectHome(boolean readWrite) {
        return get(LoggingProjectLocalHome.class, readWrite);
    }

    public static LoggingProviderLocalHome getLoggingProviderHome(boolean readWrite) {
        return get(LoggingProviderLocalHome.class, readWrite);
    }

    // Instance twin of getDomainHostHome below, sharing its cache entries.
    public DomainHostLocalHome getDomainHostHomeThis(boolean readWrite) {
    	return get(DomainHostLocalHome.class, readWrite);
    }

    public static DomainHostLocalHome getDomainHostHome(boolean readWrite) {
        return get(DomainHostLocalHome.class, readWrite);
    }

    public static UserMainLocalHome getUserMainHome(boolean readWrite) {
        return get(UserMainLocalHome.class, readWrite);
    }

    public static RoleLocalHome getRoleHome(boolean readWrite) {
        return get(RoleLocalHome.class, readWrite);
    }

    public static BoardCfgLocalHome getBoardCfgHome(boolean readWrite) {
        return get(BoardCfgLocalHome.class, readWrite);
    }
    
    // Instance twin of getBoardCfgHome above. The interface lives in the telecom package, so the
    // JNDI name ends in com.syratec.telecom.interfaces.BoardCfgLocalHome.
    public BoardCfgLocalHome getBoardCfgHomeThis(boolean readWrite) {
    	return get(BoardCfgLocalHome.class, readWrite);
    }

    public static ChannelCfgLocalHome getChannelCfgHome(boolean readWrite) {
        return get(ChannelCfgLocalHome.class, readWrite);
    }
    
    // Instance twin of getDomainHome, which is reached through the same get and the same per-mode
    // cache entry.
    public DomainLocalHome getDomainHomeThis(boolean readWrite) {
    	return get(DomainLocalHome.class, readWrite);
    }

    public static DomainLocalHome getDomainHome(boolean readWrite) {
        return get(DomainLocalHome.class, readWrite);
    }

    public static DomainTypeLocalHome getDomainTypeHome(boolean readWrite) {
        return get(DomainTypeLocalHome.class, readWrite);
    }

    // Resolves DomainRetentionPeriod. In read-write mode the name starts with the zion-ejb-rw
    // prefix.
    public static DomainRetentionPeriodLocalHome getDomainRetentionPeriodHome(boolean readWrite) {
        return get(DomainRetentionPeriodLocalHome.class, readWrite);
    }

    public static DomainPurgeScheduleLocalHome getDomainPurgeScheduleHome(boolean readWrite) {
        return get(DomainPurgeScheduleLocalHome.class, readWrite);
    }

    public static DataRetentionTypeLocalHome getDataRetentionTypeHome(boolean readWrite) {
        return get(DataRetentionTypeLocalHome.class, readWrite);
    }

    public static PurgeScheduleTypeLocalHome getPurgeScheduleTypeHome(boolean readWrite) {
        return get(PurgeScheduleTypeLocalHome.class, readWrite);
    }


    public static HeartbeatConfigLocalHome getHeartbeatConfigHome(boolean readWrite) {
        return get(HeartbeatConfigLocalHome.class, readWrite);
    }

    // This method and the twins for MaintenanceGroup and Partition below only forward to get, so
    // the instance and static forms return the same object.
    public HostLocalHome getHostHomeThis(boolean readWrite) {
    	return get(HostLocalHome.class, readWrite);
    }

    public static HostLocalHome getHostHome(boolean readWrite) {
        return get(HostLocalHome.class, readWrite);
    }

    public MaintenanceGroupLocalHome getMaintenanceGroupHomeThis(boolean readWrite) {
    	return get(MaintenanceGroupLocalHome.class, readWrite);
    }

    // MaintenanceGroupLocalHome comes from the maintenance interfaces package. The full class name
    // after "!" is com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocalHome.
    public static MaintenanceGroupLocalHome getMaintenanceGroupHome(boolean readWrite) {
        return get(MaintenanceGroupLocalHome.class, readWrite);
    }

    public PartitionLocalHome getPartitionHomeThis(boolean readWrite) {
    	return get(PartitionLocalHome.class, readWrite);
    }

    public static PartitionLocalHome getPartitionHome(boolean readWrite) {
        return get(PartitionLocalHome.class, readWrite);
    }

    public static TenantFeatureLocalHome getTenantFeatureHome(boolean readWrite) {
        return get(TenantFeatureLocalHome.class, readWrite);
    }

    public static NoticeLocalHome getNoticeHome(boolean readWrite) {
        return get(NoticeLocalHome.class, readWrite);
    }

    public static AccountCategoryLocalHome getAccountCategoryHome(boolean readWrite) {
        return get(AccountCategoryLocalHome.class, readWrite);
    }

    public static NoticeSentEmailsLocalHome getNoticeSentEmailsHome(boolean readWrite) {
        return get(NoticeSentEmailsLocalHome.class, readWrite);
    }

    public static CompanyLocalHome getCompanyHome(boolean readWrite) {
        return get(CompanyLocalHome.class, readWrite);
    }

    public static DBServerRoleLocalHome getDBServerRoleHome(boolean readWrite) {
        return get(DBServerRoleLocalHome.class, readWrite);
    }

    public static DBServerLocalHome getDBServerHome(boolean readWrite) {
        return get(DBServerLocalHome.class, readWrite);
    }

    public static DataCenterLocalHome getDataCenterHome(boolean readWrite) {
        return get(DataCenterLocalHome.class, readWrite);
    }
    
    // Instance twin of getDataCenterHome, with the same bean name DataCenter and the same cache
    // entries.
    public DataCenterLocalHome getDataCenterHomeThis(boolean readWrite) {
    	return get(DataCenterLocalHome.class, readWrite);
    }

    public static OlsonTzLocalHome getOlsonTzHome(boolean readWrite) {
        return get(OlsonTzLocalHome.class, readWrite);
    }

    public static GeoDatasetLocalHome getGeoDatasetHome(boolean readWrite) {
        return get(GeoDatasetLocalHome.class, readWrite);
    }

    public static PhoneRegionCorrLocalHome getPhoneRegionCorrHome(boolean readWrite) {
        return get(PhoneRegionCorrLocalHome.class, readWrite);
    }

    public static RegionTzCorrLocalHome getRegionTzCorrHome(boolean readWrite) {
        return get(RegionTzCorrLocalHome.class, readWrite);
    }

    public static PostcodeTzCorrLocalHome getPostcodeTzCorrHome(boolean readWrite) {
        return get(PostcodeTzCorrLocalHome.class, readWrite);
    }

    public static PostcodeRegionCorrLocalHome getPostcodeRegionCorrHome(boolean readWrite) {
        return get(PostcodeRegionCorrLocalHome.class, readWrite);
    }

    public static PhoneTzCorrLocalHome getPhoneTzCorrHome(boolean readWrite) {
        return get(PhoneTzCorrLocalHome.class, readWrite);
    }

    public static FtpLocalHome getFtpHome(boolean readWrite) {
        return get(FtpLocalHome.class, readWrite);
    }

    public static RouteSetLocalHome getRouteSetHome(boolean readWrite) {
        return get(RouteSetLocalHome.class, readWrite);
    }

    public static RegisterGroupLocalHome getRegisterGroupHome(boolean readWrite) {
        return get(RegisterGroupLocalHome.class, readWrite);
    }
    
    // Instance twin of getNASHome. The bean name is NAS, taken from NASLocalHome in its original
    // case.
    public NASLocalHome getNASHomeThis(boolean readWrite) {
    	return get(NASLocalHome.class, readWrite);
    }

    public static NASLocalHome getNASHome(boolean readWrite) {
        return get(NASLocalHome.class, readWrite);
    }

    public static PartitionGroupLocalHome getPartitionGroupHome(boolean readWrite) {
        return get(PartitionGroupLocalHome.class, readWrite);
    }

    public static AccountProfileLocalHome getAccountProfileHome(boolean readWrite) {
        return get(AccountProfileLocalHome.class, readWrite);
    }

    public static ContactLocalHome getContactHome(boolean readWrite) {
        return get(ContactLocalHome.class, readWrite);
    }

    public static HostRoleLocalHome getHostRoleHome(boolean readWrite) {
        return get(HostRoleLocalHome.class, readWrite);
    }

    public static TrunkCfgLocalHome getTrunkCfgHome(boolean readWrite) {
        return get(TrunkCfgLocalHome.class, readWrite);
    }

    public static DNISLocalHome getDNISHome(boolean readWrite) {
        return get(DNISLocalHome.class, readWrite);
    }

    // DNISInfoLocalHome yields the bean name DNISInfo. That name also contains DNIS, but it has
    // its own cache entry, separate from getDNISHome.
    public static DNISInfoLocalHome getDNISInfoHome(boolean readWrite) {
        return get(DNISInfoLocalHome.class, readWrite);
    }

    public static StationGroupLocalHome getStationGroupHome(boolean readWrite) {
        return get(StationGroupLocalHome.class, readWrite);
    }

    public static StationLocalHome getStationHome(boolean readWrite) {
        return get(StationLocalHome.class, readWrite);
    }

    public static CodecProfileLocalHome getCodecProfileHome(boolean readWrite) {
        return get(CodecProfileLocalHome.class, readWrite);
    }

    public static OperationLogInfoLocalHome getOperationLogInfoHome(boolean readWrite) {
        return get(OperationLogInfoLocalHome.class, readWrite);
    }

    public static DialPlanLocalHome getDialPlanHome(boolean readWrite) {
        return get(DialPlanLocalHome.class, readWrite);
    }

    public static BillRateLocalHome getBillRateHome(boolean readWrite) {
        return get(BillRateLocalHome.class, readWrite);
    }

    public static SipProviderLocalHome getSipProviderHome(boolean readWrite) {
        return get(SipProviderLocalHome.class, readWrite);
    }

    public static SipEntityLocalHome getSipEntityHome(boolean readWrite) {
        return get(SipEntityLocalHome.class, readWrite);
    }

    public static SBCEntityLocalHome getSBCEntityHome(boolean readWrite) {
        return get(SBCEntityLocalHome.class, readWrite);
    }

    public static SBCEntityEndpointLocalHome getSBCEntityEndpointHome(boolean readWrite) {
        return get(SBCEntityEndpointLocalHome.class, readWrite);
    }

    public static SBCEntityTrunkGroupLocalHome getSBCEntityTrunkGroupHome(boolean readWrite) {
        return get(SBCEntityTrunkGroupLocalHome.class, readWrite);
    }

    public static SipEntityRankLocalHome getSipEntityRankHome(boolean readWrite) {
        return get(SipEntityRankLocalHome.class, readWrite);
    }

    // The JNDI name comes from the class, not the method name. This method asks for
    // SipProviderAliases, the plural in SipProviderAliasesLocalHome.
    public static SipProviderAliasesLocalHome getSipProviderAliasHome(boolean readWrite) {
        return get(SipProviderAliasesLocalHome.class, readWrite);
    }

    public static SipRegistrationLocalHome getSipRegistrationHome(boolean readWrite) {
        return get(SipRegistrationLocalHome.class, readWrite);
    }

    public static SipProviderCodesLocalHome getSipProviderCodesHome(boolean readWrite) {
        return get(SipProviderCodesLocalHome.class, readWrite);
    }

    public static PstnNetCauseLocalHome getPstnNetCauseHome(boolean readWrite) {
        return get(PstnNetCauseLocalHome.class, readWrite);
    }

    public static SipProviderHostsLocalHome getSipProviderHostsHome(boolean readWrite) {
        return get(SipProviderHostsLocalHome.class, readWrite);
    }

    public static SipProviderInboundTrunksLocalHome getSipProviderInboundTrunksHome(boolean readWrite) {
        return get(SipProviderInboundTrunksLocalHome.class, readWrite);
    }

    // The JNDI name comes from the class, not the method name, so it resolves SipProviderGroups in
    // the plural.
    public static SipProviderGroupsLocalHome getSipProviderGroupHome(boolean readWrite) {
        return get(SipProviderGroupsLocalHome.class, readWrite);
    }

    // The interface lives in another package, so read-write mode gives
    // java:global/united-services/zion-ejb-rw/NASFileReplication!com.syratec.filerepl.interfaces.NASFileReplicationLocalHome.
    public static NASFileReplicationLocalHome getNASFileReplicationHome(boolean readWrite) {
        return get(NASFileReplicationLocalHome.class, readWrite);
    }

    public static CountryCodeLocalHome getCountryCodeHome(boolean readWrite) {
        return get(CountryCodeLocalHome.class, readWrite);
    }

    public static NumberCategoryLocalHome getNumberCategoryHome(boolean readWrite) {
        return get(NumberCategoryLocalHome.class, readWrite);
    }

    public static LocationLocalHome getLocationHome(boolean readWrite) {
        return get(LocationLocalHome.class, readWrite);
    }

    public static CarrierGroupLocalHome getCarrierGroupHome(boolean readWrite) {
        return get(CarrierGroupLocalHome.class, readWrite);
    }

    public static CarrierLocalHome getCarrierHome(boolean readWrite) {
        return get(CarrierLocalHome.class, readWrite);
    }

    public static NoticeAcceptLocalHome getNoticeAcceptHome(boolean readWrite) {
        return get(NoticeAcceptLocalHome.class, readWrite);
    }

    // The HA homes come from com.syratec.ha.interfaces. getName supplies that package after the
    // "!", and the prefix still comes from the mode flag.
    public static HAOperationTypeLocalHome getHAOperationTypeHome(boolean readWrite) {
        return get(HAOperationTypeLocalHome.class, readWrite);
    }

    public static HAOperandLocalHome getHAOperandHome(boolean readWrite) {
        return get(HAOperandLocalHome.class, readWrite);
    }

    public static HAOperandTypeLocalHome getHAOperandTypeHome(boolean readWrite) {
        return get(HAOperandTypeLocalHome.class, readWrite);
    }

    public static DomainHostSoftwareLocalHome getDomainHostSoftwareHome(boolean readWrite) {
        return get(DomainHostSoftwareLocalHome.class, readWrite);
    }

    public static SoftwareTypeLocalHome getSoftwareTypeHome(boolean readWrite) {
        return get(SoftwareTypeLocalHome.class, readWrite);
    }

    // AccountLocalHome sits in the acct package. In read-only mode the name is
    // java:global/united-services/zion-ejb-ro/Account!com.syratec.inf.acct.interfaces.AccountLocalHome.
    public static AccountLocalHome getAccountHome(boolean readWrite) {
        return get(AccountLocalHome.class, readWrite);
    }

    public static AnalyticsSpaceLocalHome getAnalyticsSpaceHome(boolean readWrite) {
        return get(AnalyticsSpaceLocalHome.class, readWrite);
    }

    public static AreaCodeLocalHome getAreaCodeHome(boolean readWrite) {
        return get(AreaCodeLocalHome.class, readWrite);
    }

    // The no-argument form passes false to the one-argument overload below.
    public static BackupGroupLocalHome getBackupGroupHome() {
        return getBackupGroupHome(false);
    }

    public static BackupGroupLocalHome getBackupGroupHome(boolean readWrite) {
        return get(BackupGroupLocalHome.class, false);
    }

    public static DataSourceLocalHome getDataSourceHome(boolean readWrite) {
        return get(DataSourceLocalHome.class, readWrite);
    }

    public static DBServerReplLocalHome getDBServerReplHome(boolean readWrite) {
        return get(DBServerReplLocalHome.class, readWrite);
    }

    public static DBOdsReplPropsLocalHome getDBOdsReplPropsHome(boolean readWrite) {
        return get(DBOdsReplPropsLocalHome.class, readWrite);
    }

    public static PrimaryDBServerLocalHome getPrimaryDBServerHome(boolean readWrite) {
        return get(PrimaryDBServerLocalHome.class, readWrite);
    }

    public static VccConfigLocalHome getVccConfigHome(boolean readWrite) {
        return get(VccConfigLocalHome.class, readWrite);
    }
    
    // Instance twin of getVccConfigHome, sharing its cache entry for each mode.
    public VccConfigLocalHome getVccConfigHomeThis(boolean readWrite) {
    	return get(VccConfigLocalHome.class, readWrite);
    }

    public static HAOperationLocalHome getHAOperationHome(boolean readWrite) {
        return get(HAOperationLocalHome.class, readWrite);
    }

    // Instance twin of getSumHostRankHome below. Both look up the bean name SumHostRank.
    public SumHostRankLocalHome getSumHostRankHomeThis(boolean readWrite) {
    	return get(SumHostRankLocalHome.class, readWrite);
    }

    public static SumHostRankLocalHome getSumHostRankHome(boolean readWrite) {
        return get(SumHostRankLocalHome.class, readWrite);
    }

    public static MediaHostRankLocalHome getMediaHostRankHome(boolean readWrite) {
        return get(MediaHostRankLocalHome.class, readWrite);
    }

    public static DomainHostBillingGroupLocalHome getDomainHostBillingGroupHome(boolean readWrite) {
        return get(DomainHostBillingGroupLocalHome.class, readWrite);
    }

    public static IntlBillRateLocalHome getIntlBillRateHome(boolean readWrite) {
        return get(IntlBillRateLocalHome.class, readWrite);
    }

    public static ITSPTrunkLocalHome getITSPTrunkHome(boolean readWrite) {
        return get(ITSPTrunkLocalHome.class, readWrite);
    }

    public static FieldLogInfoLocalHome getFieldLogInfoHome(boolean readWrite) {
        return get(FieldLogInfoLocalHome.class, readWrite);
    }

    public static ObjectLogInfoLocalHome getObjectLogInfoHome(boolean readWrite) {
        return get(ObjectLogInfoLocalHome.class, readWrite);
    }

    public static RoutingPriorityLocalHome getRoutingPriorityHome(boolean readWrite) {
        return get(RoutingPriorityLocalHome.class, readWrite);
    }

    // Asks for the same SipProviderPatternsLocalHome as getSipProviderPatternsHome, so both
    // methods return one shared cached home per mode.
    public static SipProviderPatternsLocalHome getSipProviderOutboundPatternsHome(boolean readWrite) {
        return get(SipProviderPatternsLocalHome.class, readWrite);
    }

    public static SipProviderInboundPatternsLocalHome getSipProviderInboundPatternsHome(boolean readWrite) {
        return get(SipProviderInboundPatternsLocalHome.class, readWrite);
    }

    public static TestANILocalHome getTestANIHome(boolean readWrite) {
        return get(TestANILocalHome.class, readWrite);
    }

    public static TtsServerLocalHome getTtsServerHome(boolean readWrite) {
        return get(TtsServerLocalHome.class, readWrite);
    }

    public static TtsLanguageLocalHome getTtsLanguageHome(boolean readWrite) {
        return get(TtsLanguageLocalHome.class, readWrite);
    }

    public static TtsVoiceLocalHome getTtsVoiceHome(boolean readWrite) {
        return get(TtsVoiceLocalHome.class, readWrite);
    }

    public static ZipCodeLocalHome getZipCodeHome(boolean readWrite) {
        return get(ZipCodeLocalHome.class, readWrite);
    }

    public static AcctStmtLocalHome getAcctStmtHome(boolean readWrite) {
        return get(AcctStmtLocalHome.class, readWrite);
    }

    public static AcctLogEntryLocalHome getAcctLogEntryHome(boolean readWrite) {
        return get(AcctLogEntryLocalHome.class, readWrite);
    }

    public static AcctLogLocalHome getAcctLogHome(boolean readWrite) {
        return get(AcctLogLocalHome.class, readWrite);
    }

    // Takes no mode argument and always asks for the read-write home, so only CACHE_RW_OVERLAY and
    // CACHE_RW are consulted for locks.
    public static LockLocalHome getLockHome() {
        return get(LockLocalHome.class, true);
    }

    public static ExtentsLocalHome getExtentsHome(boolean readWrite) {
        return get(ExtentsLocalHome.class, readWrite);
    }

    // Fixed to read-only, like getHAStatusHome below. Both read CACHE_RO_OVERLAY and CACHE_RO and
    // share one entry.
    public HAStatusLocalHome getHAStatusHomeThis() {
    	return get(HAStatusLocalHome.class, false);
    }

    // Takes no mode argument and always asks for the read-only binding under the zion-ejb-ro
    // prefix.
    public static HAStatusLocalHome getHAStatusHome() {
        return get(HAStatusLocalHome.class, false);
    }

    public static AudioEncoderHostRankLocalHome getAudioEncoderHostRankHome(boolean readWrite) {
        return get(AudioEncoderHostRankLocalHome.class, readWrite);
    }

    public static ModuleActionLocalHome getModuleActionHome(boolean readWrite) {
        return get(ModuleActionLocalHome.class, readWrite);
    }

    public static ModuleLocalHome getModuleHome(boolean readWrite) {
        return get(ModuleLocalHome.class, readWrite);
    }

    public static FtpScheduleLocalHome getFtpScheduleHome(boolean readWrite) {
        return get(FtpScheduleLocalHome.class, readWrite);
    }

    public static DomainWSLimitLocalHome getDomainWSLimitHome(boolean readWrite) {
        return get(DomainWSLimitLocalHome.class, readWrite);
    }

    public static TrustedOriginLocalHome getTrustedOriginHome(boolean readWrite) {
        return get(TrustedOriginLocalHome.class, readWrite);
    }

    public static UnifiedCommunicationLocalHome getUnifiedCommunicationHome(boolean readWrite) {
        return get(UnifiedCommunicationLocalHome.class, readWrite);
    }

    public static UnifiedCommunicationFieldLocalHome getUnifiedCommunicationFieldHome(boolean readWrite) {
        return get(UnifiedCommunicationFieldLocalHome.class, readWrite);
    }

    // The logging homes come from com.syratec.logging.interfaces. This one resolves
    // LogAction!com.syratec.logging.interfaces.LogActionLocalHome under the chosen prefix.
    public static LogActionLocalHome getLogActionHome(boolean readWrite) {
        return get(LogActionLocalHome.class, readWrite);
    }

    public static LogAppLocalHome getLogAppHome(boolean readWrite) {
        return get(LogAppLocalHome.class, readWrite);
    }

    public static TransactionLogInfoLocalHome getTransactionLogInfoHome(boolean readWrite) {
        return get(TransactionLogInfoLocalHome.class, readWrite);
    }

    public static RelationLogInfoLocalHome getRelationLogInfoHome(boolean readWrite) {
        return get(RelationLogInfoLocalHome.class, readWrite);
    }

    public static MetaObjectLocalHome getMetaObjectHome(boolean readWrite) {
        return get(MetaObjectLocalHome.class, readWrite);
    }

    public static MetaFieldLocalHome getMetaFieldHome(boolean readWrite) {
        return get(MetaFieldLocalHome.class, readWrite);
    }

    // Resolves the bean name ACBoardCfg with the full name
    // com.syratec.telecom.interfaces.ACBoardCfgLocalHome.
    public static ACBoardCfgLocalHome getACBoardCfgHome(boolean readWrite) {
        return get(ACBoardCfgLocalHome.class, readWrite);
    }

    public static PrunerProfileLocalHome getPrunerProfileHome(boolean readWrite) {
        return get(PrunerProfileLocalHome.class, readWrite);
    }

    public static AcctStmtEntryLocalHome getAcctStmtEntryHome(boolean readWrite) {
        return get(AcctStmtEntryLocalHome.class, readWrite);
    }

    // Uses the same class as getSipProviderOutboundPatternsHome, so the two are interchangeable
    // and share cache entries.
    public static SipProviderPatternsLocalHome getSipProviderPatternsHome(boolean readWrite) {
        return get(SipProviderPatternsLocalHome.class, readWrite);
    }

    // Same interface as getCompanyPropertyLocalHome further up, so both names return one cached
    // home per mode.
    public static CompanyPropertyLocalHome getCompanyPropertyHome(boolean readWrite) {
        return get(CompanyPropertyLocalHome.class, readWrite);
    }

    public static DomainSAMLLocalHome getDomainSAMLHome(boolean readWrite) {
        return get(DomainSAMLLocalHome.class, readWrite);
    }

    public static SecurityQuestionLocalHome getSecurityQuestionHome(boolean readWrite) {
        return get(SecurityQuestionLocalHome.class, readWrite);
    }

    public static CallProgressToneLocalHome getCallProgressToneHome(boolean readWrite) {
        return get(CallProgressToneLocalHome.class, readWrite);
    }

    public static SatSpecialPermissionLocalHome getSatSpecialPermissionHome(boolean readWrite) {
        return get(SatSpecialPermissionLocalHome.class, readWrite);
    }

    // The bean name is DomainNasAddl, with lowercase "as" taken from the interface name, while
    // getDomainNasHome below resolves DomainNAS from DomainNASLocalHome.
    public static DomainNasAddlLocalHome getDomainNasAddlHome(boolean readWrite) {
        return get(DomainNasAddlLocalHome.class, readWrite);
    }

    public static DomainNASLocalHome getDomainNasHome(boolean readWrite) {
        return get(DomainNASLocalHome.class, readWrite);
    }

    public static BlacklistedPasswordLocalHome getBlacklistedPasswordHome(boolean readWrite) {
        return get(BlacklistedPasswordLocalHome.class, readWrite);
    }
    
    // This accessor and the two after it have no static form, so callers must go through
    // LocalHomes.get(). They still use the shared static caches.
    public MigrationBatchLocalHome getMigrationBatchLocalHome(boolean readWrite) {
    	return get(MigrationBatchLocalHome.class, readWrite);
	}
    
    public MigrationBatchDomainLocalHome getMigrationBatchDomainLocalHome(boolean readWrite) {
    	return get(MigrationBatchDomainLocalHome.class, readWrite);
	}
    
    // Resolves MigrationBatchMaintenanceGroup, the whole simple name before its final LocalHome.
    public MigrationBatchMaintenanceGroupLocalHome getMigrationBatchMaintenanceGroupLocalHome(boolean readWrite) {
    	return get(MigrationBatchMaintenanceGroupLocalHome.class, readWrite);
    }

    // The unchecked suppression covers the generic method. Each value read from a map is narrowed
    // with homeClass.cast rather than a raw cast.
    @SuppressWarnings("unchecked")
    private static <T extends EJBLocalHome> T get(Class<T> homeClass, boolean readWrite) {
        // home stays null when the overlay is empty or has no entry for the class, and that null
        // sends control to the main cache.
        T home = null;

        //check the overlay first, its entries take precedence over the main cache
        Map<Class<?>, EJBLocalHome> cacheOverlay = readWrite ? CACHE_RW_OVERLAY : CACHE_RO_OVERLAY;

        // The isEmpty check skips the hash lookup. When no overlay entries exist, the overlay
        // costs only this check.
        if (!cacheOverlay.isEmpty()) {
            //perform extra lookup only if the map isn't empty
            home = homeClass.cast(cacheOverlay.get(homeClass));
        }

        //if we didn't find anything in the overlay, do the normal search in the main cache
        if (home == null) {
            // The same readWrite flag picks this map as picked the overlay, so overlay and main
            // cache are always consulted for one mode.
            Map<Class<?>, EJBLocalHome> cache = readWrite ? CACHE_RW : CACHE_RO;

            // A hit here returns without JNDI. The maps here only ever hold a value under the key
            // of its own class, because puts are typed or already cast, so this cast does not fail
            // on them.
            home = homeClass.cast(cache.get(homeClass));

            // The try covers only the miss path, so exceptions thrown from the lookup and name
            // building are wrapped, while cache hits never enter it.
            try {
                if (home == null) {
                    // For example, getHostHome(false) builds
                    // java:global/united-services/zion-ejb-ro/Host!com.syratec.inf.interfaces.HostLocalHome
                    // here.
                    String jndiName = getJNDIName(homeClass, readWrite);
                    // The looked-up object is cast to the requested interface. A binding of
                    // another type fails with ClassCastException, which the catch list below does
                    // not include, so it is not wrapped.
                    home = homeClass.cast(JndiUtils.lookup(jndiName));

                    if (CACHED) {
                        // Later calls in this mode return this object without JNDI until
                        // clearCache runs. The overlay is not written here, so after an overlay
                        // entry is removed this cached home is seen again.
                        cache.put(homeClass, home);
                    }
                }
            } catch (NamingException | SecurityException | IllegalArgumentException e) {
                // The three listed exceptions become an unchecked EJBException with the original
                // as its cause, which is why no accessor declares a checked exception.
                throw new EJBException(e);
            }
        }

        // The result comes from the overlay, the main cache or a fresh lookup, with that order of
        // precedence.
        return home;
    }

    // Builds the JNDI name from the home interface's simple name. Everything before the last
    // "LocalHome" is the bean name, and the full class name follows the "!" separator. For
    // example, FarmLocalHome in read-write mode gives
    // "java:global/united-services/zion-ejb-rw/Farm!com.syratec.inf.interfaces.FarmLocalHome". The
    // lookup depends on this naming rule, so a home interface whose simple name lacks "LocalHome"
    // makes lastIndexOf return -1 and substring throw StringIndexOutOfBoundsException. That
    // exception is thrown before the lookup and is not among the exceptions wrapped into
    // EJBException.
    public static <T extends EJBLocalHome> String getJNDIName(Class<T> homeClass, boolean readWrite){
        // getSimpleName drops the package, so the bean name depends only on the interface's own
        // name, while getName below adds the package back after the "!".
        String simpleName = homeClass.getSimpleName();
        String name = simpleName.substring(0, simpleName.lastIndexOf("LocalHome"));

        return (readWrite ? READ_WRITE_JNDI_PREFIX : READ_ONLY_JNDI_PREFIX) + name + "!" + homeClass.getName();
    }
}
