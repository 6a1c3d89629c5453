/*
 * Builds the audit-logging setup for user entities. One default list of field loggers covers the
 * login name, the client logging level, three permission or role flag relations and the partition
 * lookup, and it feeds both the creation and the update logger factories. Removal logging needs
 * only the id/name extractor. The three factories are built once during class initialization and
 * bundled with their actions into LOGGER_DEFINITION. Callers who want extra logged fields call the
 * create methods with additional factories, which are appended after the defaults.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.FunctionalIdExtractor;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
import com.syratec.logging.fieldlogger.RelationFlagsFieldLogger;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;
import com.syratec.logging.flags.UserPermissionFlagId;
import com.syratec.logging.flags.UserPermissionsInfo;
import com.syratec.logging.flags.UserSatSpecialPermissionsInfo;
import com.syratec.logging.objectlogger.ObjectCreationBaseLogger;
import com.syratec.logging.objectlogger.ObjectCreationLoggerFactory;
import com.syratec.logging.objectlogger.ObjectRemovalBaseLogger;
import com.syratec.logging.objectlogger.ObjectRemovalLoggerFactory;
import com.syratec.logging.objectlogger.ObjectUpdateBaseLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class UserMainBeanLoggerFactory {
	/**
	 * Static fields initialize in textual order, so these factories exist before LOGGER_DEFINITION
	 * reads them; moving the definition above them would hand it nulls. A call with no arguments
	 * passes an empty array rather than null, so only the defaults are used.
	 */
	public static final ObjectCreationLoggerFactory<UserMainLocal> USERMAIN_CREATION_LOGGER_FACTORY = createUserMainCreationLoggerFactory();
	public static final ObjectUpdateLoggerFactory<UserMainLocal> USERMAIN_UPDATE_LOGGER_FACTORY = createUserMainUpdateLoggerFactory();
	public static final ObjectRemovalLoggerFactory<UserMainLocal> USERMAIN_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<UserMainLocal>(UserMainBeanMetaObject.META_OBJECT,UserMainBeanFields.ID_NAME_EXTRACTOR);
	/**
	 * Pairs each action with its logger factory; unlike the fields above it is not final, so it
	 * can be reassigned at runtime.
	 */
	public static BeanLoggerDefinition<UserMainLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
			Action.USERMAIN_CREATE,UserMainBeanLoggerFactory.USERMAIN_CREATION_LOGGER_FACTORY,
			Action.USERMAIN_UPDATE,UserMainBeanLoggerFactory.USERMAIN_UPDATE_LOGGER_FACTORY,
			Action.USERMAIN_REMOVAL,UserMainBeanLoggerFactory.USERMAIN_REMOVAL_LOGGER_FACTORY);

	public static ObjectCreationLoggerFactory<UserMainLocal> createUserMainCreationLoggerFactory(FieldLoggerFactory<UserMainLocal>... additionalFieldLoggerFactories) {
		UserMainBeanMetaObject metaObject = UserMainBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<UserMainLocal>> fieldLoggerFactories = UserMainBeanLoggerFactory.createDefaultFieldsLoggerFactories(metaObject);
		// The guard only matters when a caller passes an explicit null array; an empty varargs
		// call passes it and adds nothing.
		if( additionalFieldLoggerFactories != null ) {
			// Appending changes only this call's list, because createDefaultFieldsLoggerFactories
			// returns a new ArrayList each time, so extras never reach the static factories.
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectCreationBaseLogger<UserMainLocal>(metaObject, UserMainBeanFields.ID_NAME_EXTRACTOR,fieldLoggerFactories);
	}

	public static ObjectUpdateLoggerFactory<UserMainLocal> createUserMainUpdateLoggerFactory(FieldLoggerFactory<UserMainLocal>... additionalFieldLoggerFactories) {
		UserMainBeanMetaObject metaObject = UserMainBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<UserMainLocal>> fieldLoggerFactories = UserMainBeanLoggerFactory.createDefaultFieldsLoggerFactories(metaObject);
		if( additionalFieldLoggerFactories != null ) {
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectUpdateBaseLogger<UserMainLocal>(metaObject, UserMainBeanFields.ID_NAME_EXTRACTOR,fieldLoggerFactories);
	}

	/**
	 * The order of additions fixes the order of field loggers handed to the object loggers. Each
	 * flag relation pairs the related entity with an extractor of its identifying key: the
	 * permission flag id, the special permission Long or the role name. The partition is logged as
	 * a lookup through its own id/name extractor.
	 */
	private static List<FieldLoggerFactory<UserMainLocal>> createDefaultFieldsLoggerFactories(UserMainBeanMetaObject metaObject) {
		List<FieldLoggerFactory<UserMainLocal>> result = new ArrayList<FieldLoggerFactory<UserMainLocal>>();
		result.add(new SimpleFieldLogger<UserMainLocal,String>(metaObject.NAME_META_FIELD,UserMainBeanFields.NAME_VALUE_GETTER));
		result.add(new SimpleFieldLogger<UserMainLocal,Integer>(metaObject.CLIENTLOGGINGLEVEL_META_FIELD,UserMainBeanFields.CLIENTLOGGINGLEVEL_VALUE_GETTER));
		result.add(new RelationFlagsFieldLogger<UserMainLocal,SatPermissionLocal,UserPermissionFlagId>(metaObject.SATPERMISSIONS_META_FIELD,UserMainBeanFields.SATPERMISSIONS_VALUE_GETTER,new FunctionalIdExtractor<SatPermissionLocal,UserPermissionFlagId>(UserPermissionsInfo.PERMISSION_ID_GETTER)));
		result.add(new RelationFlagsFieldLogger<UserMainLocal,SatSpecialPermissionLocal,Long>(metaObject.SATSPECIALPERMISSIONS_META_FIELD,UserMainBeanFields.SATSPECIALPERMISSIONS_VALUE_GETTER,new FunctionalIdExtractor<SatSpecialPermissionLocal,Long>(UserSatSpecialPermissionsInfo.PERMISSION_ID_GETTER)));
		result.add(new RelationFlagsFieldLogger<UserMainLocal,RoleLocal,String>(metaObject.INDIVIDUALROLES_META_FIELD,UserMainBeanFields.INDIVIDUALROLES_VALUE_GETTER,new FunctionalIdExtractor<RoleLocal,String>(RoleBeanFields.NAME_VALUE_GETTER)));
		result.add(new LookupFieldLogger<UserMainLocal,PartitionLocal>(metaObject.PARTITION_META_FIELD,UserMainBeanFields.PARTITION_VALUE_GETTER,PartitionBeanFields.ID_NAME_EXTRACTOR));
		return result;
	}
}
