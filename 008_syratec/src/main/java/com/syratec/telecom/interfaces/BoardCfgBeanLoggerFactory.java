/*
 * Builds the loggers that record creation, update and removal of board configurations and bundles
 * them, keyed by action, into one logger definition. The creation and update loggers each get a
 * fresh list of field loggers. Each entry pairs a meta field from the shared
 * BoardCfgBeanMetaObject with the matching getter from BoardCfgBeanFields, optionally followed by
 * extra field loggers supplied by the caller. The removal logger receives only the meta object and
 * the id-name extractor. Static fields are set in declaration order, and the logger definition
 * depends on that order.
 */
package com.syratec.telecom.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;
import com.syratec.logging.objectlogger.ObjectCreationBaseLogger;
import com.syratec.logging.objectlogger.ObjectCreationLoggerFactory;
import com.syratec.logging.objectlogger.ObjectRemovalBaseLogger;
import com.syratec.logging.objectlogger.ObjectRemovalLoggerFactory;
import com.syratec.logging.objectlogger.ObjectUpdateBaseLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BoardCfgBeanLoggerFactory {

	/**
	 * Built with no extra field loggers, so it logs exactly the default fields; the empty varargs
	 * call passes an empty array, not null.
	 */
	public static final ObjectCreationLoggerFactory<BoardCfgLocal> BOARDCFG_CREATION_LOGGER_FACTORY = createBoardCfgCreationLoggerFactory();

	public static final ObjectUpdateLoggerFactory<BoardCfgLocal> BOARDCFG_UPDATE_LOGGER_FACTORY = createBoardCfgUpdateLoggerFactory();

	/**
	 * Unlike the creation and update loggers, this one is given no field loggers, only the meta
	 * object and the id-name extractor.
	 */
	public static final ObjectRemovalLoggerFactory<BoardCfgLocal> BOARDCFG_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<BoardCfgLocal>(
			BoardCfgBeanMetaObject.META_OBJECT, BoardCfgBeanFields.ID_NAME_EXTRACTOR);

	/**
	 * This must stay below the three factories: static fields are initialised top to bottom, so
	 * moving it up would hand null factories to create.
	 */
	public static BeanLoggerDefinition<BoardCfgLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
			Action.BOARDCFG_CREATE, BOARDCFG_CREATION_LOGGER_FACTORY, 
			Action.BOARDCFG_UPDATE, BOARDCFG_UPDATE_LOGGER_FACTORY, 
			Action.BOARDCFG_REMOVAL, BOARDCFG_REMOVAL_LOGGER_FACTORY);

	/**
	 * Appends any additional field loggers after the defaults, so they come last. For example, one
	 * extra factory gives a list of sixteen entries: fifteen defaults plus one. Each call builds
	 * its own list, so loggers made by separate calls share no list.
	 */
	@SuppressWarnings("unchecked")
	public static ObjectCreationLoggerFactory<BoardCfgLocal> createBoardCfgCreationLoggerFactory(
			@SuppressWarnings("rawtypes") FieldLoggerFactory<BoardCfgLocal>... additionalFieldLoggerFactories) {
		BoardCfgBeanMetaObject metaObject = BoardCfgBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<BoardCfgLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		// This check matters only when a caller passes an explicit null array; a call with no
		// arguments yields an empty array and adds nothing.
		if (additionalFieldLoggerFactories != null) {
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectCreationBaseLogger<BoardCfgLocal>(metaObject, BoardCfgBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	/**
	 * Follows the same steps as the creation factory, but hands the list to an update logger
	 * instead.
	 */
	@SuppressWarnings("unchecked")
	public static ObjectUpdateLoggerFactory<BoardCfgLocal> createBoardCfgUpdateLoggerFactory(
			@SuppressWarnings("rawtypes") FieldLoggerFactory<BoardCfgLocal>... additionalFieldLoggerFactories) {
		BoardCfgBeanMetaObject metaObject = BoardCfgBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<BoardCfgLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		if (additionalFieldLoggerFactories != null) {
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectUpdateBaseLogger<BoardCfgLocal>(metaObject, BoardCfgBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	/**
	 * Returns a new mutable ArrayList so the public factories can append to it. It covers fifteen
	 * properties; id, host, trunks, channels and ACBoardCfg have getters in BoardCfgBeanFields but
	 * no meta field, so they are not included.
	 */
	private static List<FieldLoggerFactory<BoardCfgLocal>> createDefaultFieldsLoggerFactories(
			BoardCfgBeanMetaObject metaObject) {

		List<FieldLoggerFactory<BoardCfgLocal>> result = new ArrayList<FieldLoggerFactory<BoardCfgLocal>>();
		// Each entry's meta field and getter must refer to the same property, or the logger would
		// label one property with another property's value.
		result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, BoardCfgBeanFields.NAME_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.FLAGS_META_FIELD, BoardCfgBeanFields.FLAGS_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.INITORDER_META_FIELD, BoardCfgBeanFields.INITORDER_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.MANUF_META_FIELD, BoardCfgBeanFields.MANUF_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.TYPE_META_FIELD, BoardCfgBeanFields.TYPE_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.MODE_META_FIELD, BoardCfgBeanFields.MODE_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.MODULEID_META_FIELD, BoardCfgBeanFields.MODULEID_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.COMMENTS_META_FIELD, BoardCfgBeanFields.COMMENTS_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.INITTIMEOUT_META_FIELD, BoardCfgBeanFields.INITTIMEOUT_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.BOOTFILE_META_FIELD, BoardCfgBeanFields.BOOTFILE_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.IPADDR_META_FIELD, BoardCfgBeanFields.IPADDR_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.SUBNETADDR_META_FIELD, BoardCfgBeanFields.SUBNETADDR_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.GATEWAYADDR_META_FIELD, BoardCfgBeanFields.GATEWAYADDR_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.BASEUDP_META_FIELD, BoardCfgBeanFields.BASEUDP_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.SYSLOGIP_META_FIELD, BoardCfgBeanFields.SYSLOGIP_VALUE_GETTER));
		return result;
	}
}
