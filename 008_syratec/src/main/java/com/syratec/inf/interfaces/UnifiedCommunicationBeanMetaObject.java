/*
 * Singleton metadata that describes the UnifiedCommunication entity to the logging framework. It
 * registers MetaFields for entity version, name and UI name, and
 * UnifiedCommunicationBeanLoggerFactory pairs each one with a value getter.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class UnifiedCommunicationBeanMetaObject extends MetaObject<UnifiedCommunicationLocal> {
    /**
     * The only instance, because the constructor is private.
     */
    public static final UnifiedCommunicationBeanMetaObject META_OBJECT = new UnifiedCommunicationBeanMetaObject();


    public final MetaField<UnifiedCommunicationLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<UnifiedCommunicationLocal> NAME_META_FIELD;
    public final MetaField<UnifiedCommunicationLocal> UINAME_META_FIELD;

    /**
     * Assigned after super() returns, so the constructor body sees null.
     */
    final String fieldNamePrefix = null;

    private UnifiedCommunicationBeanMetaObject() { 
        super("UnifiedCommunication", "Unified Communication");
        final MetaObject<UnifiedCommunicationLocal> $this = this;
        final String fullMetaName = $this.getMetaName();

        ENTITYVERSION_META_FIELD = $this.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        // The logged label for the name property is "Meta Name", not "Name".
        NAME_META_FIELD = $this.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Meta Name"));
        UINAME_META_FIELD = $this.createMetaField(fullMetaName, "uiName", generateFieldName(fieldNamePrefix, "UI Name"));
    }
}
