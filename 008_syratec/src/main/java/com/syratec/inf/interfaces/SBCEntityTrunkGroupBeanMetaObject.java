/*
 * Singleton logging description of the trunk-group bean: the constructor passes two names to
 * MetaObject and creates one MetaField per logged property. The constructor is private, so
 * META_OBJECT is the only instance, and the logger factory reads its public final fields.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class SBCEntityTrunkGroupBeanMetaObject extends MetaObject<SBCEntityTrunkGroupLocal> {

	public static final SBCEntityTrunkGroupBeanMetaObject META_OBJECT = new SBCEntityTrunkGroupBeanMetaObject();
	
	public final MetaField<SBCEntityTrunkGroupLocal> NAME_META_FIELD;
	public final MetaField<SBCEntityTrunkGroupLocal> ENTITYVERSION_META_FIELD;
	public final MetaField<SBCEntityTrunkGroupLocal> RECORDERADDRESS_META_FIELD;
	public final MetaField<SBCEntityTrunkGroupLocal> RECORDERPORT_META_FIELD;
	public final MetaField<SBCEntityTrunkGroupLocal> RECORDERTRANSPORT_META_FIELD;
	public final MetaField<SBCEntityTrunkGroupLocal> SBCENTITY_META_FIELD;
    /**
     * Is null for every field, and it is passed as the prefix to generateFieldName in each
     * createMetaField call below.
     */
    final String fieldNamePrefix = null;

	private SBCEntityTrunkGroupBeanMetaObject() {
		super("SBCEntityTrunkGroup","SBC Entity TrunkGroup");
		MetaObject<SBCEntityTrunkGroupLocal> metaObject = this;
		String fullMetaName = getMetaName();		
	// Each meta field gets the full meta name, a property key matching the bean property, and a
	// label built by generateFieldName.
	NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name",  generateFieldName(fieldNamePrefix, "Name"));
	ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion",  generateFieldName(fieldNamePrefix, "Entity Version"));
	RECORDERADDRESS_META_FIELD = metaObject.createMetaField(fullMetaName, "recorderAddress",  generateFieldName(fieldNamePrefix, "Recorder Address"));
	RECORDERPORT_META_FIELD = metaObject.createMetaField(fullMetaName, "recorderPort",  generateFieldName(fieldNamePrefix, "Recorder Port"));
	RECORDERTRANSPORT_META_FIELD = metaObject.createMetaField(fullMetaName, "recorderTransport",  generateFieldName(fieldNamePrefix, "Recorder Transport"));
	// Both the key and the label use the "SBCEntity" spelling, unlike the lower-camel keys of the
	// other fields.
	SBCENTITY_META_FIELD = metaObject.createMetaField(fullMetaName, "SBCEntity",  generateFieldName(fieldNamePrefix, "SBCEntity"));
    }
}
