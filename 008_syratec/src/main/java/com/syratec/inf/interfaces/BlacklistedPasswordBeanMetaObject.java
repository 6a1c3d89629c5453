/*
 * Singleton metadata for blacklisted-password beans, giving a meta name, a readable label and one
 * meta field per logged property for the logger factories.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class BlacklistedPasswordBeanMetaObject extends MetaObject<BlacklistedPasswordLocal> {
	/**
	 * Constructing this also runs the private constructor, so all three meta fields are ready
	 * before any logger factory reads them.
	 */
	public static final BlacklistedPasswordBeanMetaObject META_OBJECT = new BlacklistedPasswordBeanMetaObject();

	// --------------------- META FIELDS

	public final MetaField<BlacklistedPasswordLocal> ENTITYVERSION_META_FIELD;
	public final MetaField<BlacklistedPasswordLocal> PATTERN_META_FIELD;
	public final MetaField<BlacklistedPasswordLocal> MATCHTYPEID_META_FIELD;


	// --------------------- CONSTRUCTORS

	private BlacklistedPasswordBeanMetaObject() {
		// The first argument is the meta name, which getMetaName reads back on the next lines. The
		// second is the readable label.
		super("BlacklistedPassword", "Blacklisted Password");

		MetaObject<BlacklistedPasswordLocal> metaObject = this;
		String fullMetaName = getMetaName();

		// The second argument must match the bean property name, and the third is the readable
		// field label.
		ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
		PATTERN_META_FIELD = metaObject.createMetaField(fullMetaName, "pattern", generateFieldName(fieldNamePrefix, "Pattern"));
		MATCHTYPEID_META_FIELD = metaObject.createMetaField(fullMetaName, "matchTypeId", generateFieldName(fieldNamePrefix, "Match Type Id"));

	}


	/**
	 * Instance initializers run right after super(), so the constructor body sees this as null
	 * even though it is declared further down.
	 */
	final String fieldNamePrefix = null;
}
