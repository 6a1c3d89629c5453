/*
 * Singleton field metadata for company entities, naming the entity Company and defining the
 * entity-version and name fields that the company loggers use.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class CompanyBeanMetaObject extends MetaObject<CompanyLocal> {

    public static final CompanyBeanMetaObject META_OBJECT = new CompanyBeanMetaObject();

	private CompanyBeanMetaObject() {
        super("Company", "Company");
    }

	final String fieldNamePrefix = null;

	/**
	 * Both fields pass the null prefix to generateFieldName together with their display labels.
	 */
	public final MetaField<CompanyLocal> ENTITYVERSION_META_FIELD = createMetaField(getMetaName(), "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
	public final MetaField<CompanyLocal> NAME_META_FIELD = createMetaField(getMetaName(), "name", generateFieldName(fieldNamePrefix, "Name"));
}
