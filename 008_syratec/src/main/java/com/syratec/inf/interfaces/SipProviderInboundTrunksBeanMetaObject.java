/*
 * Describes the inbound trunk entity to the logging layer. It is a single MetaObject instance
 * carrying a meta name, a display label and one MetaField per logged property. The logger factory
 * reads these MetaFields when it builds its field loggers.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class SipProviderInboundTrunksBeanMetaObject extends MetaObject<SipProviderInboundTrunksLocal> {
	/**
	 * The private constructor makes this the only instance, and all loggers share it.
	 */
	public final static SipProviderInboundTrunksBeanMetaObject META_OBJECT = new SipProviderInboundTrunksBeanMetaObject();
	public final MetaField<SipProviderInboundTrunksLocal> ENTITYVERSION_META_FIELD;
	public final MetaField<SipProviderInboundTrunksLocal> NAME_META_FIELD;
	public final MetaField<SipProviderInboundTrunksLocal> SIPPROVIDER_META_FIELD;

	/**
	 * Instance field initializers run after super() returns, so this null is already assigned when
	 * the constructor body passes it to generateFieldName.
	 */
	final String fieldNamePrefix = null;

	private SipProviderInboundTrunksBeanMetaObject() {
		super("SipProviderInboundTrunks", "SIP Provider Inbound Trunk");

		// Each field is created from the meta name fetched once below, a property name matching
		// the bean getter, and a display label.
		MetaObject<SipProviderInboundTrunksLocal> metaObject = this;
		String fullMetaName = getMetaName();

		ENTITYVERSION_META_FIELD = metaObject.createMetaField(
				fullMetaName,
				"entityVersion",
				generateFieldName(this.fieldNamePrefix, "Entity Version"));

		NAME_META_FIELD = metaObject.createMetaField(
				fullMetaName,
				"name",
				generateFieldName(this.fieldNamePrefix, "Name"));

		SIPPROVIDER_META_FIELD = metaObject.createMetaField(
				fullMetaName,
				"sipProvider",
				generateFieldName(this.fieldNamePrefix, "Sip Provider"));

	}
}
