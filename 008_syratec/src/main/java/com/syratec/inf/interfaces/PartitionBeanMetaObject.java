/*
 * Describes the partition bean for audit logging. One shared instance holds one meta field per
 * logged attribute, and each field ties the bean property name to a display label.
 * PartitionBeanLoggerFactory reads these public fields to pair each value getter with its
 * description. Flag attributes get a list of per-flag meta fields, and the account attributes come
 * from a nested meta object built from this one.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.acct.interfaces.AccountBeanMetaObject;
import com.syratec.logging.FlagMetaField;
import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;
import com.syratec.logging.flags.PartitionFlagsInfo;
import com.syratec.logging.flags.TenantFeaturesInfo;

import java.util.List;

public class PartitionBeanMetaObject extends MetaObject<PartitionLocal>  {

    /**
     * The only instance, since the constructor is private. It is created when the class is
     * initialized.
     */
    public static final PartitionBeanMetaObject META_OBJECT = new PartitionBeanMetaObject();

    public final MetaField<PartitionLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<PartitionLocal> LEGACYENTITYVERSION_META_FIELD;
    public final MetaField<PartitionLocal> NAME_META_FIELD;
    public final MetaField<PartitionLocal> COMMENTS_META_FIELD;
    public final MetaField<PartitionLocal> DOCUMENTATIONREF_META_FIELD;
    /**
     * One entry per flag in PartitionFlagsInfo.FLAGS, built by createFlagMetaFields.
     */
    public final List<FlagMetaField<PartitionLocal, Long>> FLAGSINTERNAL_META_FIELD;
    /**
     * One entry per feature in TenantFeaturesInfo.FEATURES.
     */
    public final List<FlagMetaField<PartitionLocal, Long>> TENANTFEATURES_META_FIELD;
    public final MetaField<PartitionLocal> ALTERNATIVEDSDC_META_FIELD;
    public final MetaField<PartitionLocal> PARTITIONGROUP_META_FIELD;
    public final MetaField<PartitionLocal> CODECPROFILE_META_FIELD;
    public final MetaField<PartitionLocal> SOFTPHONETYPEID_META_FIELD;
    /**
     * A nested meta object for the account attributes. It is built with this object and its meta
     * name, so the account fields belong to the partition.
     */
    public final AccountBeanMetaObject<PartitionLocal> ACCOUNT_META_OBJECT;
    public final MetaField<PartitionLocal> ANALYTICSSPACE_META_FIELD;
    public final MetaField<PartitionLocal> DOMAIN_META_FIELD;
    public final MetaField<PartitionLocal> COMPANY_META_FIELD;
    public final MetaField<PartitionLocal> PRIMARYREGION_META_FIELD;
    public final MetaField<PartitionLocal> SECONDARYREGION_META_FIELD;
    public final MetaField<PartitionLocal> RTCPXRCONFIG_META_FIELD;
    public final MetaField<PartitionLocal> RTCPXRPERIOD_META_FIELD;
    /**
     * Always null, so every label below goes to generateFieldName with a null prefix.
     */
    final String fieldNamePrefix = null;

    private PartitionBeanMetaObject() {
        super("Partition", "Account");
        // Read back from the superclass after its constructor runs. Every meta field below shares
        // this owner name.
        String fullMetaName = getMetaName();

// Each call pairs the bean property name, the second argument, with the label used in logs, the
// third. Labels differ from property names in places: documentationRef is shown as "Wiki Page" and
// partitionGroup as "Account Group".
ENTITYVERSION_META_FIELD = createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
LEGACYENTITYVERSION_META_FIELD = createMetaField(fullMetaName, "legacyEntityVersion", generateFieldName(fieldNamePrefix, "Legacy Entity Version"));
NAME_META_FIELD = createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
COMMENTS_META_FIELD = createMetaField(fullMetaName, "comments", generateFieldName(fieldNamePrefix, "Comments"));
DOCUMENTATIONREF_META_FIELD = createMetaField(fullMetaName, "documentationRef", generateFieldName(fieldNamePrefix, "Wiki Page"));
// Flag attributes take the flag catalog instead of a single label, and yield a list of meta
// fields.
FLAGSINTERNAL_META_FIELD = createFlagMetaFields(fullMetaName, "flagsInternal", PartitionFlagsInfo.FLAGS);
TENANTFEATURES_META_FIELD = createFlagMetaFields(fullMetaName, "tenantFeatures", TenantFeaturesInfo.FEATURES);
ALTERNATIVEDSDC_META_FIELD = createMetaField(fullMetaName, "alternativeDsDc", generateFieldName(fieldNamePrefix, "Alternative Ds Dc"));
PARTITIONGROUP_META_FIELD = createMetaField(fullMetaName, "partitionGroup", generateFieldName(fieldNamePrefix, "Account Group"));
CODECPROFILE_META_FIELD = createMetaField(fullMetaName, "codecProfile", generateFieldName(fieldNamePrefix, "Codec Profile"));
SOFTPHONETYPEID_META_FIELD = createMetaField(fullMetaName, "softphoneTypeId", generateFieldName(fieldNamePrefix, "type of used softphone"));
// This passes this object while construction is still running. The fields assigned after this
// line, analyticsSpace onward, are still null when the account meta object receives it.
ACCOUNT_META_OBJECT = new AccountBeanMetaObject<>(this, fullMetaName);
ANALYTICSSPACE_META_FIELD = createMetaField(fullMetaName, "analyticsSpace", generateFieldName(fieldNamePrefix, "Analytics Space"));
DOMAIN_META_FIELD = createMetaField(fullMetaName, "domain", generateFieldName(fieldNamePrefix, "Domain"));
COMPANY_META_FIELD = createMetaField(fullMetaName, "company", generateFieldName(fieldNamePrefix, "Company"));
PRIMARYREGION_META_FIELD = createMetaField(fullMetaName, "primaryRegion", generateFieldName(fieldNamePrefix, "Primary Region"));
SECONDARYREGION_META_FIELD = createMetaField(fullMetaName, "secondaryRegion", generateFieldName(fieldNamePrefix, "Secondary Region"));
// The property names here start with upper-case letters, unlike the camel-case names above.
RTCPXRCONFIG_META_FIELD = createMetaField(fullMetaName, "RTCPXRConfig", generateFieldName(fieldNamePrefix, "RTCP-XR Config"));
RTCPXRPERIOD_META_FIELD = createMetaField(fullMetaName, "RTCPXRPeriod", generateFieldName(fieldNamePrefix, "RTCP-XR Period"));
    }

}
