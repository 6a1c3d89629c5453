/*
 * Exposes each ProviderLocal property as its own FieldValueGetter constant, so code written
 * against the generic FieldValueGetter and IdNameExtractor types can read a provider's values
 * without calling its accessors by name. Every call follows the same path: a caller picks a
 * constant, passes a ProviderLocal to getValue, and the anonymous class forwards to exactly one
 * accessor on that object. None of the anonymous classes declares fields, so results depend only
 * on the object passed in and no call order is needed. ID_NAME_EXTRACTOR is built on the id and
 * name getters rather than on the accessors directly.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

/**
 * Holds one stateless FieldValueGetter per ProviderLocal property, plus an id/name extractor, all
 * from com.syratec.logging. The class is abstract and has only static members, so it works as a
 * constant holder and is never instantiated. Each getter calls one accessor on the object it
 * receives and returns the result unchanged. None checks for null, so passing a null ProviderLocal
 * throws NullPointerException at the accessor call.
 */
public abstract class ProviderBeanFields
{
  
  /**
   * The second type argument fixes the declared result type. Whatever getId returns must be
   * assignable to Long, so changing that accessor to an incompatible type stops this anonymous
   * class from compiling. ID_NAME_EXTRACTOR reads ids only through this constant.
   */
  public static final FieldValueGetter<ProviderLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Long>()
  {
    @Override
    public Long getValue(ProviderLocal object)
    {
      // The accessor's result is passed back as is, and no default is substituted for a missing
      // value.
      return object.getId();
    }
  };
  
