/*
 * Assembles the creation, update and removal logger factories for NAS beans and bundles them with
 * their Action codes into LOGGER_DEFINITION. The creation and update loggers share one default
 * list of 18 field loggers, one per logged property. Each field logger pairs a NASBeanMetaObject
 * meta field with a NASBeanFields getter. Callers can append extra field loggers through the
 * varargs of the two create methods.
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

public abstract class NASBeanLoggerFactory {

    /**
     * These static fields initialize in textual order. The creation and update factories must be
     * assigned before LOGGER_DEFINITION reads them; declaring the definition above them would
     * bundle nulls.
     */
    public static final ObjectCreationLoggerFactory<NASLocal> NAS_CREATION_LOGGER_FACTORY = createNASCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<NASLocal> NAS_UPDATE_LOGGER_FACTORY = createNASUpdateLoggerFactory();

    /**
     * The removal logger gets only the meta object and the id-name extractor, with no field
     * loggers, so a removal records which NAS went rather than its field values.
     */
    public static final ObjectRemovalLoggerFactory<NASLocal> NAS_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<NASLocal>(NASBeanMetaObject.META_OBJECT,
            NASBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Binds each factory to its Action. The argument order create, update, removal must match what
     * BeanLoggerDefinition.create expects.
     */
    public static BeanLoggerDefinition<NASLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.NAS_CREATE,
            NAS_CREATION_LOGGER_FACTORY, Action.NAS_UPDATE, NAS_UPDATE_LOGGER_FACTORY, Action.NAS_REMOVAL, NAS_REMOVAL_LOGGER_FACTORY);

    /**
     * Builds a new creation logger each call. With no arguments the varargs array is empty, not
     * null, so the result holds exactly the 18 defaults. With two extras it holds 20, and the
     * extras come after the defaults.
     */
    public static ObjectCreationLoggerFactory<NASLocal> createNASCreationLoggerFactory(FieldLoggerFactory<NASLocal>... additionalFieldLoggerFactories) {
        NASBeanMetaObject metaObject = NASBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<NASLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

        // The list is null only when a caller passes an explicit null array; in that case the
        // extras are skipped instead of failing in Arrays.asList.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        // The same NASBeanMetaObject singleton and extractor are used here as in the update and
        // removal loggers, so all three describe the NAS in the same way.
        return new ObjectCreationBaseLogger<NASLocal>(metaObject, NASBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Mirrors the creation method but returns an update logger. Both methods have the same
     * defaults and the same rule for appending extras.
     */
    public static ObjectUpdateLoggerFactory<NASLocal> createNASUpdateLoggerFactory(FieldLoggerFactory<NASLocal>... additionalFieldLoggerFactories) {
        NASBeanMetaObject metaObject = NASBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<NASLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<NASLocal>(metaObject, NASBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Returns a fresh ArrayList on every call, so appending extras to one factory's list never
     * changes another factory's list. The add order fixes the order in which fields are processed.
     */
    private static List<FieldLoggerFactory<NASLocal>> createDefaultFieldsLoggerFactories(NASBeanMetaObject metaObject) {
        List<FieldLoggerFactory<NASLocal>> result = new ArrayList<FieldLoggerFactory<NASLocal>>();
        result.add(new SimpleFieldLogger<NASLocal, String>(metaObject.ENTITYVERSION_META_FIELD, NASBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<NASLocal, String>(metaObject.NAME_META_FIELD, NASBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger<NASLocal, Integer>(metaObject.NASTYPE_META_FIELD, NASBeanFields.NASTYPE_VALUE_GETTER));
        // Flags use BitFlagsFieldLogger with FLAGS_META_FIELD, which is a list with one meta field
        // per entry of NASFlagsInfo.FLAGS, rather than a single meta field.
        result.add(new BitFlagsFieldLogger<NASLocal>(metaObject.FLAGS_META_FIELD, NASBeanFields.FLAGS_VALUE_GETTER));
        result.add(new SimpleFieldLogger<NASLocal, String>(metaObject.ADDRESS_META_FIELD, NASBeanFields.ADDRESS_VALUE_GETTER));
        result.add(new SimpleFieldLogger<NASLocal, String>(metaObject.MOUNTPOINT_META_FIELD, NASBeanFields.MOUNTPOINT_VALUE_GETTER));
        result.add(new SimpleFieldLogger<NASLocal, String>(metaObject.DESCRIPTION_META_FIELD, NASBeanFields.DESCRIPTION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<NASLocal, String>(metaObject.ROOTPATH_META_FIELD, NASBeanFields.ROOTPATH_VALUE_GETTER));
        result.add(new SimpleFieldLogger<NASLocal, Integer>(metaObject.NFSVERSION_META_FIELD, NASBeanFields.NFSVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<NASLocal, Integer>(metaObject.AUTHTYPE_META_FIELD, NASBeanFields.AUTHTYPE_VALUE_GETTER));
        result.add(new SimpleFieldLogger<NASLocal, Integer>(metaObject.UID_META_FIELD, NASBeanFields.UID_VALUE_GETTER));
        result.add(new SimpleFieldLogger<NASLocal, Integer>(metaObject.GID_META_FIELD, NASBeanFields.GID_VALUE_GETTER));
        result.add(new SimpleFieldLogger<NASLocal, String>(metaObject.HTTPEXPORTPATH_META_FIELD, NASBeanFields.HTTPEXPORTPATH_VALUE_GETTER));
        // Data center and region are references to other beans. LookupFieldLogger receives the
        // getter for the referenced object plus that bean's own ID_NAME_EXTRACTOR.
        result.add(new LookupFieldLogger<NASLocal, DataCenterLocal>(metaObject.DATACENTER_META_FIELD, NASBeanFields.DATACENTER_VALUE_GETTER, DataCenterBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger<NASLocal, String>(metaObject.FTPDNSNAME_META_FIELD, NASBeanFields.FTPDNSNAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger<NASLocal, String>(metaObject.FTPUSERNAME_META_FIELD, NASBeanFields.FTPUSERNAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger<NASLocal, Integer>(metaObject.RETENTIONPERIOD_META_FIELD, NASBeanFields.RETENTIONPERIOD_VALUE_GETTER));
        result.add(new LookupFieldLogger<NASLocal, RegionLocal>(metaObject.REGION_META_FIELD, NASBeanFields.REGION_VALUE_GETTER, RegionBeanFields.ID_NAME_EXTRACTOR));
        return result;
    }
}
