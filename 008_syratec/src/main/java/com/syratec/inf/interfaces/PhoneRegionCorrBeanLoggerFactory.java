/*
 * Builds the creation, update and removal logger factories for phone-region correction records and
 * binds them to their action constants in LOGGER_DEFINITION. Creation and update start from one
 * default list of field loggers for name, region and description, and callers may append extra
 * field loggers to it. Removal receives no field loggers, only the meta object and the id-name
 * extractor.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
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

public abstract class PhoneRegionCorrBeanLoggerFactory {

    public static final ObjectCreationLoggerFactory<PhoneRegionCorrLocal> PHONEREGIONCORR_CREATION_LOGGER_FACTORY = createPhoneRegionCorrCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<PhoneRegionCorrLocal> PHONEREGIONCORR_UPDATE_LOGGER_FACTORY = createPhoneRegionCorrUpdateLoggerFactory();
    public static final ObjectRemovalLoggerFactory<PhoneRegionCorrLocal> PHONEREGIONCORR_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<PhoneRegionCorrLocal>(PhoneRegionCorrBeanMetaObject.META_OBJECT,
            PhoneRegionCorrBeanFields.ID_NAME_EXTRACTOR);
    
    /**
     * Static fields initialize in textual order, so the three factories above are already built
     * when this runs; moving this line above them would hand null factories to
     * BeanLoggerDefinition.create.
     */
    public static BeanLoggerDefinition<PhoneRegionCorrLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.PHONEREGIONCORR_CREATE, PHONEREGIONCORR_CREATION_LOGGER_FACTORY, Action.PHONEREGIONCORR_UPDATE,
            PHONEREGIONCORR_UPDATE_LOGGER_FACTORY, Action.PHONEREGIONCORR_REMOVAL, PHONEREGIONCORR_REMOVAL_LOGGER_FACTORY);

    /**
     * Called with no arguments, the varargs array is empty rather than null, so the null check
     * matters only when a caller passes an explicit null; extras go after the defaults, e.g. one
     * extra gives name, region, description, extra.
     */
    public static ObjectCreationLoggerFactory<PhoneRegionCorrLocal> createPhoneRegionCorrCreationLoggerFactory(FieldLoggerFactory<PhoneRegionCorrLocal>... additionalFieldLoggerFactories) {
        PhoneRegionCorrBeanMetaObject metaObject = PhoneRegionCorrBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<PhoneRegionCorrLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<PhoneRegionCorrLocal>(metaObject, PhoneRegionCorrBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static ObjectUpdateLoggerFactory<PhoneRegionCorrLocal> createPhoneRegionCorrUpdateLoggerFactory(FieldLoggerFactory<PhoneRegionCorrLocal>... additionalFieldLoggerFactories) {
        PhoneRegionCorrBeanMetaObject metaObject = PhoneRegionCorrBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<PhoneRegionCorrLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<PhoneRegionCorrLocal>(metaObject, PhoneRegionCorrBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Returns a fresh list on each call, so extras appended for the creation factory never show up
     * in the update factory's list. The id is not among these fields; it reaches the loggers
     * through the id-name extractor.
     */
    private static List<FieldLoggerFactory<PhoneRegionCorrLocal>> createDefaultFieldsLoggerFactories(PhoneRegionCorrBeanMetaObject metaObject) {
        List<FieldLoggerFactory<PhoneRegionCorrLocal>> result = new ArrayList<FieldLoggerFactory<PhoneRegionCorrLocal>>();
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, PhoneRegionCorrBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.REGION_META_FIELD, PhoneRegionCorrBeanFields.REGION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.DESCRIPTION_META_FIELD, PhoneRegionCorrBeanFields.DESCRIPTION_VALUE_GETTER));
        return result;
    }

}
