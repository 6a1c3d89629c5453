/*
 * Builds the creation, update and removal loggers for account profiles and bundles them with their
 * actions into one logger definition. The creation and update loggers share the same default field
 * list, taken from the profile meta object and the getters in AccountProfileBeanFields. Callers
 * can append extra field loggers through the public factory methods. The removal logger needs only
 * the meta object and the id-and-name extractor.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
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

public abstract class AccountProfileBeanLoggerFactory {

	public static final ObjectCreationLoggerFactory<AccountProfileLocal> ACCOUNTPROFILE_CREATION_LOGGER_FACTORY = createAccountProfileCreationLoggerFactory();

	public static final ObjectUpdateLoggerFactory<AccountProfileLocal>	ACCOUNTPROFILE_UPDATE_LOGGER_FACTORY = createAccountProfileUpdateLoggerFactory();

	/**
	 * Takes no field list, unlike the creation and update loggers.
	 */
	public static final ObjectRemovalLoggerFactory<AccountProfileLocal> ACCOUNTPROFILE_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<AccountProfileLocal>(AccountProfileBeanMetaObject.META_OBJECT , AccountProfileBeanFields.ID_NAME_EXTRACTOR);
	
	/**
	 * Must stay below the three factory constants: static fields initialize in declaration order,
	 * so moving it up would pass nulls to BeanLoggerDefinition.create.
	 */
	public static BeanLoggerDefinition<AccountProfileLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.ACCOUNTPROFILE_CREATE, ACCOUNTPROFILE_CREATION_LOGGER_FACTORY, 
			  Action.ACCOUNTPROFILE_UPDATE, ACCOUNTPROFILE_UPDATE_LOGGER_FACTORY, Action.ACCOUNTPROFILE_REMOVAL, ACCOUNTPROFILE_REMOVAL_LOGGER_FACTORY);
	
	/**
	 * Called with no extra arguments, Java passes an empty array, so only the defaults are used;
	 * the null check covers an explicit null. With one extra factory the list holds ten entries,
	 * the nine defaults first and the extra last.
	 */
	public static ObjectCreationLoggerFactory<AccountProfileLocal> createAccountProfileCreationLoggerFactory(FieldLoggerFactory<AccountProfileLocal> ...additionalFieldLoggerFactories){
		final AccountProfileBeanMetaObject metaObject = AccountProfileBeanMetaObject.META_OBJECT;
		// A fresh list is built on each call, so extras added here never leak into other loggers.
		List<FieldLoggerFactory<AccountProfileLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		if(additionalFieldLoggerFactories!=null){
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectCreationBaseLogger<AccountProfileLocal>(metaObject, AccountProfileBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	/**
	 * Same assembly as the creation factory, but the list is wrapped in an update logger.
	 */
	public static ObjectUpdateLoggerFactory<AccountProfileLocal> createAccountProfileUpdateLoggerFactory(FieldLoggerFactory<AccountProfileLocal> ...additionalFieldLoggerFactories){
		final AccountProfileBeanMetaObject metaObject = AccountProfileBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<AccountProfileLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		if(additionalFieldLoggerFactories!=null){
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectUpdateBaseLogger<AccountProfileLocal>(metaObject, AccountProfileBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	/**
	 * Produces nine field loggers in a fixed order. Seven SimpleFieldLogger entries cover the
	 * plain properties. Two LookupFieldLogger entries follow for the main and backup dial plans,
	 * each given DialPlanBeanFields.ID_NAME_EXTRACTOR to describe the linked plan.
	 */
	private static List<FieldLoggerFactory<AccountProfileLocal>> createDefaultFieldsLoggerFactories(final AccountProfileBeanMetaObject metaObject){
		List<FieldLoggerFactory<AccountProfileLocal>> result = new ArrayList<FieldLoggerFactory<AccountProfileLocal>>();
		
		result.add(new SimpleFieldLogger<AccountProfileLocal, Long>(metaObject.ID_META_FIELD, AccountProfileBeanFields.ID_VALUE_GETTER));
		result.add(new SimpleFieldLogger<AccountProfileLocal, String>(metaObject.ENTITYVERSION_META_FIELD, AccountProfileBeanFields.ENTITYVERSION_VALUE_GETTER));
		result.add(new SimpleFieldLogger<AccountProfileLocal, String>(metaObject.NAME_META_FIELD, AccountProfileBeanFields.NAME_VALUE_GETTER));
		result.add(new SimpleFieldLogger<AccountProfileLocal, Integer>(metaObject.DECIMALS_META_FIELD, AccountProfileBeanFields.DECIMALS_VALUE_GETTER));
		result.add(new SimpleFieldLogger<AccountProfileLocal, Double>(metaObject.MAXBALANCE_META_FIELD, AccountProfileBeanFields.MAXBALANCE_VALUE_GETTER));
		result.add(new SimpleFieldLogger<AccountProfileLocal, Double>(metaObject.AGENTUNITCOST_META_FIELD, AccountProfileBeanFields.AGENTUNITCOST_VALUE_GETTER));
		result.add(new SimpleFieldLogger<AccountProfileLocal, Double>(metaObject.INBOUNDLINEUNITCOST_META_FIELD, AccountProfileBeanFields.INBOUNDLINEUNITCOST_VALUE_GETTER));
		result.add(new LookupFieldLogger<AccountProfileLocal, DialPlanLocal>(metaObject.DIALPLAN_META_FIELD,AccountProfileBeanFields.DIALPLAN_VALUE_GETTER, DialPlanBeanFields.ID_NAME_EXTRACTOR));
		result.add(new LookupFieldLogger<AccountProfileLocal, DialPlanLocal>(metaObject.BACKUPDCDIALPLAN_META_FIELD,AccountProfileBeanFields.BACKUPDCDIALPLAN_VALUE_GETTER, DialPlanBeanFields.ID_NAME_EXTRACTOR));
		
		// The returned ArrayList is mutable, which both callers need in order to append extra
		// loggers.
		return result;
	}

}
