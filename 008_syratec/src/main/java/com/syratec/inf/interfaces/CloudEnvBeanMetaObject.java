/*
 * Describes the cloud environment entity to the logging layer as one shared meta-object. Its five
 * public meta-fields name the properties that the environment logger factory records.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class CloudEnvBeanMetaObject extends MetaObject<CloudEnvLocal>
{
   public static final CloudEnvBeanMetaObject META_OBJECT = new CloudEnvBeanMetaObject();

	public final MetaField<CloudEnvLocal> ENTITYVERSION_META_FIELD;
	public final MetaField<CloudEnvLocal> NAME_META_FIELD;
	public final MetaField<CloudEnvLocal> AUTHTYPE_META_FIELD;
	public final MetaField<CloudEnvLocal> AUTHURI_META_FIELD;
	public final MetaField<CloudEnvLocal> SERVICEURI_META_FIELD;

	/**
	 * Not a compile-time constant, so it is assigned null before the constructor body runs; every
	 * generated field name therefore gets a null prefix.
	 */
	final String fieldNamePrefix = null;

   /**
    * Private, so META_OBJECT is the only instance; each final meta-field must be assigned exactly
    * once in this constructor.
    */
   private CloudEnvBeanMetaObject()
   {
		super("CloudEnv", "Cloud Environment");

		// Read after super(...) completes, so the base class has already been built with the
		// entity name and label.
		final String fullMetaName = getMetaName();
		ENTITYVERSION_META_FIELD = this.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
		NAME_META_FIELD = this.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
		AUTHTYPE_META_FIELD = this.createMetaField(fullMetaName, "authType", generateFieldName(fieldNamePrefix, "Authentication Type"));
		AUTHURI_META_FIELD = this.createMetaField(fullMetaName, "authUri", generateFieldName(fieldNamePrefix, "Authentication URI"));
		SERVICEURI_META_FIELD = this.createMetaField(fullMetaName, "serviceUri", generateFieldName(fieldNamePrefix, "Service Base URI"));
   }
}
