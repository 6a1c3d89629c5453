/*
 * Describes the SipEntity bean for the logging framework through one shared instance, created by a
 * private constructor. It names the entity and registers meta fields for the entity version, the
 * name and the flags listed in SipEntityFlagsInfo.FLAGS. The logger factories pair these meta
 * fields with value getters.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FlagMetaField;
import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;
import com.syratec.logging.flags.SipEntityFlagsInfo;

import java.util.List;

public class SipEntityBeanMetaObject extends MetaObject<SipEntityLocal> {
	public static final SipEntityBeanMetaObject META_OBJECT = new SipEntityBeanMetaObject();
	
	public final MetaField<SipEntityLocal> ENTITYVERSION_META_FIELD;
	public final MetaField<SipEntityLocal> NAME_META_FIELD;
	public final List<FlagMetaField<SipEntityLocal, Long>> FLAGS_META_FIELD;

	/**
	 * Instance field initialisers run before the constructor body, so this is already null when it
	 * is passed to generateFieldName.
	 */
	final String fieldNamePrefix = null;
	
	private SipEntityBeanMetaObject() {
        super("SipEntity", "SIP Entity");
        MetaObject<SipEntityLocal> metaObject = this;
        final String fullMetaName = getMetaName();
        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        FLAGS_META_FIELD = metaObject.createFlagMetaFields(fullMetaName, "flags", SipEntityFlagsInfo.FLAGS);
	}
    
}
