/*
 * Describes unified communication field beans for logging: a single shared instance holds one meta
 * field per logged property, with its internal name and display label.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class UnifiedCommunicationFieldBeanMetaObject extends MetaObject<UnifiedCommunicationFieldLocal> {

    /**
     * Only instance, since the constructor is private; the logger factory reads its meta fields.
     */
    public static final UnifiedCommunicationFieldBeanMetaObject META_OBJECT = new UnifiedCommunicationFieldBeanMetaObject();

    public final MetaField<UnifiedCommunicationFieldLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<UnifiedCommunicationFieldLocal> NAME_META_FIELD;
    public final MetaField<UnifiedCommunicationFieldLocal> UINAME_META_FIELD;
    public final MetaField<UnifiedCommunicationFieldLocal> UNIFIEDCOMMUNICATION_META_FIELD;
    
    /**
     * Instance initializers run right after the super constructor returns, so this null is already
     * set when the constructor body passes it to generateFieldName.
     */
    final String fieldNamePrefix = null;

    private UnifiedCommunicationFieldBeanMetaObject() {
		super("UnifiedCommunicationField", "Unified Communication Field");
		MetaObject<UnifiedCommunicationFieldLocal> metaObject = this;
        // Reads back the name given to the super constructor, so each meta field is created under
        // the same object name.
        String fullMetaName = getMetaName();
        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Meta Name"));
        UINAME_META_FIELD = metaObject.createMetaField(fullMetaName, "uiName", generateFieldName(fieldNamePrefix, "UI Name"));
        UNIFIEDCOMMUNICATION_META_FIELD = metaObject.createMetaField(fullMetaName, "unifiedCommunication", generateFieldName(fieldNamePrefix, "Unified Communication"));
    }

}
