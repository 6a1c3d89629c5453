/*
 * Builds the audit loggers for test ANI beans: creation and update loggers that record the entity
 * version and ANI fields, and a removal logger that records only id and name. LOGGER_DEFINITION
 * bundles all three with their Action constants. Static fields initialise in textual order, so the
 * factory constants must stay above LOGGER_DEFINITION, which reads them. The creation and update
 * builders accept extra field loggers, which are appended after the two defaults.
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

/**
 * Logger factory for TestANIBean.
 */
public abstract class TestANIBeanLoggerFactory {
    public static final ObjectCreationLoggerFactory<TestANILocal> TESTANI_CREATION_LOGGER_FACTORY =
            createTestANICreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<TestANILocal> TESTANI_UPDATE_LOGGER_FACTORY =
            createTestANIUpdateLoggerFactory();

    /**
     * Built with only the meta object and the id/name extractor and no field loggers, so a removal
     * entry identifies the ANI without listing its fields.
     */
    public static final ObjectRemovalLoggerFactory<TestANILocal> TESTANI_REMOVAL_LOGGER_FACTORY =
            new ObjectRemovalBaseLogger<TestANILocal>(TestANIBeanMetaObject.META_OBJECT,
                    TestANIBeanFields.ID_NAME_EXTRACTOR);

    public static BeanLoggerDefinition<TestANILocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.TESTANI_CREATE, TESTANI_CREATION_LOGGER_FACTORY, Action.TESTANI_UPDATE,
            TESTANI_UPDATE_LOGGER_FACTORY, Action.TESTANI_REMOVAL, TESTANI_REMOVAL_LOGGER_FACTORY);

    /**
     * A call with no arguments, as the constant above makes, passes an empty array, so only the
     * two default field loggers are used; an explicit null array is skipped by the check below.
     */
    public static ObjectCreationLoggerFactory<TestANILocal> createTestANICreationLoggerFactory(
            FieldLoggerFactory<TestANILocal>... additionalFieldLoggerFactories) {
        TestANIBeanMetaObject metaObject = TestANIBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<TestANILocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<TestANILocal>(metaObject, TestANIBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories);
    }

    /**
     * Mirrors the creation builder but returns an update logger; each call gets a new default
     * list, so extra loggers never carry over into other factories.
     */
    public static ObjectUpdateLoggerFactory<TestANILocal> createTestANIUpdateLoggerFactory(
            FieldLoggerFactory<TestANILocal>... additionalFieldLoggerFactories) {
        TestANIBeanMetaObject metaObject = TestANIBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<TestANILocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<TestANILocal>(metaObject, TestANIBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories);
    }

    /**
     * Returns a new mutable ArrayList, which both callers need because they append to it; the
     * order is entity version, then ANI, and any extras follow.
     */
    private static List<FieldLoggerFactory<TestANILocal>> createDefaultFieldsLoggerFactories(
            TestANIBeanMetaObject metaObject) {
        List<FieldLoggerFactory<TestANILocal>> result = new ArrayList<FieldLoggerFactory<TestANILocal>>();

        result.add(new SimpleFieldLogger<TestANILocal, String>(metaObject.ENTITYVERSION_META_FIELD,
                TestANIBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<TestANILocal, String>(metaObject.ANI_META_FIELD,
                TestANIBeanFields.ANI_VALUE_GETTER));
        return result;
    }

}
