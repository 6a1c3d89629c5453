/*
 * Describes a limit entry for logging: one shared instance carries the entity name, its display
 * label and a meta field for each logged property. Each meta field gets its display label from
 * generateFieldName.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class DomainWSLimitBeanMetaObject extends MetaObject<DomainWSLimitLocal> {
	

	/**
	 * The constructor is private, so this instance is the only one.
	 */
	public static final DomainWSLimitBeanMetaObject META_OBJECT = new DomainWSLimitBeanMetaObject();

	public final MetaField<DomainWSLimitLocal> ENTITYVERSION_META_FIELD;
	public final MetaField<DomainWSLimitLocal> NAME_META_FIELD;
	public final MetaField<DomainWSLimitLocal> VALUE_META_FIELD;
	public final MetaField<DomainWSLimitLocal> DOMAIN_META_FIELD;

	  /**
	   * Instance initializers run after super() and before the constructor body, so this is
	   * already set, as null, when the meta fields are built.
	   */
	  final String fieldNamePrefix = null;

	private DomainWSLimitBeanMetaObject() {
		super("DomainWSLimit", "Web Service Limit");
		String fullMetaName = getMetaName();

		ENTITYVERSION_META_FIELD = createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
		NAME_META_FIELD = createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Internal Name"));
		VALUE_META_FIELD = createMetaField(fullMetaName, "value", generateFieldName(fieldNamePrefix, "Value"));
		DOMAIN_META_FIELD = createMetaField(fullMetaName, "domain", generateFieldName(fieldNamePrefix, "Domain"));
	}

}