  /**
   * String-typed like most getters below. Because the generic argument matches the accessor's
   * return type, callers get a String without casting.
   */
  public static final FieldValueGetter<ProviderLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getEntityVersion();
    }
  };
  
  /**
   * ID_NAME_EXTRACTOR.getName reads through this constant, so any change to what it returns also
   * changes the names the extractor reports.
   */
  public static final FieldValueGetter<ProviderLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getName();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> SOFTWAREVERSION_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getSoftwareVersion();
    }
  };
  
  /**
   * Returns one String, unlike HOSTS_VALUE_GETTER further down, which returns a Collection from a
   * different accessor.
   */
  public static final FieldValueGetter<ProviderLocal, String> HOST_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getHost();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> COMMENTS_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getComments();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> SIPREALM_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getSipRealm();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> BACKUPSIPPROXY_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getBackupSipProxy();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> TFTPSERVER_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getTftpServer();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> RECORDINGURL_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getRecordingURL();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> ANALYTICSURL_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getAnalyticsURL();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> ANALYTICSSPACEID_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getAnalyticsSpaceID();
    }
  };
  
  /**
   * Like every getter here, it returns the accessor's value with no masking or transformation, so
   * whatever consumes the result receives the value exactly as the entity holds it.
   */
  public static final FieldValueGetter<ProviderLocal, String> ANALYTICSSSOPASSWORD_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getAnalyticsSSOPassword();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> ACCEPTURL_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getAcceptURL();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> BILLINGURL_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getBillingURL();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> SOCOCAREURL_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getSoCoCareURL();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> CLIENTLOGSFTPSERVER_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getClientLogsFtpServer();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> SOCOCAREREPORTSURL_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getSoCoCareReportsURL();
    }
  };
  
  /**
   * Distinct from SCCRESTAPIURLINT_VALUE_GETTER below, which calls getSCCRestApiURLint. The two
   * constant names differ only by that suffix, so choose between them by the accessor each one
   * calls.
   */
  public static final FieldValueGetter<ProviderLocal, String> SCCRESTAPIURL_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getSCCRestApiURL();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> SCCRESTAPIURLINT_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getSCCRestApiURLint();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> SCCDASHBOARDURL_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getSCCDashboardURL();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> VCCDASHBOARDURL_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getVCCDashboardURL();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> WEBREPORTINGURL_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getWebReportingURL();
    }
  };
  
  /**
   * A single String result, not a collection. Any splitting into separate hosts happens outside
   * this class.
   */
  public static final FieldValueGetter<ProviderLocal, String> ACTIVESTANDBYSTORAGEHOSTS_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getActiveStandbyStorageHosts();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> DIDLOOPBACKNUMBERS_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getDidLoopbackNumbers();
    }
  };
  
  /**
   * Returns one String like ACTIVESTANDBYSTORAGEHOSTS_VALUE_GETTER, not a Collection like
   * HOSTS_VALUE_GETTER.
   */
  public static final FieldValueGetter<ProviderLocal, String> MESSAGINGHOSTS_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getMessagingHosts();
    }
  };
  
  /**
   * This getter and the next one read the two bounds independently. Nothing here checks that the
   * minimum is not greater than the maximum.
   */
  public static final FieldValueGetter<ProviderLocal, Long> MINREGEXPIRATIONTIMEOUT_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Long>()
  {
    @Override
    public Long getValue(ProviderLocal object)
    {
      return object.getMinRegExpirationTimeout();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, Long> MAXREGEXPIRATIONTIMEOUT_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Long>()
  {
    @Override
    public Long getValue(ProviderLocal object)
    {
      return object.getMaxRegExpirationTimeout();
    }
  };
  
  /**
   * Result type is Integer here and in the next two getters, unlike the Long timeouts above, so
   * callers comparing values across these constants cannot assume one wrapper type.
   */
  public static final FieldValueGetter<ProviderLocal, Integer> MAXTTSLICENSES_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Integer>()
  {
    @Override
    public Integer getValue(ProviderLocal object)
    {
      return object.getMaxTtsLicenses();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, Integer> MAXTTSFILELICENSES_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Integer>()
  {
    @Override
    public Integer getValue(ProviderLocal object)
    {
      return object.getMaxTTSFileLicenses();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, Integer> MAXRECGLICENSES_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Integer>()
  {
    @Override
    public Integer getValue(ProviderLocal object)
    {
      return object.getMaxRecgLicenses();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> TTSDATABASENAMESPACE_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getTtsDatabaseNamespace();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> TTSSERVICE_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getTtsService();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> TTSSERVICEBACKUP_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getTtsServiceBackup();
    }
  };
  
  /**
   * This is the only Boolean-typed getter in the class.
   */
  public static final FieldValueGetter<ProviderLocal, Boolean> TTSLOADBALANCINGMODE_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Boolean>()
  {
    @Override
    public Boolean getValue(ProviderLocal object)
    {
      return object.getTtsLoadBalancingMode();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> VERINTWFMPATH_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getVerintWfmPath();
    }
  };
  
  /**
   * Returns the related GeoDatasetLocal object itself, while GEODATASETID_VALUE_GETTER returns a
   * Long from a separate accessor. The two are read independently, so nothing in this class ties
   * the id to the object.
   */
  public static final FieldValueGetter<ProviderLocal, GeoDatasetLocal > GEODATASET_VALUE_GETTER = new FieldValueGetter<ProviderLocal, GeoDatasetLocal >()
  {
    @Override
    public GeoDatasetLocal  getValue(ProviderLocal object)
    {
      return object.getGeoDataset();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, Long> GEODATASETID_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Long>()
  {
    @Override
    public Long getValue(ProviderLocal object)
    {
      return object.getGeoDatasetId();
    }
  };
  
  /**
   * Follows the same object-plus-id pairing as the geo dataset getters. This one returns the
   * CodecProfileLocal, and CODECPROFILEID_VALUE_GETTER returns a Long from getCodecProfileId.
   */
  public static final FieldValueGetter<ProviderLocal, CodecProfileLocal > CODECPROFILE_VALUE_GETTER = new FieldValueGetter<ProviderLocal, CodecProfileLocal >()
  {
    @Override
    public CodecProfileLocal  getValue(ProviderLocal object)
    {
      return object.getCodecProfile();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, Long> CODECPROFILEID_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Long>()
  {
    @Override
    public Long getValue(ProviderLocal object)
    {
      return object.getCodecProfileId();
    }
  };
  
  /**
   * Only an id getter exists for the softphone type. No constant in this class returns a related
   * object for it.
   */
  public static final FieldValueGetter<ProviderLocal, Long> SOFTPHONETYPEID_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Long>()
  {
    @Override
    public Long getValue(ProviderLocal object)
    {
      return object.getSoftphoneTypeId();
    }
  };
  
  /**
   * Object getter paired with LOGGINGPROJECTID_VALUE_GETTER below, which reads the id through its
   * own accessor.
   */
  public static final FieldValueGetter<ProviderLocal, LoggingProjectLocal > LOGGINGPROJECT_VALUE_GETTER = new FieldValueGetter<ProviderLocal, LoggingProjectLocal >()
  {
    @Override
    public LoggingProjectLocal  getValue(ProviderLocal object)
    {
      return object.getLoggingProject();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, Long> LOGGINGPROJECTID_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Long>()
  {
    @Override
    public Long getValue(ProviderLocal object)
    {
      return object.getLoggingProjectId();
    }
  };
  
  /**
   * Declared with the raw Collection type, so the element type is unchecked and callers must cast
   * elements themselves. The getter makes no copy and hands back exactly the reference getHosts
   * returns.
   */
  public static final FieldValueGetter<ProviderLocal, Collection > HOSTS_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Collection >()
  {
    @Override
    public Collection  getValue(ProviderLocal object)
    {
      return object.getHosts();
    }
  };
  
  /**
   * The three heartbeat getters share the HeartbeatConfigLocal result type but call three
   * different accessors. Swapping one constant for another therefore still compiles and silently
   * reads the wrong configuration.
   */
  public static final FieldValueGetter<ProviderLocal, HeartbeatConfigLocal > ADMINHEARTBEATCONFIG_VALUE_GETTER = new FieldValueGetter<ProviderLocal, HeartbeatConfigLocal >()
  {
    @Override
    public HeartbeatConfigLocal  getValue(ProviderLocal object)
    {
      return object.getAdminHeartbeatConfig();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, HeartbeatConfigLocal > AGENTHEARTBEATCONFIG_VALUE_GETTER = new FieldValueGetter<ProviderLocal, HeartbeatConfigLocal >()
  {
    @Override
    public HeartbeatConfigLocal  getValue(ProviderLocal object)
    {
      return object.getAgentHeartbeatConfig();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, HeartbeatConfigLocal > SUPERVISORHEARTBEATCONFIG_VALUE_GETTER = new FieldValueGetter<ProviderLocal, HeartbeatConfigLocal >()
  {
    @Override
    public HeartbeatConfigLocal  getValue(ProviderLocal object)
    {
      return object.getSupervisorHeartbeatConfig();
    }
  };
  
  /**
   * Another object-plus-id pair: this returns the DataCenterLocal, and DATACENTERID_VALUE_GETTER
   * returns a Long from getDataCenterId.
   */
  public static final FieldValueGetter<ProviderLocal, DataCenterLocal > DATACENTER_VALUE_GETTER = new FieldValueGetter<ProviderLocal, DataCenterLocal >()
  {
    @Override
    public DataCenterLocal  getValue(ProviderLocal object)
    {
      return object.getDataCenter();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, Long> DATACENTERID_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Long>()
  {
    @Override
    public Long getValue(ProviderLocal object)
    {
      return object.getDataCenterId();
    }
  };
  
  /**
   * Returns a ClusterLocal from getVccMessagingCluster. It is not an element of
   * CLUSTERS_VALUE_GETTER's result; each of the two constants reads only its own accessor.
   */
  public static final FieldValueGetter<ProviderLocal, ClusterLocal > VCCMESSAGINGCLUSTER_VALUE_GETTER = new FieldValueGetter<ProviderLocal, ClusterLocal >()
  {
    @Override
    public ClusterLocal  getValue(ProviderLocal object)
    {
      return object.getVccMessagingCluster();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, Long> VCCMESSAGINGCLUSTERID_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Long>()
  {
    @Override
    public Long getValue(ProviderLocal object)
    {
      return object.getVccMessagingClusterId();
    }
  };
  
  /**
   * Plain String read alongside the messaging cluster getters, with no link to them enforced here.
   */
  public static final FieldValueGetter<ProviderLocal, String> VCCMESSAGINGNAMESPACE_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getVccMessagingNamespace();
    }
  };
  
  /**
   * Raw Collection like HOSTS_VALUE_GETTER, with the same unchecked element type and no copying by
   * the getter.
   */
  public static final FieldValueGetter<ProviderLocal, Collection > CLUSTERS_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Collection >()
  {
    @Override
    public Collection  getValue(ProviderLocal object)
    {
      return object.getClusters();
    }
  };
  
  /**
   * Third raw Collection getter. Elements come back as Object to any caller that does not cast.
   */
  public static final FieldValueGetter<ProviderLocal, Collection > TTSSERVERS_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Collection >()
  {
    @Override
    public Collection  getValue(ProviderLocal object)
    {
      return object.getTtsServers();
    }
  };
  
  /**
   * Returns one String, not a collection, so any list structure inside the value is for the caller
   * to parse.
   */
  public static final FieldValueGetter<ProviderLocal, String> SBCROUTEENDPOINTS_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getSBCRouteEndpoints();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> SIPRECOTGNAME_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getSipRecOtgName();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> NICECTIHOST_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getNiceCtiHost();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> VERINTURL_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getVerintURL();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, String> RECORDINGSSERVICEURL_VALUE_GETTER = new FieldValueGetter<ProviderLocal, String>()
  {
    @Override
    public String getValue(ProviderLocal object)
    {
      return object.getRecordingsServiceURL();
    }
  };
  
  /**
   * RTCPXRCONFIG is typed Long while RTCPXRPERIOD below is Integer, so these two related values
   * come back as different wrapper types.
   */
  public static final FieldValueGetter<ProviderLocal, Long> RTCPXRCONFIG_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Long>()
  {
    @Override
    public Long getValue(ProviderLocal object)
    {
      return object.getRTCPXRConfig();
    }
  };
  
  public static final FieldValueGetter<ProviderLocal, Integer> RTCPXRPERIOD_VALUE_GETTER = new FieldValueGetter<ProviderLocal, Integer>()
  {
    @Override
    public Integer getValue(ProviderLocal object)
    {
      return object.getRTCPXRPeriod();
    }
  };
  
  /**
   * Combines ID_VALUE_GETTER and NAME_VALUE_GETTER into one IdNameExtractor. Its methods read
   * those two fields when called, not when this field is initialized, so their position earlier in
   * the class does not affect initialization.
   */
  public static IdNameExtractor<ProviderLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<ProviderLocal, Long>()
  {
    @Override
    public Long getId(ProviderLocal object)
    {
      // Delegates instead of calling getId directly, so the id reported here always equals what
      // ID_VALUE_GETTER returns for the same object.
      return ID_VALUE_GETTER.getValue(object);
    }
    
    @Override
    public String getName(ProviderLocal object)
    {
      // Delegates to the name getter the same way. If getName returns null, null is returned here,
      // because no fallback name is applied.
      return NAME_VALUE_GETTER.getValue(object);
    }
  };
}
