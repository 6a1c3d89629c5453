/*
 * Builds the logging setup for SipProvider beans: a creation logger and an update logger, each fed
 * the same default list of per-field loggers, plus a removal logger given only the meta object and
 * the id/name extractor. All three are bundled with their Action codes into LOGGER_DEFINITION.
 * Most default entries pair a meta field with a getter from SipProviderBeanFields and a plain
 * logger. The exceptions are flags, which use a bit-flag logger, the codec profile, which is
 * logged as a lookup by id and name, and the password, which is masked. Callers can build further
 * factories that append extra field loggers after the defaults.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.fieldlogger.BitFlagsFieldLogger;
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

/**
 * Logger factory for creating, updating and removing SipProvider objects.
 * 
 */
public abstract class SipProviderBeanLoggerFactory {
	
	/**
	 * Password getter that keeps the real value out of the log
	 */
	private static final FieldValueGetter<SipProviderLocal, String> MASKED_PASSWORD_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, String>(){
		// Reads the real password only to test it for null. Null stays null, and any other value
		// becomes the same eight asterisks, so two different passwords produce identical logged
		// text.
		public String getValue(SipProviderLocal object) {
			return SipProviderBeanFields.PASSWORD_VALUE_GETTER.getValue(object) == null ? null : "********";
		}
	};

	/////////////////////////////////////////////////////////////////////////
	//"Static" part
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Creation logger factory for SipProvider object
	 */
	public static final ObjectCreationLoggerFactory<SipProviderLocal> SIPPROVIDER_CREATION_LOGGER_FACTORY = createSipProviderCreationLoggerFactory();
	
	/**
	 * Update logger factory for SipProvider object
	 */
	public static final ObjectUpdateLoggerFactory<SipProviderLocal> SIPPROVIDER_UPDATE_LOGGER_FACTORY = createSipProviderUpdateLoggerFactory();
	
	/**
	 * Removal logger factory for SipProvider object
	 */
	public static final ObjectRemovalLoggerFactory<SipProviderLocal> SIPPROVIDER_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<SipProviderLocal>( 
			SipProviderBeanMetaObject.META_OBJECT, SipProviderBeanFields.ID_NAME_EXTRACTOR );
	
	/**
	 * Logger definition for SipProvider object
	 */
	public static BeanLoggerDefinition<SipProviderLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create( 
			Action.SIPPROVIDER_CREATE, SIPPROVIDER_CREATION_LOGGER_FACTORY,
			Action.SIPPROVIDER_UPDATE, SIPPROVIDER_UPDATE_LOGGER_FACTORY,
			Action.SIPPROVIDER_REMOVAL, SIPPROVIDER_REMOVAL_LOGGER_FACTORY);

	/////////////////////////////////////////////////////////////////////////
	//"Dynamic" part
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Create logger factory for SipProvider object. 
	 * Attach to created factory additional field loggers factories passed in parameter
	 * @param additionalFieldLoggerFactories additional field loggers factories
	 * @return create object creation logger factory for SipProvider object 
	 */
	public static ObjectCreationLoggerFactory<SipProviderLocal> createSipProviderCreationLoggerFactory( FieldLoggerFactory<SipProviderLocal>... additionalFieldLoggerFactories   ){
		// Each call builds a fresh default list, so appending extras never changes the list behind
		// the static factories or another caller's factory.
		SipProviderBeanMetaObject metaObject =  SipProviderBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<SipProviderLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		// Calling with no extra arguments passes an empty array, not null. Null arises only when a
		// caller passes null explicitly, and in that case only the defaults are used.
		if ( additionalFieldLoggerFactories != null ){
			// Extras are appended after the defaults, in argument order.
			fieldLoggerFactories.addAll( Arrays.asList(additionalFieldLoggerFactories) );
		}
		return new ObjectCreationBaseLogger<SipProviderLocal>( metaObject, 
				SipProviderBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories );
	}
	
	/**
	 * Create logger factory for SipProvider object. 
	 * Attach to created factory additional field loggers factories passed in parameter
	 * @param additionalFieldLoggerFactories additional field loggers factories
	 * @return create object update logger factory for SipProvider object 
	 */
	public static ObjectUpdateLoggerFactory<SipProviderLocal> createSipProviderUpdateLoggerFactory( FieldLoggerFactory<SipProviderLocal>... additionalFieldLoggerFactories ){
		// Builds the same default list and extras as the creation factory; only the returned
		// logger type differs.
		SipProviderBeanMetaObject metaObject =  SipProviderBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<SipProviderLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		if ( additionalFieldLoggerFactories != null ){
			fieldLoggerFactories.addAll( Arrays.asList(additionalFieldLoggerFactories) );
		}
		return new ObjectUpdateBaseLogger<SipProviderLocal>( metaObject, 
				SipProviderBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories );
	}

