/*
 * Builds the loggers that record creation, update and removal of data filters. The creation and
 * update factories each get a fresh list of field loggers, pairing each meta field with its value
 * getter. Removal needs only the meta object and the id/name extractor. LOGGER_DEFINITION then
 * binds each factory to its Action. Callers can build variants with extra field loggers appended
 * after the defaults.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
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

public abstract class DataFilterBeanLoggerFactory {
    /**
     * Static fields initialize in textual order, so these must stay above LOGGER_DEFINITION or it
     * would receive nulls; called with no arguments, each factory uses only the defaults.
     */
    public static final ObjectCreationLoggerFactory<DataFilterLocal> DATAFILTER_CREATION_LOGGER_FACTORY = createDataFilterCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<DataFilterLocal> DATAFILTER_UPDATE_LOGGER_FACTORY = createDataFilterUpdateLoggerFactory();


	/**
	 * Unlike creation and update, removal gets no field loggers; the object is identified through
	 * the id/name extractor alone.
	 */
	public static final ObjectRemovalLoggerFactory<DataFilterLocal> DATAFILTER_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<>(
		DataFilterBeanMetaObject.META_OBJECT, DataFilterBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Maps DATAFILTER_CREATE, DATAFILTER_UPDATE and DATAFILTER_REMOVAL to the three factories
     * declared above.
     */
    public static BeanLoggerDefinition<DataFilterLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.DATAFILTER_CREATE, DATAFILTER_CREATION_LOGGER_FACTORY,
            Action.DATAFILTER_UPDATE, DATAFILTER_UPDATE_LOGGER_FACTORY,
            Action.DATAFILTER_REMOVAL, DATAFILTER_REMOVAL_LOGGER_FACTORY);

    /**
     * Passing two extra factories yields a list of thirteen: the eleven defaults first, then the
     * extras in argument order.
     */
    public static ObjectCreationLoggerFactory<DataFilterLocal> createDataFilterCreationLoggerFactory(FieldLoggerFactory<DataFilterLocal>... additionalFieldLoggerFactories) {
        DataFilterBeanMetaObject metaObject = DataFilterBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DataFilterLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        // Varargs with no arguments arrive as an empty array, so this check only matters for an
        // explicit null.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<>(metaObject, DataFilterBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static ObjectUpdateLoggerFactory<DataFilterLocal> createDataFilterUpdateLoggerFactory(FieldLoggerFactory<DataFilterLocal>... additionalFieldLoggerFactories) {
        DataFilterBeanMetaObject metaObject = DataFilterBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DataFilterLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<>(metaObject, DataFilterBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Builds a new ArrayList on every call, so extras appended for one factory never appear in
     * another.
     */
    private static List<FieldLoggerFactory<DataFilterLocal>> createDefaultFieldsLoggerFactories(DataFilterBeanMetaObject metaObject) {
        List<FieldLoggerFactory<DataFilterLocal>> result = new ArrayList<FieldLoggerFactory<DataFilterLocal>>();
        // The order follows the meta object's field declarations. The id gets no field logger
        // here; it reaches the base loggers through ID_NAME_EXTRACTOR.
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, DataFilterBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, DataFilterBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.EJBNAME_META_FIELD, DataFilterBeanFields.EJBNAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.FILTER_META_FIELD, DataFilterBeanFields.FILTER_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.COMMENTS_META_FIELD, DataFilterBeanFields.COMMENTS_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.CREATEDBYUSERNAME_META_FIELD, DataFilterBeanFields.CREATEDBYUSERNAME_VALUE_GETTER));
        // Creator and modifier are user entities, so they go through LookupFieldLogger with the
        // user id/name extractor. The separate user-name fields are logged as plain values, and
        // the user-id getters are not used here.
        result.add(new LookupFieldLogger(metaObject.CREATEDBYUSER_META_FIELD, DataFilterBeanFields.CREATEDBYUSER_VALUE_GETTER, UserMainBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger(metaObject.CREATEDAT_META_FIELD, DataFilterBeanFields.CREATEDAT_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.MODIFIEDBYUSERNAME_META_FIELD, DataFilterBeanFields.MODIFIEDBYUSERNAME_VALUE_GETTER));
        result.add(new LookupFieldLogger(metaObject.MODIFIEDBYUSER_META_FIELD, DataFilterBeanFields.MODIFIEDBYUSER_VALUE_GETTER, UserMainBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger(metaObject.MODIFIEDAT_META_FIELD, DataFilterBeanFields.MODIFIEDAT_VALUE_GETTER));

        return result;
    }

}
