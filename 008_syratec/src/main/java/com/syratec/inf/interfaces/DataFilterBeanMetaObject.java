/*
 * Describes the data filter entity for the logging framework as one MetaObject instance built when
 * the class loads. It holds a MetaField for each logged data filter property. The logger factory
 * reads these fields and pairs each with its getter from DataFilterBeanFields. There is no id
 * field; the id reaches the loggers through the id/name extractor.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class DataFilterBeanMetaObject extends MetaObject<DataFilterLocal> {
    /**
     * This is the only instance, because the constructor is private; the logger factory reads its
     * fields through META_OBJECT.
     */
    public static final DataFilterBeanMetaObject META_OBJECT = new DataFilterBeanMetaObject();
    public final MetaField<DataFilterLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<DataFilterLocal> NAME_META_FIELD;
    public final MetaField<DataFilterLocal> EJBNAME_META_FIELD;
    public final MetaField<DataFilterLocal> FILTER_META_FIELD;
    public final MetaField<DataFilterLocal> COMMENTS_META_FIELD;
    public final MetaField<DataFilterLocal> CREATEDBYUSERNAME_META_FIELD;
    public final MetaField<DataFilterLocal> CREATEDBYUSER_META_FIELD;
    public final MetaField<DataFilterLocal> CREATEDAT_META_FIELD;
    public final MetaField<DataFilterLocal> MODIFIEDBYUSERNAME_META_FIELD;
    public final MetaField<DataFilterLocal> MODIFIEDBYUSER_META_FIELD;
    public final MetaField<DataFilterLocal> MODIFIEDAT_META_FIELD;

    /**
     * Instance initializers run right after super(), so this is already null when the constructor
     * reads it.
     */
    final String fieldNamePrefix = null;

    private DataFilterBeanMetaObject() {
        // The meta name and label are both "DataFilter", whereas the data center meta object uses
        // a spaced label.
        super("DataFilter", "DataFilter");

        MetaObject<DataFilterLocal> mo = this;
        String fullMetaName = getMetaName();

        // Property names match DataFilterLocal getters (ejbName → getEjbName); renaming one here
        // without the interface leaves the two out of step.
        ENTITYVERSION_META_FIELD = mo.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = mo.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        EJBNAME_META_FIELD = mo.createMetaField(fullMetaName, "ejbName", generateFieldName(fieldNamePrefix, "Ejb Name"));
        FILTER_META_FIELD = mo.createMetaField(fullMetaName, "filter", generateFieldName(fieldNamePrefix, "Filter"));
        COMMENTS_META_FIELD = mo.createMetaField(fullMetaName, "comments", generateFieldName(fieldNamePrefix, "Comments"));
        CREATEDBYUSERNAME_META_FIELD = mo.createMetaField(fullMetaName, "createdByUserName", generateFieldName(fieldNamePrefix, "Created By User Name"));
        CREATEDBYUSER_META_FIELD = mo.createMetaField(fullMetaName, "createdByUser", generateFieldName(fieldNamePrefix, "Created By User"));
        CREATEDAT_META_FIELD = mo.createMetaField(fullMetaName, "createdAt", generateFieldName(fieldNamePrefix, "Created At"));
        MODIFIEDBYUSERNAME_META_FIELD = mo.createMetaField(fullMetaName, "modifiedByUserName", generateFieldName(fieldNamePrefix, "Modified By User Name"));
        MODIFIEDBYUSER_META_FIELD = mo.createMetaField(fullMetaName, "modifiedByUser", generateFieldName(fieldNamePrefix, "Modified By User"));
        MODIFIEDAT_META_FIELD = mo.createMetaField(fullMetaName, "modifiedAt", generateFieldName(fieldNamePrefix, "Modified At"));
    }

}