	private static List<FieldLoggerFactory<SipProviderLocal>> createDefaultFieldsLoggerFactories( 
																		SipProviderBeanMetaObject metaObject ){
		// The list holds field loggers in the order they are added below, and it is returned
		// mutable so the public builders can append extras to it.
		List<FieldLoggerFactory<SipProviderLocal>> result = new ArrayList<FieldLoggerFactory<SipProviderLocal>>();
		result.add( new SimpleFieldLogger(metaObject.ID_META_FIELD, SipProviderBeanFields.ID_VALUE_GETTER) );
		result.add( new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, SipProviderBeanFields.ENTITYVERSION_VALUE_GETTER) );
		result.add( new SimpleFieldLogger(metaObject.NAME_META_FIELD, SipProviderBeanFields.NAME_VALUE_GETTER) );
		// Flags go to a bit-flag logger instead of the plain one, so the Long is handled as a set
		// of bits.
		result.add( new BitFlagsFieldLogger(metaObject.FLAGS_META_FIELD, SipProviderBeanFields.FLAGS_VALUE_GETTER) );
		result.add( new SimpleFieldLogger(metaObject.LOGIN_META_FIELD, SipProviderBeanFields.LOGIN_VALUE_GETTER) );
		// MASKED_PASSWORD_VALUE_GETTER must stay declared above the static factory fields. Static
		// fields initialize in source order, and those factories call this method during class
		// initialization, so a later declaration would pass null here.
		result.add( new SimpleFieldLogger(metaObject.PASSWORD_META_FIELD, MASKED_PASSWORD_VALUE_GETTER) );
		result.add( new SimpleFieldLogger(metaObject.FROMUSER_META_FIELD, SipProviderBeanFields.FROMUSER_VALUE_GETTER) );
		result.add( new SimpleFieldLogger(metaObject.FROMDOMAIN_META_FIELD, SipProviderBeanFields.FROMDOMAIN_VALUE_GETTER) );
		result.add( new SimpleFieldLogger(metaObject.TODOMAIN_META_FIELD, SipProviderBeanFields.TODOMAIN_VALUE_GETTER) );
		// The codec profile is logged as a lookup: the getter yields the bean, and
		// CodecProfileBeanFields.ID_NAME_EXTRACTOR supplies its id and name.
		result.add( new LookupFieldLogger(metaObject.CODECPROFILE_META_FIELD, SipProviderBeanFields.CODECPROFILE_VALUE_GETTER, CodecProfileBeanFields.ID_NAME_EXTRACTOR) );
		result.add( new SimpleFieldLogger(metaObject.INBOUNDDELAYMS_META_FIELD, SipProviderBeanFields.INBOUNDDELAYMS_VALUE_GETTER) );
		result.add( new SimpleFieldLogger(metaObject.GRP_META_FIELD, SipProviderBeanFields.GRP_VALUE_GETTER) );
		result.add( new SimpleFieldLogger(metaObject.PINGINTERVAL_META_FIELD, SipProviderBeanFields.PINGINTERVAL_VALUE_GETTER) );
		result.add( new SimpleFieldLogger(metaObject.PINGMETHOD_META_FIELD, SipProviderBeanFields.PINGMETHOD_VALUE_GETTER) );
		result.add( new SimpleFieldLogger(metaObject.CPS_META_FIELD, SipProviderBeanFields.CPS_VALUE_GETTER) );
		result.add( new SimpleFieldLogger(metaObject.CHANNELS_META_FIELD, SipProviderBeanFields.CHANNELS_VALUE_GETTER) );
		result.add( new SimpleFieldLogger(metaObject.INBOUNDAMPSCRIPT_META_FIELD, SipProviderBeanFields.INBOUNDAMPSCRIPT_VALUE_GETTER) );
		result.add( new SimpleFieldLogger(metaObject.OUTBOUNDAMPSCRIPT_META_FIELD, SipProviderBeanFields.OUTBOUNDAMPSCRIPT_VALUE_GETTER) );
		return result;
	}

}
