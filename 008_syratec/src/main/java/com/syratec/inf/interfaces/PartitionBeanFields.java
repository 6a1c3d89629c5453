/*
 * Exposes each readable field of a PartitionLocal as a shared FieldValueGetter, one static
 * instance per accessor, so code can pick a field by passing its getter rather than calling the
 * accessor. Every getter is a stateless anonymous class that calls exactly one accessor on the
 * object it is given and returns the result. ID_NAME_EXTRACTOR joins the id and name getters into
 * one extractor.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.acct.interfaces.AccountLocal;
import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class PartitionBeanFields {
  /**
   * Reads the primary-key id; ID_NAME_EXTRACTOR reuses this instance for its getId.
   */
  public static final FieldValueGetter<PartitionLocal, Long> ID_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Long>() {
        public Long getValue(PartitionLocal object) {
          return object.getId();
        }
      };

  /**
   * The entity version comes back as a String here, while the legacy version below is typed Long.
   */
  public static final FieldValueGetter<PartitionLocal, String> ENTITYVERSION_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, String>() {
        public String getValue(PartitionLocal object) {
          return object.getEntityVersion();
        }
      };

  /**
   * The legacy version is exposed as a Long beside the String entity version above, so callers can
   * read either form.
   */
  public static final FieldValueGetter<PartitionLocal, Long> LEGACYENTITYVERSION_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Long>() {
        public Long getValue(PartitionLocal object) {
          return object.getLegacyEntityVersion();
        }
      };

  /**
   * Name getter, also reused by ID_NAME_EXTRACTOR.getName.
   */
  public static final FieldValueGetter<PartitionLocal, String> NAME_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, String>() {
        public String getValue(PartitionLocal object) {
          return object.getName();
        }
      };

  /**
   * Comments and documentation reference are both plain String reads, with no trimming or null
   * handling in the getter.
   */
  public static final FieldValueGetter<PartitionLocal, String> COMMENTS_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, String>() {
        public String getValue(PartitionLocal object) {
          return object.getComments();
        }
      };

  public static final FieldValueGetter<PartitionLocal, String> DOCUMENTATIONREF_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, String>() {
        public String getValue(PartitionLocal object) {
          return object.getDocumentationRef();
        }
      };

  /**
   * Typed Long; the getter passes the value through without reading individual flags.
   */
  public static final FieldValueGetter<PartitionLocal, Long> FLAGSINTERNAL_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Long>() {
        public Long getValue(PartitionLocal object) {
          return object.getFlagsInternal();
        }
      };

  /**
   * The only collection getter with an element type; the station-group and DNIS getters below use
   * the raw Collection type.
   */
  public static final FieldValueGetter<PartitionLocal, Collection<TenantFeatureLocal>> TENANTFEATURES_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Collection<TenantFeatureLocal>>() {
        public Collection<TenantFeatureLocal> getValue(PartitionLocal object) {
          return object.getTenantFeatures();
        }
      };

  public static final FieldValueGetter<PartitionLocal, Long> DISABLEDAT_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Long>() {
        public Long getValue(PartitionLocal object) {
          return object.getDisabledAt();
        }
      };

  /**
   * Typed Boolean, reading the is-prefixed accessor rather than a get-prefixed one.
   */
  public static final FieldValueGetter<PartitionLocal, Boolean> CUSTOMERDBCREATED_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Boolean>() {
        public Boolean getValue(PartitionLocal object) {
          return object.isCustomerDBCreated();
        }
      };

  /**
   * Returns the settings as a single String; the getter does not parse it.
   */
  public static final FieldValueGetter<PartitionLocal, String> SETTINGS_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, String>() {
        public String getValue(PartitionLocal object) {
          return object.getSettings();
        }
      };

  /**
   * Returns the related DataCenterLocal object itself, not its id.
   */
  public static final FieldValueGetter<PartitionLocal, DataCenterLocal> ALTERNATIVEDSDC_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, DataCenterLocal>() {
        public DataCenterLocal getValue(PartitionLocal object) {
          return object.getAlternativeDsDc();
        }
      };

  /**
   * Returns the related group object; PARTITIONGROUPID_VALUE_GETTER below reads the id through the
   * partition's own accessor instead of through this object.
   */
  public static final FieldValueGetter<PartitionLocal, PartitionGroupLocal> PARTITIONGROUP_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, PartitionGroupLocal>() {
        public PartitionGroupLocal getValue(PartitionLocal object) {
          return object.getPartitionGroup();
        }
      };

  /**
   * Calls getPartitionGroupId on the partition, so reading the id does not go through
   * getPartitionGroup.
   */
  public static final FieldValueGetter<PartitionLocal, Long> PARTITIONGROUPID_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Long>() {
        public Long getValue(PartitionLocal object) {
          return object.getPartitionGroupId();
        }
      };

  /**
   * Same object-and-id pairing as the partition group: this getter returns the profile object, and
   * the next one returns its id.
   */
  public static final FieldValueGetter<PartitionLocal, CodecProfileLocal> CODECPROFILE_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, CodecProfileLocal>() {
        public CodecProfileLocal getValue(PartitionLocal object) {
          return object.getCodecProfile();
        }
      };

  public static final FieldValueGetter<PartitionLocal, Long> CODECPROFILEID_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Long>() {
        public Long getValue(PartitionLocal object) {
          return object.getCodecProfileId();
        }
      };

  /**
   * Only the softphone type id is exposed; no getter here returns a softphone type object.
   */
  public static final FieldValueGetter<PartitionLocal, Long> SOFTPHONETYPEID_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Long>() {
        public Long getValue(PartitionLocal object) {
          return object.getSoftphoneTypeId();
        }
      };

  /**
   * Returns the related reseller object; no separate reseller id getter is declared.
   */
  public static final FieldValueGetter<PartitionLocal, ResellerLocal> RESELLER_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, ResellerLocal>() {
        public ResellerLocal getValue(PartitionLocal object) {
          return object.getReseller();
        }
      };

  public static final FieldValueGetter<PartitionLocal, AccountLocal> ACCOUNT_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, AccountLocal>() {
        public AccountLocal getValue(PartitionLocal object) {
          return object.getAccount();
        }
      };

  public static final FieldValueGetter<PartitionLocal, AnalyticsSpaceLocal> ANALYTICSSPACE_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, AnalyticsSpaceLocal>() {
        public AnalyticsSpaceLocal getValue(PartitionLocal object) {
          return object.getAnalyticsSpace();
        }
      };

  /**
   * Returns the partition's DomainLocal object; the getter adds no lookup or null check.
   */
  public static final FieldValueGetter<PartitionLocal, DomainLocal> DOMAIN_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, DomainLocal>() {
        public DomainLocal getValue(PartitionLocal object) {
          return object.getDomain();
        }
      };

  /**
   * Raw Collection, so callers must cast the elements themselves.
   */
  public static final FieldValueGetter<PartitionLocal, Collection> STATIONGROUPS_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Collection>() {
        public Collection getValue(PartitionLocal object) {
          return object.getStationGroups();
        }
      };

  /**
   * Company, primary region and secondary region each come as an object getter plus a separate id
   * getter below.
   */
  public static final FieldValueGetter<PartitionLocal, CompanyLocal> COMPANY_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, CompanyLocal>() {
        public CompanyLocal getValue(PartitionLocal object) {
          return object.getCompany();
        }
      };

  /**
   * Reads the id through getCompanyId on the partition rather than through COMPANY_VALUE_GETTER.
   */
  public static final FieldValueGetter<PartitionLocal, Long> COMPANYID_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Long>() {
        public Long getValue(PartitionLocal object) {
          return object.getCompanyId();
        }
      };

  /**
   * Primary and secondary regions use distinct accessors, so each getter can return a different
   * region.
   */
  public static final FieldValueGetter<PartitionLocal, RegionLocal> PRIMARYREGION_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, RegionLocal>() {
        public RegionLocal getValue(PartitionLocal object) {
          return object.getPrimaryRegion();
        }
      };

  public static final FieldValueGetter<PartitionLocal, RegionLocal> SECONDARYREGION_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, RegionLocal>() {
        public RegionLocal getValue(PartitionLocal object) {
          return object.getSecondaryRegion();
        }
      };

  public static final FieldValueGetter<PartitionLocal, Long> PRIMARYREGIONID_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Long>() {
        public Long getValue(PartitionLocal object) {
          return object.getPrimaryRegionId();
        }
      };

  public static final FieldValueGetter<PartitionLocal, Long> SECONDARYREGIONID_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Long>() {
        public Long getValue(PartitionLocal object) {
          return object.getSecondaryRegionId();
        }
      };

  /**
   * The RTCPXR config is read as a Long and its period as an Integer; the getters only relay these
   * values.
   */
  public static final FieldValueGetter<PartitionLocal, Long> RTCPXRCONFIG_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Long>() {
        public Long getValue(PartitionLocal object) {
          return object.getRTCPXRConfig();
        }
      };

  public static final FieldValueGetter<PartitionLocal, Integer> RTCPXRPERIOD_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Integer>() {
        public Integer getValue(PartitionLocal object) {
          return object.getRTCPXRPeriod();
        }
      };

  /**
   * Like station groups, the DNIS entries come back as a raw Collection.
   */
  public static final FieldValueGetter<PartitionLocal, Collection> DNISS_VALUE_GETTER =
      new FieldValueGetter<PartitionLocal, Collection>() {
        public Collection getValue(PartitionLocal object) {
          return object.getDNISs();
        }
      };

  /**
   * Delegates to ID_VALUE_GETTER and NAME_VALUE_GETTER instead of calling PartitionLocal directly,
   * so the extractor and the field getters read the same accessors.
   */
  public static IdNameExtractor<PartitionLocal, Long> ID_NAME_EXTRACTOR =
      new IdNameExtractor<PartitionLocal, Long>() {

        public Long getId(PartitionLocal object) {
          return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(PartitionLocal object) {
          return NAME_VALUE_GETTER.getValue(object);
        }
      };
}
