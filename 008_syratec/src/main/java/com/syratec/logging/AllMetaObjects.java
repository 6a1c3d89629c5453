/*
 * Builds a set of public constants, one per bean meta type, by passing each bean interface's
 * META_OBJECT through the inherited registerMetaObject while the class is being initialized.
 * Static fields are initialized in declaration order. The superclass CustomMetaObjects is
 * initialized first, so its static state already exists when each registration call runs.
 * getAllMetaObjects is redeclared here so that calling it through this class forces all of these
 * registrations to run first. The class is abstract and offers only static fields and a static
 * method.
 */
package com.syratec.logging;

import com.syratec.filerepl.interfaces.NASFileReplicationBeanMetaObject;
import com.syratec.inf.acct.interfaces.AccountProfileBeanMetaObject;
import com.syratec.inf.acct.interfaces.BillRateBeanMetaObject;
import com.syratec.inf.acct.interfaces.CarrierBeanMetaObject;
import com.syratec.inf.acct.interfaces.CarrierGroupBeanMetaObject;
import com.syratec.inf.acct.interfaces.DialPlanBeanMetaObject;
import com.syratec.inf.acct.interfaces.IntlBillRateBeanMetaObject;
import com.syratec.inf.acct.interfaces.LocationBeanMetaObject;
import com.syratec.inf.acct.interfaces.RoutingPriorityBeanMetaObject;
import com.syratec.inf.interfaces.BlacklistedPasswordBeanMetaObject;
import com.syratec.inf.interfaces.CloudClientBeanMetaObject;
import com.syratec.inf.interfaces.CloudEnvBeanMetaObject;
import com.syratec.inf.interfaces.CloudEnvPropertyBeanMetaObject;
import com.syratec.inf.interfaces.ClusterBeanMetaObject;
import com.syratec.inf.interfaces.ClusterMemberBeanMetaObject;
import com.syratec.inf.interfaces.ClusterPropertiesBeanMetaObject;
import com.syratec.inf.interfaces.CompanyBeanMetaObject;
import com.syratec.inf.interfaces.CompanyPropertyBeanMetaObject;
import com.syratec.inf.interfaces.CountryCodeBeanMetaObject;
import com.syratec.inf.interfaces.DBOdsReplPropsBeanMetaObject;
import com.syratec.inf.interfaces.DBServerBeanMetaObject;
import com.syratec.inf.interfaces.DBServerReplBeanMetaObject;
import com.syratec.inf.interfaces.DNISBeanMetaObject;
import com.syratec.inf.interfaces.DataCenterBeanMetaObject;
import com.syratec.inf.interfaces.DataFilterBeanMetaObject;
import com.syratec.inf.interfaces.DataSourceBeanMetaObject;
import com.syratec.inf.interfaces.DomainBeanMetaObject;
import com.syratec.inf.interfaces.DomainTypeBeanMetaObject;
import com.syratec.inf.interfaces.DomainWSLimitBeanMetaObject;
import com.syratec.inf.interfaces.FarmBeanMetaObject;
import com.syratec.inf.interfaces.FarmHealthMonitorBeanMetaObject;
import com.syratec.inf.interfaces.GeoDatasetBeanMetaObject;
import com.syratec.inf.interfaces.HostBeanMetaObject;
import com.syratec.inf.interfaces.ITSPTrunkBeanMetaObject;
import com.syratec.inf.interfaces.LoadBalancerBeanMetaObject;
import com.syratec.inf.interfaces.LoggingProjectBeanMetaObject;
import com.syratec.inf.interfaces.MigrationBatchBeanMetaObject;
import com.syratec.inf.interfaces.NASBeanMetaObject;
import com.syratec.inf.interfaces.NoticeBeanMetaObject;
import com.syratec.inf.interfaces.PartitionBeanMetaObject;
import com.syratec.inf.interfaces.PartitionGroupBeanMetaObject;
import com.syratec.inf.interfaces.PhoneRegionCorrBeanMetaObject;
import com.syratec.inf.interfaces.PhoneTzCorrBeanMetaObject;
import com.syratec.inf.interfaces.PostcodeRegionCorrBeanMetaObject;
import com.syratec.inf.interfaces.PostcodeTzCorrBeanMetaObject;
import com.syratec.inf.interfaces.ProviderBeanMetaObject;
import com.syratec.inf.interfaces.PstnNetCauseBeanMetaObject;
import com.syratec.inf.interfaces.RegionBeanMetaObject;
import com.syratec.inf.interfaces.RegionTzCorrBeanMetaObject;
import com.syratec.inf.interfaces.RegisterGroupBeanMetaObject;
import com.syratec.inf.interfaces.RisPairBeanMetaObject;
import com.syratec.inf.interfaces.SBCEntityBeanMetaObject;
import com.syratec.inf.interfaces.SBCEntityEndpointBeanMetaObject;
import com.syratec.inf.interfaces.SBCEntityTrunkGroupBeanMetaObject;
import com.syratec.inf.interfaces.SipEntityBeanMetaObject;
import com.syratec.inf.interfaces.SipProviderAliasesBeanMetaObject;
import com.syratec.inf.interfaces.SipProviderBeanMetaObject;
import com.syratec.inf.interfaces.SipProviderGroupsBeanMetaObject;
import com.syratec.inf.interfaces.SipProviderHostsBeanMetaObject;
import com.syratec.inf.interfaces.SipProviderInboundTrunksBeanMetaObject;
import com.syratec.inf.interfaces.SipRegistrationBeanMetaObject;
import com.syratec.inf.interfaces.StationBeanMetaObject;
import com.syratec.inf.interfaces.StationGroupBeanMetaObject;
import com.syratec.inf.interfaces.TestANIBeanMetaObject;
import com.syratec.inf.interfaces.TranscriptApiBeanMetaObject;
import com.syratec.inf.interfaces.TrustedOriginBeanMetaObject;
import com.syratec.inf.interfaces.TtsLanguageBeanMetaObject;
import com.syratec.inf.interfaces.TtsServerBeanMetaObject;
import com.syratec.inf.interfaces.TtsVoiceBeanMetaObject;
import com.syratec.inf.interfaces.UnifiedCommunicationBeanMetaObject;
import com.syratec.inf.interfaces.UnifiedCommunicationFieldBeanMetaObject;
import com.syratec.inf.interfaces.UserMainBeanMetaObject;
import com.syratec.inf.interfaces.VccConfigBeanMetaObject;
import com.syratec.inf.interfaces.VerintEnvBeanMetaObject;
import com.syratec.inf.interfaces.WebServiceHostBeanMetaObject;
import com.syratec.inf.interfaces.ZipCodeBeanMetaObject;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupBeanMetaObject;
import com.syratec.telecom.interfaces.BoardCfgBeanMetaObject;

