/*
 * Builds the creation, update and removal logger factories for bill rates and bundles them, each
 * with its Action, into one BeanLoggerDefinition. The creation and update factories start from the
 * same default list of field loggers, each pairing a meta field from
 * BillRateBeanMetaObject.META_OBJECT with a getter from BillRateBeanFields, and callers may append
 * more. The removal factory gets only the meta object and the id/name extractor. The static fields
 * are initialized in declaration order when the class loads, and the definition depends on the
 * three factories being built first.
 */
package com.syratec.inf.acct.interfaces;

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

public abstract class BillRateBeanLoggerFactory {

    public static final ObjectCreationLoggerFactory<BillRateLocal> BILLRATE_CREATION_LOGGER_FACTORY = createBillRateCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<BillRateLocal> BILLRATE_UPDATE_LOGGER_FACTORY = createBillRateUpdateLoggerFactory();
    /**
     * Unlike the two factories above, removal receives no field logger list, so there is nothing
     * per-field to extend here.
     */
    public static final ObjectRemovalLoggerFactory<BillRateLocal> BILLRATE_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<BillRateLocal>(BillRateBeanMetaObject.META_OBJECT, BillRateBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Java runs static initializers in textual order, so moving this declaration above the three
     * factories would hand null to BeanLoggerDefinition.create for each of them.
     */
    public static BeanLoggerDefinition<BillRateLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.BILLRATE_CREATE,
            BILLRATE_CREATION_LOGGER_FACTORY,
            Action.BILLRATE_UPDATE,
            BILLRATE_UPDATE_LOGGER_FACTORY,
            Action.BILLRATE_REMOVAL,
            BILLRATE_REMOVAL_LOGGER_FACTORY
    );

    /**
     * When called with no arguments, as for the shared constant above, the varargs array is empty
     * rather than null, giving just the 18 defaults. Passing two extra factories yields a list of
     * 20, with the extras after the defaults. The null check only matters when a caller passes
     * null explicitly.
     */
    public static ObjectCreationLoggerFactory<BillRateLocal> createBillRateCreationLoggerFactory(
            FieldLoggerFactory<BillRateLocal>... additionalFieldLoggerFactories) {
        final BillRateBeanMetaObject metaObject = BillRateBeanMetaObject.META_OBJECT;
        final List<FieldLoggerFactory<BillRateLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<BillRateLocal>(metaObject, BillRateBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Builds its own fresh default list, separate from the one the creation factory uses, so
     * extras passed here never appear in creation logging.
     */
    public static ObjectUpdateLoggerFactory<BillRateLocal> createBillRateUpdateLoggerFactory(
            FieldLoggerFactory<BillRateLocal>... additionalFieldLoggerFactories) {
        final BillRateBeanMetaObject metaObject = BillRateBeanMetaObject.META_OBJECT;
        final List<FieldLoggerFactory<BillRateLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<BillRateLocal>(metaObject, BillRateBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Returns a new mutable ArrayList on every call, which the two public methods rely on when
     * they addAll extras to it. The entries run from entityVersion to location; id,
     * hostCallGroupUsers and billRateType are not among them.
     */
    private static List<FieldLoggerFactory<BillRateLocal>> createDefaultFieldsLoggerFactories(BillRateBeanMetaObject metaObject) {
        final List<FieldLoggerFactory<BillRateLocal>> result = new ArrayList<>();
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, BillRateBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, BillRateBeanFields.NAME_VALUE_GETTER));
        // Entity references use LookupFieldLogger with the related entity's id/name extractor,
        // while plain values use SimpleFieldLogger with only a meta field and a getter.
        result.add(new LookupFieldLogger(metaObject.DIALPLAN_META_FIELD, BillRateBeanFields.DIALPLAN_VALUE_GETTER, DialPlanBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger(metaObject.IDX_META_FIELD, BillRateBeanFields.IDX_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.DENIED_META_FIELD, BillRateBeanFields.DENIED_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.AUTHORIZE_META_FIELD, BillRateBeanFields.AUTHORIZE_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.TYPE_META_FIELD, BillRateBeanFields.TYPE_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.LENGTH_META_FIELD, BillRateBeanFields.LENGTH_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.PREFIX_META_FIELD, BillRateBeanFields.PREFIX_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.PREFIXMAP_META_FIELD, BillRateBeanFields.PREFIXMAP_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.PREFIXMAPLEN_META_FIELD, BillRateBeanFields.PREFIXMAPLEN_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.PREFIXMAPINCREMENT_META_FIELD, BillRateBeanFields.PREFIXMAPINCREMENT_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.GROUP_META_FIELD, BillRateBeanFields.GROUP_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.MINUTERATE_META_FIELD, BillRateBeanFields.MINUTERATE_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.SECMINIMUM_META_FIELD, BillRateBeanFields.SECMINIMUM_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.SECINCREMENT_META_FIELD, BillRateBeanFields.SECINCREMENT_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.SURCHARGE_META_FIELD, BillRateBeanFields.SURCHARGE_VALUE_GETTER));
        result.add(new LookupFieldLogger(metaObject.LOCATION_META_FIELD, BillRateBeanFields.LOCATION_VALUE_GETTER, LocationBeanFields.ID_NAME_EXTRACTOR));
        return result;
    }
}
