/*
 * Singleton that describes a region for logging: its meta name and three meta fields for entity
 * version, name and isUsa. Each field is built from the meta name, a property name and a display
 * label. The private constructor makes META_OBJECT the only instance.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class RegionBeanMetaObject extends MetaObject<RegionLocal> {

	public final static RegionBeanMetaObject META_OBJECT = new RegionBeanMetaObject();

	public final MetaField<RegionLocal> ENTITYVERSION_META_FIELD;
	public final MetaField<RegionLocal> NAME_META_FIELD;
	public final MetaField<RegionLocal> ISUSA_META_FIELD;
	
	/**
	 * Instance initializers run after super(...) and before the constructor body, so this null
	 * prefix is already set when each label is generated.
	 */
	final String fieldNamePrefix = null;
	 
	private RegionBeanMetaObject() {
		super("Region", "Region");
		String fullMetaName = getMetaName();
		ENTITYVERSION_META_FIELD = createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
		NAME_META_FIELD = createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
		ISUSA_META_FIELD = createMetaField(fullMetaName, "isUsa", generateFieldName(fieldNamePrefix, "Is-USA"));
	}

}
