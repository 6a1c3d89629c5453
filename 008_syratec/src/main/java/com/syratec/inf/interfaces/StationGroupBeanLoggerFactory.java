/*
 * Builds the audit-logging factories for station group beans, for creation, update and removal.
 * The creation and update factories share one default list of field loggers, which pairs each
 * field of StationGroupBeanMetaObject.META_OBJECT with its value getter from
 * StationGroupBeanFields. A caller may append extra field loggers after the defaults.
 * LOGGER_DEFINITION then ties the three factories to the STATIONGROUP_CREATE, STATIONGROUP_UPDATE
 * and STATIONGROUP_REMOVAL actions.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.BitFlagsFieldLogger;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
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

/**
 * Declared abstract and holding only static members, so it cannot be instantiated directly;
 * callers use its constants or call the two create methods.
 */
public abstract class StationGroupBeanLoggerFactory {
    /**
     * Built with no extra loggers: a call with no vararg passes an empty array, not null, so only
     * the default field list is used.
     */
    public static final ObjectCreationLoggerFactory<StationGroupLocal> STATIONGROUP_CREATION_LOGGER_FACTORY = createStationGroupCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<StationGroupLocal> STATIONGROUP_UPDATE_LOGGER_FACTORY = createStationGroupUpdateLoggerFactory();
    /**
     * Removal needs only the meta object and the id/name extractor; unlike creation and update, it
     * takes no list of field loggers.
     */
    public static final ObjectRemovalLoggerFactory<StationGroupLocal> STATIONGROUP_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<StationGroupLocal>(StationGroupBeanMetaObject.META_OBJECT, StationGroupBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Must stay below the three factory fields: static fields are initialized in textual order, so
     * if this were moved above them it would receive nulls.
     */
    public static BeanLoggerDefinition<StationGroupLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.STATIONGROUP_CREATE, STATIONGROUP_CREATION_LOGGER_FACTORY,
            Action.STATIONGROUP_UPDATE, STATIONGROUP_UPDATE_LOGGER_FACTORY,
            Action.STATIONGROUP_REMOVAL, STATIONGROUP_REMOVAL_LOGGER_FACTORY
    );

    /**
     * Extra field loggers are appended after the 19 defaults, so passing two extras gives a list
     * of 19 + 2 = 21 entries in that order.
     */
    public static ObjectCreationLoggerFactory<StationGroupLocal> createStationGroupCreationLoggerFactory(FieldLoggerFactory<StationGroupLocal>... additionalFieldLoggerFactories) {
        StationGroupBeanMetaObject metaObject = StationGroupBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<StationGroupLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        // Only an explicit null argument reaches this check as null; an omitted vararg arrives as
        // an empty array and adds nothing.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<StationGroupLocal>(metaObject, StationGroupBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Builds the same list as the creation method, but hands it to ObjectUpdateBaseLogger instead.
     */
    public static ObjectUpdateLoggerFactory<StationGroupLocal> createStationGroupUpdateLoggerFactory(FieldLoggerFactory<StationGroupLocal>... additionalFieldLoggerFactories) {
        StationGroupBeanMetaObject metaObject = StationGroupBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<StationGroupLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<StationGroupLocal>(metaObject, StationGroupBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Returns a fresh ArrayList on every call, so extras appended for the creation logger never
     * change the update logger's list. It holds 19 entries in a fixed order.
     */
    private static List<FieldLoggerFactory<StationGroupLocal>> createDefaultFieldsLoggerFactories(StationGroupBeanMetaObject metaObject) {
        List<FieldLoggerFactory<StationGroupLocal>> result = new ArrayList<FieldLoggerFactory<StationGroupLocal>>();
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, StationGroupBeanFields.ENTITYVERSION_VALUE_GETTER));
        // Flags use BitFlagsFieldLogger because FLAGS_META_FIELD is a list of flag meta fields
        // rather than a single MetaField.
        result.add(new BitFlagsFieldLogger(metaObject.FLAGS_META_FIELD, StationGroupBeanFields.FLAGS_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.EXPIRATION_META_FIELD, StationGroupBeanFields.EXPIRATION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.SERIALNUM_META_FIELD, StationGroupBeanFields.SERIALNUM_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.MAC_META_FIELD, StationGroupBeanFields.MAC_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, StationGroupBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.IP_META_FIELD, StationGroupBeanFields.IP_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.GATEWAY_META_FIELD, StationGroupBeanFields.GATEWAY_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.DNS1_META_FIELD, StationGroupBeanFields.DNS1_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.DNS2_META_FIELD, StationGroupBeanFields.DNS2_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.LOGIN_META_FIELD, StationGroupBeanFields.LOGIN_VALUE_GETTER));
        // Lookup loggers take a third argument, the ID_NAME_EXTRACTOR of the referenced type,
        // alongside the meta field and the getter.
        result.add(new LookupFieldLogger(metaObject.PARTITION_META_FIELD, StationGroupBeanFields.PARTITION_VALUE_GETTER, PartitionBeanFields.ID_NAME_EXTRACTOR));
        result.add(new LookupFieldLogger(metaObject.PROVIDER_META_FIELD, StationGroupBeanFields.PROVIDER_VALUE_GETTER, ProviderBeanFields.ID_NAME_EXTRACTOR));
        result.add(new LookupFieldLogger(metaObject.CODECPROFILE_META_FIELD, StationGroupBeanFields.CODECPROFILE_VALUE_GETTER, CodecProfileBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger(metaObject.SOFTPHONETYPEID_META_FIELD, StationGroupBeanFields.SOFTPHONETYPEID_VALUE_GETTER));
        // Both region fields reference the same type, so they share
        // RegionBeanFields.ID_NAME_EXTRACTOR.
        result.add(new LookupFieldLogger(metaObject.PRIMARYREGION_META_FIELD, StationGroupBeanFields.PRIMARYREGION_VALUE_GETTER, RegionBeanFields.ID_NAME_EXTRACTOR));
        result.add(new LookupFieldLogger(metaObject.SECONDARYREGION_META_FIELD, StationGroupBeanFields.SECONDARYREGION_VALUE_GETTER, RegionBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger(metaObject.RTCPXRCONFIG_META_FIELD, StationGroupBeanFields.RTCPXRCONFIG_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.RTCPXRPERIOD_META_FIELD, StationGroupBeanFields.RTCPXRPERIOD_VALUE_GETTER));


        return result;
    }
}
