/*
 * Builds the loggers that record creation, update and removal of partition beans, and bundles them
 * into one definition keyed by the matching actions. The creation and update loggers each start
 * from a default list of field loggers, built fresh on every call from the partition meta object,
 * and callers may append extra field loggers to it. The removal logger gets no field loggers, only
 * the meta object and the id/name extractor. Each field logger reads its value through a getter
 * from PartitionBeanFields and describes it with the matching meta field. Static fields are
 * initialized top to bottom, so the definition sees the three factories already built.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.acct.interfaces.AccountBeanLoggerFactory;
import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.FunctionalIdExtractor;
import com.syratec.logging.fieldlogger.BitFlagsFieldLogger;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
import com.syratec.logging.fieldlogger.RelationFlagsFieldLogger;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;
import com.syratec.logging.objectlogger.ObjectCreationBaseLogger;
import com.syratec.logging.objectlogger.ObjectCreationLoggerFactory;
import com.syratec.logging.objectlogger.ObjectRemovalBaseLogger;
import com.syratec.logging.objectlogger.ObjectRemovalLoggerFactory;
import com.syratec.logging.objectlogger.ObjectUpdateBaseLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PartitionBeanLoggerFactory {

    /**
     * Called with no extra field loggers, so it holds only the default fields. An empty varargs
     * call passes an empty array, not null.
     */
    public static final ObjectCreationLoggerFactory<PartitionLocal> PARTITION_CREATION_LOGGER_FACTORY = createPartitionCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<PartitionLocal> PARTITION_UPDATE_LOGGER_FACTORY = createPartitionUpdateLoggerFactory();
    /**
     * No field list is given here: the removal logger is built from the meta object and the
     * id/name extractor alone.
     */
    public static final ObjectRemovalLoggerFactory<PartitionLocal> PARTITION_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<PartitionLocal>(PartitionBeanMetaObject.META_OBJECT, PartitionBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Must stay below the three factories it bundles, because static initializers run in
     * declaration order.
     */
    public static BeanLoggerDefinition<PartitionLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.PARTITION_CREATE, PARTITION_CREATION_LOGGER_FACTORY,
            Action.PARTITION_UPDATE, PARTITION_UPDATE_LOGGER_FACTORY, Action.PARTITION_REMOVAL, PARTITION_REMOVAL_LOGGER_FACTORY);


    /**
     * Extra field loggers are appended after the defaults, so they come last in list order.
     * Duplicates are not filtered out. The null check only matters when a caller passes null
     * explicitly instead of leaving the varargs empty.
     */
    public static ObjectCreationLoggerFactory<PartitionLocal> createPartitionCreationLoggerFactory(FieldLoggerFactory<PartitionLocal>... additionalFieldLoggerFactories) {
        PartitionBeanMetaObject metaObject = PartitionBeanMetaObject.META_OBJECT;

        // A new mutable list is returned on each call, so appending extras here never changes the
        // list held by another logger.
        List<FieldLoggerFactory<PartitionLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<PartitionLocal>(metaObject, PartitionBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }


    /**
     * Mirrors the creation factory, but wraps the fields in an update logger. The two factories
     * get separate list instances, so extras given to one never reach the other.
     */
    public static ObjectUpdateLoggerFactory<PartitionLocal> createPartitionUpdateLoggerFactory(FieldLoggerFactory<PartitionLocal>... additionalFieldLoggerFactories) {
        PartitionBeanMetaObject metaObject = PartitionBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<PartitionLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<PartitionLocal>(metaObject, PartitionBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }


    /**
     * Entry order here fixes the order in which field loggers are held. Simple loggers take plain
     * values, the bit-flags and relation-flags loggers take flag sets, and lookup loggers take
     * referenced beans named through the target's id/name extractor.
     */
    private static List<FieldLoggerFactory<PartitionLocal>> createDefaultFieldsLoggerFactories(PartitionBeanMetaObject metaObject) {
        List<FieldLoggerFactory<PartitionLocal>> result = new ArrayList<FieldLoggerFactory<PartitionLocal>>();

        result.add(new SimpleFieldLogger<PartitionLocal, String>(metaObject.ENTITYVERSION_META_FIELD, PartitionBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<PartitionLocal, Long>(metaObject.LEGACYENTITYVERSION_META_FIELD, PartitionBeanFields.LEGACYENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<PartitionLocal, String>(metaObject.NAME_META_FIELD, PartitionBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger<PartitionLocal, String>(metaObject.COMMENTS_META_FIELD, PartitionBeanFields.COMMENTS_VALUE_GETTER));
        result.add(new SimpleFieldLogger<PartitionLocal, String>(metaObject.DOCUMENTATIONREF_META_FIELD, PartitionBeanFields.DOCUMENTATIONREF_VALUE_GETTER));
        // The meta field is a list of flag meta fields, one per entry in PartitionFlagsInfo.FLAGS,
        // so each flag in the value is described separately.
        result.add(new BitFlagsFieldLogger<PartitionLocal>(metaObject.FLAGSINTERNAL_META_FIELD, PartitionBeanFields.FLAGSINTERNAL_VALUE_GETTER));
        // Tenant features are a relation. Each related TenantFeatureLocal is identified by its
        // Long id, which FunctionalIdExtractor reads through the tenant feature id getter.
        result.add(new RelationFlagsFieldLogger<PartitionLocal, TenantFeatureLocal, Long>(metaObject.TENANTFEATURES_META_FIELD, PartitionBeanFields.TENANTFEATURES_VALUE_GETTER, new FunctionalIdExtractor<TenantFeatureLocal, Long>(TenantFeatureBeanFields.ID_VALUE_GETTER)));
        // Referenced beans are logged through their id and name, taken by the target type's
        // extractor, rather than as the bean object itself.
        result.add(new LookupFieldLogger<PartitionLocal, DataCenterLocal>(metaObject.ALTERNATIVEDSDC_META_FIELD, PartitionBeanFields.ALTERNATIVEDSDC_VALUE_GETTER, DataCenterBeanFields.ID_NAME_EXTRACTOR));
        result.add(new LookupFieldLogger<PartitionLocal, PartitionGroupLocal>(metaObject.PARTITIONGROUP_META_FIELD, PartitionBeanFields.PARTITIONGROUP_VALUE_GETTER, PartitionGroupBeanFields.ID_NAME_EXTRACTOR));
        result.add(new LookupFieldLogger<PartitionLocal, CodecProfileLocal>(metaObject.CODECPROFILE_META_FIELD, PartitionBeanFields.CODECPROFILE_VALUE_GETTER, CodecProfileBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger<PartitionLocal, Long>(metaObject.SOFTPHONETYPEID_META_FIELD, PartitionBeanFields.SOFTPHONETYPEID_VALUE_GETTER));
        // Account fields are spliced in as a whole list. It is built from the account meta object
        // nested in the partition meta object, and from the getter that reaches the account from a
        // partition.
        result.addAll(AccountBeanLoggerFactory.createDefaultFieldsLoggerFactories(metaObject.ACCOUNT_META_OBJECT, PartitionBeanFields.ACCOUNT_VALUE_GETTER));
        result.add(new LookupFieldLogger<PartitionLocal, AnalyticsSpaceLocal>(metaObject.ANALYTICSSPACE_META_FIELD, PartitionBeanFields.ANALYTICSSPACE_VALUE_GETTER, AnalyticsSpaceBeanFields.ID_NAME_EXTRACTOR));
        result.add(new LookupFieldLogger<PartitionLocal, DomainLocal>(metaObject.DOMAIN_META_FIELD, PartitionBeanFields.DOMAIN_VALUE_GETTER, DomainBeanFields.ID_NAME_EXTRACTOR));
        result.add(new LookupFieldLogger<PartitionLocal, CompanyLocal>(metaObject.COMPANY_META_FIELD, PartitionBeanFields.COMPANY_VALUE_GETTER, CompanyBeanFields.ID_NAME_EXTRACTOR));
        // The primary and secondary regions both use the region extractor but separate meta fields
        // and getters, so they are logged as two distinct fields.
        result.add(new LookupFieldLogger<PartitionLocal, RegionLocal>(metaObject.PRIMARYREGION_META_FIELD, PartitionBeanFields.PRIMARYREGION_VALUE_GETTER, RegionBeanFields.ID_NAME_EXTRACTOR));
        result.add(new LookupFieldLogger<PartitionLocal, RegionLocal>(metaObject.SECONDARYREGION_META_FIELD, PartitionBeanFields.SECONDARYREGION_VALUE_GETTER, RegionBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger<PartitionLocal, Long>(metaObject.RTCPXRCONFIG_META_FIELD, PartitionBeanFields.RTCPXRCONFIG_VALUE_GETTER));
        result.add(new SimpleFieldLogger<PartitionLocal, Integer>(metaObject.RTCPXRPERIOD_META_FIELD, PartitionBeanFields.RTCPXRPERIOD_VALUE_GETTER));

        return result;
    }

}
