/*
 * Declares what callers in the same container may invoke on a partition entity through its local
 * view. It covers plain attributes with getters and setters, and relations to other entities,
 * which are passed as their local interfaces, with several matching getters that return only the
 * related Long id. It also has finders over the partition's domains, stations and DNIS entries
 * that declare FinderException, and operations on the partition's database, call log and tables
 * that declare InfException or CreateException. Several getters return a raw Collection or
 * HashSet, so callers cast the elements themselves.
 */
package com.syratec.inf.interfaces;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.DBInfo;
import com.syratec.inf.DSInfo;
import com.syratec.inf.acct.interfaces.AccountLocal;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.acct.interfaces.TenantFeature;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

public interface PartitionLocal extends javax.ejb.EJBLocalObject, NamedObject {
  Long getId();

  String getEntityVersion();
  long getLegacyEntityVersion();
  void setLegacyEntityVersion(long value);

  String getName();
  void setName(String val);

  String getComments();

  String getDocumentationRef();
  void setDocumentationRef(String value);

  long getFlagsInternal();

  long getFlags();
  void setFlags(long value);

  java.util.Collection getTenantFeatures();

  Set getTenantFeaturesSet();
  boolean hasTenantFeature(TenantFeature tenantFeature);
  
  Long getDisabledAt();

  boolean isCustomerDBCreated();

  String getSettings();
  void setSettings(String val);

  DataCenterLocal getAlternativeDsDc();
  void setAlternativeDsDc(DataCenterLocal dc);

  DBInfo getDBInfo();
  DSInfo getDSInfo();

  ProviderLocal getProvider();

  /**
   * Gets partition group relation
   */
  PartitionGroupLocal getPartitionGroup();
  /**
   * The setter takes the related local object, while getPartitionGroupId returns only its Long
   * key; the codec profile, company and region relations follow the same pattern.
   */
  void setPartitionGroup(PartitionGroupLocal value);
  Long getPartitionGroupId();

  /**
   * Gets codec profile relation
   */
  CodecProfileLocal getCodecProfile();
  void setCodecProfile(CodecProfileLocal value);
  Long getCodecProfileId();

  Long getSoftphoneTypeId();
  void setSoftphoneTypeId(final Long softphoneTypeId);

  ResellerLocal getReseller();
  void setReseller(ResellerLocal value);

  AccountLocal getAccount();

  AnalyticsSpaceLocal getAnalyticsSpace();
  void setAnalyticsSpace(AnalyticsSpaceLocal value);

  DomainLocal getDomain();

  /**
   * A failed lookup is reported through the declared FinderException, like the other finders here.
   */
  DomainLocal findDomainByName(String domainName) throws javax.ejb.FinderException;

  java.util.Collection getStationGroups();

  
  StationLocal findStationById( String id ) throws javax.ejb.FinderException;

  CompanyLocal getCompany();
  void setCompany(CompanyLocal value);

  Long getCompanyId();

  RegionLocal getPrimaryRegion();
  void setPrimaryRegion(RegionLocal value);
  
  RegionLocal getSecondaryRegion();
  void setSecondaryRegion(RegionLocal value);
  
  Long getPrimaryRegionId();
  Long getSecondaryRegionId();

  /**
   * Get/set RTCP XR configuration used by this partition.
   */
  Long getRTCPXRConfig();
  void setRTCPXRConfig(Long config);

  Integer getRTCPXRPeriod();
  void setRTCPXRPeriod(Integer period);

  java.util.Collection getDNISs();

  DNISLocal findDNISByName(String metaName) throws javax.ejb.FinderException;
  DNISLocal findDNISById(Long id) throws FinderException;

  Collection findDNISs() throws FinderException;

  /**
   * Gets/sets the partition's id and name.
   */
  PartitionKeyValue getPartitionKeyValue();
  void setPartitionKeyValue(PartitionKeyValue value);

  boolean hasNonUsaRegionStations();

  CRMTable getCRMTable() throws InfException;

  NumberTable getDNCTable(boolean create) throws InfException;

  CustomerInfo getCustomerInfo();

  CallLog getCallLog(boolean create, StatsManager statsMgr) throws InfException;
  CallLog createReadOnlyCallLog() throws InfException;

  /**
   * Both database-preparation operations take a DBInfo and report failure as CreateException, the
   * EJB exception for failed creation.
   */
  void prepareForFirstUse(DBInfo dbInfo) throws CreateException;

  HashSet prepareDatabaseInternal(DBInfo dbInfo) throws CreateException;
}
