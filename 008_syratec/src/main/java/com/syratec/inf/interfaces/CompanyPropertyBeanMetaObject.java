/*
 * Describes the company property bean for logging as a single shared instance. The private
 * constructor runs once to set META_OBJECT: it passes the object name and label to MetaObject,
 * reads back getMetaName(), and creates one MetaField each for entityVersion, name, value and
 * company.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class CompanyPropertyBeanMetaObject extends MetaObject<CompanyPropertyLocal> {

    public static final CompanyPropertyBeanMetaObject META_OBJECT = new CompanyPropertyBeanMetaObject();

    public final MetaField<CompanyPropertyLocal> ENTITYVERSION_META_FIELD;

    public final MetaField<CompanyPropertyLocal> NAME_META_FIELD;

    public final MetaField<CompanyPropertyLocal> VALUE_META_FIELD;

    public final MetaField<CompanyPropertyLocal> COMPANY_META_FIELD;

    /**
     * Instance initializers run before the constructor body, so this is already null when the
     * labels are generated below.
     */
    final String fieldNamePrefix = null;

    private CompanyPropertyBeanMetaObject() {
        super("CompanyProperty", "Company Property");
        final MetaObject<CompanyPropertyLocal> object = this;

        final String fullMetaName = object.getMetaName();

        ENTITYVERSION_META_FIELD = object.createMetaField(fullMetaName, "entityVersion",
                generateFieldName(fieldNamePrefix, "Entity Version"));

        NAME_META_FIELD = object.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));

        VALUE_META_FIELD = object.createMetaField(fullMetaName, "value", generateFieldName(fieldNamePrefix, "Value"));

        COMPANY_META_FIELD = object.createMetaField(fullMetaName, "company", generateFieldName(fieldNamePrefix, "Company"));
    }
}
