/*
 * Builds the change-logging machinery for DNIS beans: one factory each for creation, update and
 * removal, registered together under the DNIS actions in LOGGER_DEFINITION. The creation and
 * update loggers each receive a freshly built list of field loggers. That list pairs each meta
 * field of DNISBeanMetaObject.META_OBJECT with the matching DNISBeanFields getter and can be
 * extended with factories supplied by the caller. The removal logger gets no field list, only the
 * meta object and the id/name extractor. Static fields initialize in declaration order, so the
 * three factories exist before LOGGER_DEFINITION reads them.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.acct.interfaces.DialPlanBeanFields;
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

public abstract class DNISBeanLoggerFactory {


    // ObjectCreationLoggerFactory for DNISBean
    public static final ObjectCreationLoggerFactory<DNISLocal> DNIS_CREATION_LOGGER_FACTORY = createDNISCreationLoggerFactory();

    /**
     * This is a varargs parameter, so a call with no extra factories passes an empty array, not
     * null. The null check below only matters when null is passed explicitly. Extra factories are
     * appended after the defaults, so the defaults always come first.
     */
    public static ObjectCreationLoggerFactory<DNISLocal> createDNISCreationLoggerFactory(FieldLoggerFactory<DNISLocal>... additionalFieldLoggerFactories) {
        DNISBeanMetaObject metaObject = DNISBeanMetaObject.META_OBJECT;
        // A new list is built on each call, so extras added for one factory never reach the shared
        // static instances.
        List<FieldLoggerFactory<DNISLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        // Shares the meta object and extractor with the update and removal loggers, so all three
        // identify a DNIS the same way.
        return new ObjectCreationBaseLogger<DNISLocal>(metaObject, DNISBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    // ObjectUpdateLoggerFactory for DNISBean
    public static final ObjectUpdateLoggerFactory<DNISLocal> DNIS_UPDATE_LOGGER_FACTORY = createDNISUpdateLoggerFactory();

    public static ObjectUpdateLoggerFactory<DNISLocal> createDNISUpdateLoggerFactory(FieldLoggerFactory<DNISLocal>... additionalFieldLoggerFactories) {
        DNISBeanMetaObject metaObject = DNISBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DNISLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<DNISLocal>(metaObject, DNISBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    // ObjectRemovalLoggerFactory for DNISBean
    public static final ObjectRemovalLoggerFactory<DNISLocal> DNIS_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<DNISLocal>(DNISBeanMetaObject.META_OBJECT, DNISBeanFields.ID_NAME_EXTRACTOR);

    //BeanLoggerDefinition for DNISBean
    public static BeanLoggerDefinition<DNISLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.DNIS_CREATE, DNIS_CREATION_LOGGER_FACTORY,
            Action.DNIS_UPDATE, DNIS_UPDATE_LOGGER_FACTORY,
            Action.DNIS_REMOVAL, DNIS_REMOVAL_LOGGER_FACTORY
    );


    // Default MetaField loggers for DNISBeanLoggerFactory classes
    private static List<FieldLoggerFactory<DNISLocal>> createDefaultFieldsLoggerFactories(DNISBeanMetaObject metaObject) {
        // The order of the additions below sets the order of the field loggers handed to the
        // creation and update loggers.
        List<FieldLoggerFactory<DNISLocal>> result = new ArrayList<FieldLoggerFactory<DNISLocal>>();

        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, DNISBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, DNISBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.COMMENTS_META_FIELD, DNISBeanFields.COMMENTS_VALUE_GETTER));
        // The flags meta field is a list of per-flag meta fields, which is why BitFlagsFieldLogger
        // is used here instead of SimpleFieldLogger.
        result.add(new BitFlagsFieldLogger(metaObject.FLAGS_META_FIELD, DNISBeanFields.FLAGS_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.GROUP_META_FIELD, DNISBeanFields.GROUP_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.DATEASSIGNED_META_FIELD, DNISBeanFields.DATEASSIGNED_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.DATEAVAILABLE_META_FIELD, DNISBeanFields.DATEAVAILABLE_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.FAILSIPCODE_META_FIELD, DNISBeanFields.FAILSIPCODE_VALUE_GETTER));

        // Delegates to the DNISInfo factory, passing the nested meta object and the getter that
        // reaches DNISInfo from a DNIS, so the E.164 number is logged as part of the DNIS record.
        result.addAll(DNISInfoBeanLoggerFactory.createDefaultFieldsLoggerFactories(metaObject.DNISINFO_META_OBJECT, DNISBeanFields.DNISINFO_VALUE_GETTER));

        // Reference properties use LookupFieldLogger with the referenced type's extractor rather
        // than logging the bean object itself.
        result.add(new LookupFieldLogger(metaObject.NUMBERCATEGORY_META_FIELD, DNISBeanFields.NUMBERCATEGORY_VALUE_GETTER, NumberCategoryBeanFields.ID_NAME_EXTRACTOR));

        result.add(new LookupFieldLogger(metaObject.PROVIDER_META_FIELD, DNISBeanFields.PROVIDER_VALUE_GETTER, ProviderBeanFields.ID_NAME_EXTRACTOR));

        result.add(new LookupFieldLogger(metaObject.PARTITION_META_FIELD, DNISBeanFields.PARTITION_VALUE_GETTER, PartitionBeanFields.ID_NAME_EXTRACTOR));

        result.add(new LookupFieldLogger(metaObject.DIALPLAN_META_FIELD, DNISBeanFields.DIALPLAN_VALUE_GETTER, DialPlanBeanFields.ID_NAME_EXTRACTOR));

        // Backup references point at other DNIS beans, so they reuse
        // DNISBeanFields.ID_NAME_EXTRACTOR.
        result.add(new LookupFieldLogger(metaObject.BACKUPDNIS_META_FIELD, DNISBeanFields.BACKUPDNIS_VALUE_GETTER, DNISBeanFields.ID_NAME_EXTRACTOR));

        result.add(new LookupFieldLogger(metaObject.BDCDNIS_META_FIELD, DNISBeanFields.BDCDNIS_VALUE_GETTER, DNISBeanFields.ID_NAME_EXTRACTOR));

        result.add(new SimpleFieldLogger(metaObject.SMSENABLED_META_FIELD, DNISBeanFields.SMSENABLED_VALUE_GETTER));


        return result;
    }
}
