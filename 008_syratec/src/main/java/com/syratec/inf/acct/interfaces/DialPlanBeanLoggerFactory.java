/*
 * Builds the audit-logging factories for dial plans. The creation and update loggers record a
 * default field list plus optional extras, while the removal logger records identity only. All
 * three share DialPlanBeanMetaObject.META_OBJECT and DialPlanBeanFields.ID_NAME_EXTRACTOR, and
 * LOGGER_DEFINITION binds them to their create, update and removal actions.
 */
package com.syratec.inf.acct.interfaces;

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

public abstract class DialPlanBeanLoggerFactory {
    /**
     * Calls the factory method with no arguments, so the varargs array is empty and only the four
     * default field loggers apply.
     */
    public static final ObjectCreationLoggerFactory<DialPlanLocal> DIALPLAN_CREATION_LOGGER_FACTORY 
                = createDialPlanCreationLoggerFactory();

    public static ObjectCreationLoggerFactory<DialPlanLocal> createDialPlanCreationLoggerFactory(
                FieldLoggerFactory<DialPlanLocal>... additionalFieldLoggerFactories) {
        DialPlanBeanMetaObject metaObject = DialPlanBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DialPlanLocal>> fieldLoggerFactories 
                = createDefaultFieldsLoggerFactories(metaObject);
        // Only an explicitly passed null array skips this. Extras are appended after the defaults
        // in a list made fresh for this call, so the shared prebuilt factories stay unaffected.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<DialPlanLocal>(
                metaObject, DialPlanBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static final ObjectUpdateLoggerFactory<DialPlanLocal> DIALPLAN_UPDATE_LOGGER_FACTORY 
                = createDialPlanUpdateLoggerFactory();

    /**
     * Same assembly as the creation method, but the list is wrapped in an update logger instead.
     */
    public static ObjectUpdateLoggerFactory<DialPlanLocal> createDialPlanUpdateLoggerFactory(
            FieldLoggerFactory<DialPlanLocal>... additionalFieldLoggerFactories) {
        DialPlanBeanMetaObject metaObject = DialPlanBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DialPlanLocal>> fieldLoggerFactories 
                = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<DialPlanLocal>(
                metaObject, DialPlanBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Built without field loggers; only the meta object and the extractor identify the removed
     * dial plan.
     */
    public static final ObjectRemovalLoggerFactory<DialPlanLocal> DIALPLAN_REMOVAL_LOGGER_FACTORY 
                = new ObjectRemovalBaseLogger<DialPlanLocal>(
                DialPlanBeanMetaObject.META_OBJECT, DialPlanBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Default order is entity version, name, isDnisDialPlan, then minBalanceForCall. The id and
     * the three collection getters from DialPlanBeanFields are left out, unlike the carrier-group
     * list, which starts with id.
     */
    private static List<FieldLoggerFactory<DialPlanLocal>> createDefaultFieldsLoggerFactories(
                DialPlanBeanMetaObject metaObject) {
        List<FieldLoggerFactory<DialPlanLocal>> result 
                = new ArrayList<FieldLoggerFactory<DialPlanLocal>>();
        result.add(new SimpleFieldLogger<DialPlanLocal, String>(
            metaObject.ENTITYVERSION_META_FIELD,
            DialPlanBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<DialPlanLocal, String>(
            metaObject.NAME_META_FIELD,
            DialPlanBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger<DialPlanLocal, Boolean>(
            metaObject.ISDNISDIALPLAN_META_FIELD,
            DialPlanBeanFields.ISDNISDIALPLAN_VALUE_GETTER));
        result.add(new SimpleFieldLogger<DialPlanLocal, Double>(
            metaObject.MINBALANCEFORCALL_META_FIELD,
            DialPlanBeanFields.MINBALANCEFORCALL_VALUE_GETTER));
         return result;
    }

    /**
     * Declared after the three factories because static fields initialise top to bottom; placed
     * earlier, it would receive nulls.
     */
    public static BeanLoggerDefinition<DialPlanLocal>
            LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.DIALPLAN_CREATE, DIALPLAN_CREATION_LOGGER_FACTORY,
            Action.DIALPLAN_UPDATE, DIALPLAN_UPDATE_LOGGER_FACTORY,
            Action.DIALPLAN_REMOVAL, DIALPLAN_REMOVAL_LOGGER_FACTORY);
}
