/*
 * Describes the board configuration type for the logging layer. A single shared instance registers
 * one meta field per logged property, each with a property key and a display label.
 * BoardCfgBeanLoggerFactory reads these fields through META_OBJECT and pairs each one with a value
 * getter from BoardCfgBeanFields.
 */
package com.syratec.telecom.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class BoardCfgBeanMetaObject extends MetaObject<BoardCfgLocal> {
	/**
	 * This is the only instance, because the constructor is private. It is built when this class
	 * is first initialised, for example when the logger factory's static fields read it.
	 */
	public static final BoardCfgBeanMetaObject META_OBJECT = new BoardCfgBeanMetaObject();
	/**
	 * These are instance fields, not static ones, so callers read them through META_OBJECT. Each
	 * is final and assigned exactly once in the constructor.
	 */
	public final MetaField<BoardCfgLocal> NAME_META_FIELD;
	public final MetaField<BoardCfgLocal> FLAGS_META_FIELD;
	public final MetaField<BoardCfgLocal> INITORDER_META_FIELD;
	public final MetaField<BoardCfgLocal> MANUF_META_FIELD;
	public final MetaField<BoardCfgLocal> TYPE_META_FIELD;
	public final MetaField<BoardCfgLocal> MODE_META_FIELD;
	public final MetaField<BoardCfgLocal> MODULEID_META_FIELD;
	public final MetaField<BoardCfgLocal> COMMENTS_META_FIELD;
	public final MetaField<BoardCfgLocal> INITTIMEOUT_META_FIELD;
	public final MetaField<BoardCfgLocal> BOOTFILE_META_FIELD;
	public final MetaField<BoardCfgLocal> IPADDR_META_FIELD;
	public final MetaField<BoardCfgLocal> SUBNETADDR_META_FIELD;
	public final MetaField<BoardCfgLocal> GATEWAYADDR_META_FIELD;
	public final MetaField<BoardCfgLocal> BASEUDP_META_FIELD;
	public final MetaField<BoardCfgLocal> SYSLOGIP_META_FIELD;


	/**
	 * Instance initialisers run right after the super constructor returns, so this is already null
	 * when the constructor body passes it to generateFieldName.
	 */
	final String fieldNamePrefix = null;

	/**
	 * The type's names go to the super constructor before any meta field is created. The name then
	 * read back through getMetaName becomes the parent name for every field.
	 */
	private BoardCfgBeanMetaObject() {
		super("BoardCfg", "Board");
		
		MetaObject<BoardCfgLocal> metaObject = this;
		String fullMetaName = getMetaName();
		// The second argument is the property key, written like the bean property behind each
		// BoardCfgLocal getter. The third is the display label that generateFieldName builds from
		// the prefix.
		NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
		FLAGS_META_FIELD = metaObject.createMetaField(fullMetaName, "flags", generateFieldName(fieldNamePrefix, "Flags"));
		INITORDER_META_FIELD = metaObject.createMetaField(fullMetaName, "initOrder", generateFieldName(fieldNamePrefix, "Init Order"));
		MANUF_META_FIELD = metaObject.createMetaField(fullMetaName, "manuf", generateFieldName(fieldNamePrefix, "Manufacture"));
		TYPE_META_FIELD = metaObject.createMetaField(fullMetaName, "type", generateFieldName(fieldNamePrefix, "Type"));
		MODE_META_FIELD = metaObject.createMetaField(fullMetaName, "mode", generateFieldName(fieldNamePrefix, "Mode"));
		MODULEID_META_FIELD = metaObject.createMetaField(fullMetaName, "moduleId", generateFieldName(fieldNamePrefix, "Module Id"));
		COMMENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "comments", generateFieldName(fieldNamePrefix, "Comments"));
		INITTIMEOUT_META_FIELD = metaObject.createMetaField(fullMetaName, "initTimeout", generateFieldName(fieldNamePrefix, "Init Timeout"));
		BOOTFILE_META_FIELD = metaObject.createMetaField(fullMetaName, "bootFile", generateFieldName(fieldNamePrefix, "Boot File"));
		IPADDR_META_FIELD = metaObject.createMetaField(fullMetaName, "IPAddr", generateFieldName(fieldNamePrefix, "Board"));
		SUBNETADDR_META_FIELD = metaObject.createMetaField(fullMetaName, "subnetAddr", generateFieldName(fieldNamePrefix, "Subnet Address"));
		GATEWAYADDR_META_FIELD = metaObject.createMetaField(fullMetaName, "gatewayAddr", generateFieldName(fieldNamePrefix, "Gateway"));
		BASEUDP_META_FIELD = metaObject.createMetaField(fullMetaName, "baseUDP", generateFieldName(fieldNamePrefix, "Base UDP"));
		SYSLOGIP_META_FIELD = metaObject.createMetaField(fullMetaName, "sysLogIP", generateFieldName(fieldNamePrefix, "Syslog IP"));
	}
}
