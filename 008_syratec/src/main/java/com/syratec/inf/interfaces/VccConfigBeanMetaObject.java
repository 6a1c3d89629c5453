/*
 * Describes the VccConfig entity for change logging: one shared instance registers meta fields for
 * entity version, property name and property value.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class VccConfigBeanMetaObject extends MetaObject<VccConfigLocal> {
public static final VccConfigBeanMetaObject META_OBJECT = new VccConfigBeanMetaObject();

private VccConfigBeanMetaObject() {
super("VccConfig", "VCC Config Entry");
}
/**
 * Must stay above the meta fields: initializers run in textual order after super(), so each
 * generateFieldName call reads it already assigned.
 */
final String fieldNamePrefix = null;
public final MetaField<VccConfigLocal> ENTITYVERSION_META_FIELD
= createMetaField(getMetaName(), "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
public final MetaField<VccConfigLocal> PROPERTYNAME_META_FIELD
= createMetaField(getMetaName(), "propertyName", generateFieldName(fieldNamePrefix, "Name"));
public final MetaField<VccConfigLocal> PROPERTYVALUE_META_FIELD
= createMetaField(getMetaName(), "propertyValue", generateFieldName(fieldNamePrefix, "Value"));
}
