/*
 * Describes the cloud client entity to the logging layer as one shared meta-object whose four
 * public meta-fields name the properties the client logger factory records.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class CloudClientBeanMetaObject extends MetaObject<CloudClientLocal>
{
   public static final CloudClientBeanMetaObject META_OBJECT = new CloudClientBeanMetaObject();

	public final MetaField<CloudClientLocal> ENTITYVERSION_META_FIELD;
	public final MetaField<CloudClientLocal> CLIENTID_META_FIELD;
	public final MetaField<CloudClientLocal> CLOUDENV_META_FIELD;
	public final MetaField<CloudClientLocal> CLIENTTYPE_META_FIELD;

	/**
	 * Null is not a compile-time constant, so this is an instance field set before the constructor
	 * body runs, and every field name below is generated with a null prefix.
	 */
	final String fieldNamePrefix = null;

   /**
    * Private, so META_OBJECT is the only instance; each final meta-field must be assigned exactly
    * once here.
    */
   private CloudClientBeanMetaObject()
   {
		super("CloudClient", "Cloud Client");

		// Read only after super(...) has returned, so the base constructor has already run with
		// the entity name and label.
		final String fullMetaName = getMetaName();
		ENTITYVERSION_META_FIELD = this.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
		CLIENTID_META_FIELD = this.createMetaField(fullMetaName, "clientId", generateFieldName(fieldNamePrefix, "Client Id"));
		CLOUDENV_META_FIELD = this.createMetaField(fullMetaName, "cloudEnv", generateFieldName(fieldNamePrefix, "Cloud Env"));
		CLIENTTYPE_META_FIELD = this.createMetaField(fullMetaName, "clientType", generateFieldName(fieldNamePrefix, "Client Type"));
   }
}