import java.util.Collection;

/**
 * The suppression covers the warning that these public fields are never read inside this project.
 * Removing it would bring the warning back for every constant below. Removing or renaming a field
 * would break any code elsewhere that reads it by name.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD", justification = "Fields are accessed by other projects")
public abstract class AllMetaObjects extends CustomMetaObjects {
  /**
   * Each constant holds the value registerMetaObject returns for one bean's META_OBJECT, typed as
   * the raw MetaObject. Calls run in field order, so this one is registered first. A new type is
   * added as one more field of the same form, and its position in the class decides when its
   * registration runs relative to the others.
   */
  public static final MetaObject DBODSREPLPROPS_META_OBJECT =
      registerMetaObject(DBOdsReplPropsBeanMetaObject.META_OBJECT);

  /**
   * IntlBillRate and the other types imported from the inf.acct interfaces package go through the
   * same registration call as those from inf.interfaces. Only the import line differs, so moving a
   * bean interface between packages means changing the import and nothing else here.
   */
  public static final MetaObject INTLBILLRATE_META_OBJECT =
      registerMetaObject(IntlBillRateBeanMetaObject.META_OBJECT);

  public static final MetaObject COMPANYPROPERTY_META_OBJECT =
      registerMetaObject(CompanyPropertyBeanMetaObject.META_OBJECT);

  public static final MetaObject LOGGINGPROJECT_META_OBJECT =
      registerMetaObject(LoggingProjectBeanMetaObject.META_OBJECT);

  /**
   * The fields are not in alphabetical order: DOMAINTYPE comes well before DOMAIN, and
   * CLUSTERMEMBER before CLUSTER. To find a constant, search by name rather than by expected
   * position. Do not reorder fields casually, because reordering changes the order in which
   * registerMetaObject is called.
   */
  public static final MetaObject DOMAINTYPE_META_OBJECT =
      registerMetaObject(DomainTypeBeanMetaObject.META_OBJECT);

  public static final MetaObject SIPPROVIDERALIASES_META_OBJECT =
      registerMetaObject(SipProviderAliasesBeanMetaObject.META_OBJECT);

  public static final MetaObject RISPAIR_META_OBJECT =
      registerMetaObject(RisPairBeanMetaObject.META_OBJECT);

  public static final MetaObject SIPPROVIDER_META_OBJECT =
      registerMetaObject(SipProviderBeanMetaObject.META_OBJECT);

  /**
   * BoardCfg is the only type taken from the telecom interfaces package. Its constant follows the
   * same pattern as the rest.
   */
  public static final MetaObject BOARDCFG_META_OBJECT =
      registerMetaObject(BoardCfgBeanMetaObject.META_OBJECT);

  public static final MetaObject GEODATASET_META_OBJECT =
      registerMetaObject(GeoDatasetBeanMetaObject.META_OBJECT);

  public static final MetaObject CARRIER_META_OBJECT =
      registerMetaObject(CarrierBeanMetaObject.META_OBJECT);

  public static final MetaObject REGION_META_OBJECT =
      registerMetaObject(RegionBeanMetaObject.META_OBJECT);

  public static final MetaObject BLACKLISTEDPASSWORD_META_OBJECT =
      registerMetaObject(BlacklistedPasswordBeanMetaObject.META_OBJECT);

  public static final MetaObject DOMAINWSLIMIT_META_OBJECT =
      registerMetaObject(DomainWSLimitBeanMetaObject.META_OBJECT);

  public static final MetaObject CLUSTERMEMBER_META_OBJECT =
      registerMetaObject(ClusterMemberBeanMetaObject.META_OBJECT);

  /**
   * META_OBJECT has a reference type, so it cannot be a compile-time constant, and reading it
   * initializes the bean interface that declares it. If that interface's static setup or
   * registerMetaObject throws, initializing AllMetaObjects fails with ExceptionInInitializerError.
   * Every later use of the class then fails with NoClassDefFoundError, not just the use of this
   * one constant.
   */
  public static final MetaObject USERMAIN_META_OBJECT =
      registerMetaObject(UserMainBeanMetaObject.META_OBJECT);

  public static final MetaObject PHONETZCORR_META_OBJECT =
      registerMetaObject(PhoneTzCorrBeanMetaObject.META_OBJECT);

  public static final MetaObject CLUSTERPROPERTIES_META_OBJECT =
      registerMetaObject(ClusterPropertiesBeanMetaObject.META_OBJECT);

  public static final MetaObject DOMAIN_META_OBJECT =
      registerMetaObject(DomainBeanMetaObject.META_OBJECT);

  public static final MetaObject PSTNNETCAUSE_META_OBJECT =
      registerMetaObject(PstnNetCauseBeanMetaObject.META_OBJECT);

  public static final MetaObject DIALPLAN_META_OBJECT =
      registerMetaObject(DialPlanBeanMetaObject.META_OBJECT);

  public static final MetaObject DATACENTER_META_OBJECT =
      registerMetaObject(DataCenterBeanMetaObject.META_OBJECT);

  public static final MetaObject SIPENTITY_META_OBJECT =
      registerMetaObject(SipEntityBeanMetaObject.META_OBJECT);

  public static final MetaObject ZIPCODE_META_OBJECT =
      registerMetaObject(ZipCodeBeanMetaObject.META_OBJECT);

  public static final MetaObject POSTCODEREGIONCORR_META_OBJECT =
      registerMetaObject(PostcodeRegionCorrBeanMetaObject.META_OBJECT);

  public static final MetaObject DBSERVERREPL_META_OBJECT =
      registerMetaObject(DBServerReplBeanMetaObject.META_OBJECT);

  public static final MetaObject DNIS_META_OBJECT =
      registerMetaObject(DNISBeanMetaObject.META_OBJECT);

  public static final MetaObject POSTCODETZCORR_META_OBJECT =
      registerMetaObject(PostcodeTzCorrBeanMetaObject.META_OBJECT);

  public static final MetaObject PHONEREGIONCORR_META_OBJECT =
      registerMetaObject(PhoneRegionCorrBeanMetaObject.META_OBJECT);

  /**
   * CLOUDENV is registered here, while the related CLOUDENVPROPERTY is registered last in the
   * class. Their relative order follows field position, not any link between their names.
   */
  public static final MetaObject CLOUDENV_META_OBJECT =
      registerMetaObject(CloudEnvBeanMetaObject.META_OBJECT);

  public static final MetaObject REGISTERGROUP_META_OBJECT =
      registerMetaObject(RegisterGroupBeanMetaObject.META_OBJECT);

  /**
   * MaintenanceGroup is the only type imported from the maintenance interfaces package.
   */
  public static final MetaObject MAINTENANCEGROUP_META_OBJECT =
      registerMetaObject(MaintenanceGroupBeanMetaObject.META_OBJECT);

  public static final MetaObject VCCCONFIG_META_OBJECT =
      registerMetaObject(VccConfigBeanMetaObject.META_OBJECT);

  public static final MetaObject SBCENTITYTRUNKGROUP_META_OBJECT =
      registerMetaObject(SBCEntityTrunkGroupBeanMetaObject.META_OBJECT);

  public static final MetaObject CARRIERGROUP_META_OBJECT =
      registerMetaObject(CarrierGroupBeanMetaObject.META_OBJECT);

  public static final MetaObject COMPANY_META_OBJECT =
      registerMetaObject(CompanyBeanMetaObject.META_OBJECT);

  public static final MetaObject DBSERVER_META_OBJECT =
      registerMetaObject(DBServerBeanMetaObject.META_OBJECT);

  public static final MetaObject TRANSCRIPTAPI_META_OBJECT =
      registerMetaObject(TranscriptApiBeanMetaObject.META_OBJECT);

  public static final MetaObject SIPPROVIDERGROUPS_META_OBJECT =
      registerMetaObject(SipProviderGroupsBeanMetaObject.META_OBJECT);

  public static final MetaObject TESTANI_META_OBJECT =
      registerMetaObject(TestANIBeanMetaObject.META_OBJECT);

  public static final MetaObject LOADBALANCER_META_OBJECT =
      registerMetaObject(LoadBalancerBeanMetaObject.META_OBJECT);

  public static final MetaObject WEBSERVICEHOST_META_OBJECT =
      registerMetaObject(WebServiceHostBeanMetaObject.META_OBJECT);

  /**
   * NASFileReplication comes from the filerepl interfaces package, whereas NAS further down comes
   * from inf.interfaces. The two constants are registered separately, and neither depends on the
   * other being declared first.
   */
  public static final MetaObject NASFILEREPLICATION_META_OBJECT =
      registerMetaObject(NASFileReplicationBeanMetaObject.META_OBJECT);

  public static final MetaObject MIGRATIONBATCH_META_OBJECT =
      registerMetaObject(MigrationBatchBeanMetaObject.META_OBJECT);

  public static final MetaObject REGIONTZCORR_META_OBJECT =
      registerMetaObject(RegionTzCorrBeanMetaObject.META_OBJECT);

  public static final MetaObject DATASOURCE_META_OBJECT =
      registerMetaObject(DataSourceBeanMetaObject.META_OBJECT);

  public static final MetaObject COUNTRYCODE_META_OBJECT =
      registerMetaObject(CountryCodeBeanMetaObject.META_OBJECT);

  public static final MetaObject FARMHEALTHMONITOR_META_OBJECT =
      registerMetaObject(FarmHealthMonitorBeanMetaObject.META_OBJECT);

  public static final MetaObject SIPREGISTRATION_META_OBJECT =
      registerMetaObject(SipRegistrationBeanMetaObject.META_OBJECT);

  public static final MetaObject PARTITIONGROUP_META_OBJECT =
      registerMetaObject(PartitionGroupBeanMetaObject.META_OBJECT);

  public static final MetaObject CLOUDCLIENT_META_OBJECT =
      registerMetaObject(CloudClientBeanMetaObject.META_OBJECT);

  public static final MetaObject STATIONGROUP_META_OBJECT =
      registerMetaObject(StationGroupBeanMetaObject.META_OBJECT);

  public static final MetaObject SBCENTITY_META_OBJECT =
      registerMetaObject(SBCEntityBeanMetaObject.META_OBJECT);

  /**
   * A field initializer may only reference constants declared above it. Code here that read a
   * later field would see null, because that field's registration has not run yet. The same
   * applies to any code reached from registerMetaObject while this class is still initializing.
   */
  public static final MetaObject NAS_META_OBJECT =
      registerMetaObject(NASBeanMetaObject.META_OBJECT);

  public static final MetaObject UNIFIEDCOMMUNICATIONFIELD_META_OBJECT =
      registerMetaObject(UnifiedCommunicationFieldBeanMetaObject.META_OBJECT);

  public static final MetaObject TTSVOICE_META_OBJECT =
      registerMetaObject(TtsVoiceBeanMetaObject.META_OBJECT);

  public static final MetaObject ROUTINGPRIORITY_META_OBJECT =
      registerMetaObject(RoutingPriorityBeanMetaObject.META_OBJECT);

  public static final MetaObject CLUSTER_META_OBJECT =
      registerMetaObject(ClusterBeanMetaObject.META_OBJECT);

  public static final MetaObject TRUSTEDORIGIN_META_OBJECT =
      registerMetaObject(TrustedOriginBeanMetaObject.META_OBJECT);

  public static final MetaObject ITSPTRUNK_META_OBJECT =
      registerMetaObject(ITSPTrunkBeanMetaObject.META_OBJECT);

  public static final MetaObject SBCENTITYENDPOINT_META_OBJECT =
      registerMetaObject(SBCEntityEndpointBeanMetaObject.META_OBJECT);

  public static final MetaObject UNIFIEDCOMMUNICATION_META_OBJECT =
      registerMetaObject(UnifiedCommunicationBeanMetaObject.META_OBJECT);

  public static final MetaObject FARM_META_OBJECT =
      registerMetaObject(FarmBeanMetaObject.META_OBJECT);

  public static final MetaObject HOST_META_OBJECT =
      registerMetaObject(HostBeanMetaObject.META_OBJECT);

  public static final MetaObject PARTITION_META_OBJECT =
      registerMetaObject(PartitionBeanMetaObject.META_OBJECT);

  public static final MetaObject DATAFILTER_META_OBJECT =
      registerMetaObject(DataFilterBeanMetaObject.META_OBJECT);

  public static final MetaObject NOTICE_META_OBJECT =
      registerMetaObject(NoticeBeanMetaObject.META_OBJECT);

  public static final MetaObject PROVIDER_META_OBJECT =
      registerMetaObject(ProviderBeanMetaObject.META_OBJECT);

  public static final MetaObject SIPPROVIDERHOSTS_META_OBJECT =
      registerMetaObject(SipProviderHostsBeanMetaObject.META_OBJECT);

  public static final MetaObject SIPPROVIDERINBOUNDTRUNKS_META_OBJECT =
      registerMetaObject(SipProviderInboundTrunksBeanMetaObject.META_OBJECT);

  public static final MetaObject STATION_META_OBJECT =
      registerMetaObject(StationBeanMetaObject.META_OBJECT);

  public static final MetaObject ACCOUNTPROFILE_META_OBJECT =
      registerMetaObject(AccountProfileBeanMetaObject.META_OBJECT);

  public static final MetaObject BILLRATE_META_OBJECT =
      registerMetaObject(BillRateBeanMetaObject.META_OBJECT);

  public static final MetaObject TTSSERVER_META_OBJECT =
      registerMetaObject(TtsServerBeanMetaObject.META_OBJECT);

  public static final MetaObject TTSLANGUAGE_META_OBJECT =
      registerMetaObject(TtsLanguageBeanMetaObject.META_OBJECT);

  /**
   * These last three fields are indented more deeply than the rest but are otherwise the same form
   * and are registered in the same way.
   */
  public static final MetaObject LOCATION_META_OBJECT =
          registerMetaObject(LocationBeanMetaObject.META_OBJECT);

  public static final MetaObject VERINTENV_META_OBJECT =
          registerMetaObject(VerintEnvBeanMetaObject.META_OBJECT);

  /**
   * This is the final registration, so by the time class initialization finishes, every
   * registerMetaObject call in the class has completed.
   */
  public static final MetaObject CLOUDENVPROPERTY_META_OBJECT =
          registerMetaObject(CloudEnvPropertyBeanMetaObject.META_OBJECT);


  /**
   * Because the method is declared in this class, invoking it initializes AllMetaObjects and runs
   * every registration above before delegating. Calling CustomMetaObjects.getAllMetaObjects()
   * directly initializes only the superclass, so it skips these registrations if nothing has
   * touched AllMetaObjects yet. The return type uses the wildcard MetaObject<?>, while the fields
   * use the raw type.
   */
  public static Collection<com.syratec.logging.MetaObject<?>> getAllMetaObjects() {
    // Static methods are hidden rather than overridden, so the explicit superclass qualifier
    // reaches the inherited method. An unqualified call here would recurse into this method
    // forever.
    return CustomMetaObjects.getAllMetaObjects();
  }
}
