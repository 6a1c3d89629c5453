/*
 * Single shared description of the PSTN net cause entity for the logging framework. It holds the
 * meta name "PstnNetCause", a display label, and one meta field for each logged property. Each
 * meta field is created from the entity's property name and a display name.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class PstnNetCauseBeanMetaObject extends MetaObject<PstnNetCauseLocal> {

	/**
	 * The constructor is private, so this is the only instance; the logger factory reads its meta
	 * fields from here.
	 */
	public static final PstnNetCauseBeanMetaObject META_OBJECT = new PstnNetCauseBeanMetaObject();
	
	public final MetaField<PstnNetCauseLocal> ENTITYVERSION_META_FIELD;
	public final MetaField<PstnNetCauseLocal> NETCAUSE_META_FIELD;
	public final MetaField<PstnNetCauseLocal> DIALEVENT_META_FIELD;
	public final MetaField<PstnNetCauseLocal> CARRIERGROUP_META_FIELD;
	
	/**
	 * Passed as the prefix to every generateFieldName call below, and it is always null.
	 */
	final String fieldNamePrefix = null;
	private PstnNetCauseBeanMetaObject() {
		super("PstnNetCause", "PSTN Net Cause Mapping");
		final MetaObject<PstnNetCauseLocal> metaObject = this;
		String fullMetaName = this.getMetaName();
		ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
		NETCAUSE_META_FIELD = metaObject.createMetaField(fullMetaName, "netCause", generateFieldName(fieldNamePrefix, "PSTN Net Cause"));
		DIALEVENT_META_FIELD = metaObject.createMetaField(fullMetaName, "dialEvent", generateFieldName(fieldNamePrefix, "Dial Result"));
		CARRIERGROUP_META_FIELD = metaObject.createMetaField(fullMetaName, "carrierGroup", generateFieldName(fieldNamePrefix, "Carrier Group"));
	}
}
