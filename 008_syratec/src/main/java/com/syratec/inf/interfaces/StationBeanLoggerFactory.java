/*
 * Builds the logging setup for station entities: shared factories for creation, update and removal
 * events, bundled with their actions into one logger definition. The creation and update factories
 * both start from the same ordered list of field loggers. That list pairs each meta field of
 * StationBeanMetaObject.META_OBJECT with a value getter, and referenced entities also get an
 * id/name extractor. Callers may append extra field loggers, and the password is logged only
 * through a masking getter.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.FieldValueGetter;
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
 * Use this class to create new or use existing object loggers for
 * the entity.
 */
public abstract class StationBeanLoggerFactory {

    /**
     * Standard station creation logger factory.
     */
    public static final ObjectCreationLoggerFactory<StationLocal> STATION_CREATION_LOGGER_FACTORY =
            createStationCreationLoggerFactory();

    /**
     * Standard station update logger factory.
     */
    public static final ObjectUpdateLoggerFactory<StationLocal> STATION_UPDATE_LOGGER_FACTORY =
            createStationUpdateLoggerFactory();

    /**
     * Standard station removal logger factory.
     */
    public static final ObjectRemovalLoggerFactory<StationLocal> STATION_REMOVAL_LOGGER_FACTORY =
            new ObjectRemovalBaseLogger<StationLocal>(StationBeanMetaObject.META_OBJECT,
                    StationBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Station bean logger definition. Can be used in logger aggregator definition.
     */
    public static BeanLoggerDefinition<StationLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.STATION_CREATE,
            STATION_CREATION_LOGGER_FACTORY,
            Action.STATION_UPDATE,
            STATION_UPDATE_LOGGER_FACTORY,
            Action.STATION_REMOVAL,
            STATION_REMOVAL_LOGGER_FACTORY);

    /**
     * Creates new logger factory for station creation.
     *
     * @param additionalFieldLoggerFactories additional optional field logger factories
     * @return new logger factory
     */
    public static ObjectCreationLoggerFactory<StationLocal> createStationCreationLoggerFactory(
            FieldLoggerFactory<StationLocal>... additionalFieldLoggerFactories) {

        StationBeanMetaObject metaObject = StationBeanMetaObject.META_OBJECT;
        // A fresh list is built on each call, so appending extra factories never alters the
        // defaults held by another factory, including the shared static ones.
        List<FieldLoggerFactory<StationLocal>> fieldLoggerFactories =
                createDefaultFieldsLoggerFactories(metaObject);
        // Called with no varargs, as the static initializer does, Java passes an empty array
        // rather than null, so this check only matters when a caller passes null explicitly.
        // Extras go after the twelve defaults in the list.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<StationLocal>(metaObject,
                StationBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories);
    }

    /**
     * Creates new logger factory for station update.
     *
     * @param additionalFieldLoggerFactories additional optional field logger factories
     * @return new logger factory
     */
    public static ObjectUpdateLoggerFactory<StationLocal> createStationUpdateLoggerFactory(
            FieldLoggerFactory<StationLocal>... additionalFieldLoggerFactories) {

        StationBeanMetaObject metaObject = StationBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<StationLocal>> fieldLoggerFactories =
                createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        // This is the same construction as the creation factory but with ObjectUpdateBaseLogger,
        // and both take their list from createDefaultFieldsLoggerFactories. A field added there
        // therefore appears in both creation and update logging.
        return new ObjectUpdateBaseLogger<StationLocal>(metaObject,
                StationBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories);
    }

    /**
     * SimpleFieldLogger handles plain values, and BitFlagsFieldLogger handles the flags value over
     * its list of per-flag meta fields. LookupFieldLogger handles references to other entities and
     * also takes that entity's id/name extractor. Each meta field must be paired with the getter
     * of the same station property.
     */
    private static List<FieldLoggerFactory<StationLocal>> createDefaultFieldsLoggerFactories(
            StationBeanMetaObject metaObject) {

        List<FieldLoggerFactory<StationLocal>> result = new ArrayList<FieldLoggerFactory<StationLocal>>();
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD,
                StationBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new BitFlagsFieldLogger(metaObject.FLAGS_META_FIELD,
                StationBeanFields.FLAGS_VALUE_GETTER));
        // The station group is a reference, so its logger describes the group through
        // StationGroupBeanFields.ID_NAME_EXTRACTOR instead of the raw object.
        result.add(new LookupFieldLogger(metaObject.STATIONGROUP_META_FIELD,
                StationBeanFields.STATIONGROUP_VALUE_GETTER,
                StationGroupBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger(metaObject.REGTIME_META_FIELD,
                StationBeanFields.REGTIME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.REGEXP_META_FIELD,
                StationBeanFields.REGEXP_VALUE_GETTER));
        // The password is read through the masking getter instead of
        // StationBeanFields.PASSWORD_VALUE_GETTER, so the real password never reaches this field
        // logger.
        result.add(new SimpleFieldLogger(metaObject.PASSWORD_META_FIELD,
                createMaskedPasswordValueGetter()));
        result.add(new LookupFieldLogger(metaObject.CODECPROFILE_META_FIELD,
                StationBeanFields.CODECPROFILE_VALUE_GETTER,
                CodecProfileBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger(metaObject.SOFTPHONETYPEID_META_FIELD,
                StationBeanFields.SOFTPHONETYPEID_VALUE_GETTER));
        result.add(new LookupFieldLogger(metaObject.PRIMARYREGION_META_FIELD,
                StationBeanFields.PRIMARYREGION_VALUE_GETTER,
                RegionBeanFields.ID_NAME_EXTRACTOR));
        result.add(new LookupFieldLogger(metaObject.SECONDARYREGION_META_FIELD,
                StationBeanFields.SECONDARYREGION_VALUE_GETTER,
                RegionBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger(metaObject.RTCPXRCONFIG_META_FIELD,
                StationBeanFields.RTCPXRCONFIG_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.RTCPXRPERIOD_META_FIELD,
                StationBeanFields.RTCPXRPERIOD_VALUE_GETTER));
        return result;
    }

    /**
     * Wraps the real password getter, returning null when no password is set and a constant mask
     * otherwise. Any two non-null passwords give the same string, so only a switch between set and
     * unset shows in the masked value.
     */
    private static FieldValueGetter<StationLocal, String> createMaskedPasswordValueGetter() {
        return new FieldValueGetter<StationLocal, String>() {
            public String getValue(StationLocal object) {
                Object value = StationBeanFields.PASSWORD_VALUE_GETTER.getValue(object);
                return value == null ? null : "********";
            }
        };
    }

}
