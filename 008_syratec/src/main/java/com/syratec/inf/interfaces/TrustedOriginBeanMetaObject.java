/*
 * Describes the trusted-origin bean for logging as one shared instance. The private constructor
 * registers the meta name and display label with MetaObject, then creates one MetaField per logged
 * property from that meta name, the property name and a generated label.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class TrustedOriginBeanMetaObject extends MetaObject<TrustedOriginLocal>
{

	/**
	 * Only instance, since the constructor is private; the logger factory reads its public
	 * MetaField fields.
	 */
	public static final TrustedOriginBeanMetaObject META_OBJECT = new TrustedOriginBeanMetaObject();

	public final MetaField<TrustedOriginLocal> ENTITYVERSION_META_FIELD;
	public final MetaField<TrustedOriginLocal> ORIGIN_META_FIELD;
	public final MetaField<TrustedOriginLocal> DOMAIN_META_FIELD;

	final String fieldNamePrefix = null;

	private TrustedOriginBeanMetaObject()
	{
		super("TrustedOrigin", "Trusted Origin");
		MetaObject<TrustedOriginLocal> metaObject = this;
		String fullMetaName = this.getMetaName();

		ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
		ORIGIN_META_FIELD = metaObject.createMetaField(fullMetaName, "origin", generateFieldName(fieldNamePrefix, "Origin"));
		DOMAIN_META_FIELD = metaObject.createMetaField(fullMetaName, "domain", generateFieldName(fieldNamePrefix, "Domain"));
	}
}
