/*
 * Singleton metadata that describes test ANI beans to the logging layer, naming the object and
 * creating one meta field each for entity version and ANI.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

/**
 * Meta object for TestANIBean
 */
public class TestANIBeanMetaObject extends MetaObject<TestANILocal> {
    /**
     * Created during class initialisation; the private constructor keeps this the only instance.
     */
    public static final TestANIBeanMetaObject META_OBJECT = new TestANIBeanMetaObject();
    /**
     * Stays null and is passed as the prefix to generateFieldName for both fields.
     */
    final String fieldNamePrefix = null;

    public final MetaField<TestANILocal> ENTITYVERSION_META_FIELD;
    public final MetaField<TestANILocal> ANI_META_FIELD;

    private TestANIBeanMetaObject() {
        super("TestANI", "Test ANI");

        MetaObject<TestANILocal> metaObject = this;
        String fullMetaName = metaObject.getMetaName();

        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion",
                generateFieldName(fieldNamePrefix, "Entity Version"));

        ANI_META_FIELD = metaObject.createMetaField(fullMetaName, "ani",
                generateFieldName(fieldNamePrefix, "Ani"));
    }
}
