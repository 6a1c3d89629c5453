/*
 * Builds the creation, update and removal audit-logger factories for TTS language beans and
 * registers them, with their Action constants, in LOGGER_DEFINITION. The creation and update
 * loggers start from a fresh default list of four simple field loggers, tied to the singleton meta
 * object's fields and the matching value getters. Each call may extend that list with extra field
 * loggers, while removal uses only the meta object and the id-name extractor.
 */
package com.syratec.inf.interfaces;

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

public abstract class TtsLanguageBeanLoggerFactory
{

	/**
	 * Default instance with no extras: the empty varargs array adds nothing, so it logs entity
	 * version, name, code and description.
	 */
	public static final ObjectCreationLoggerFactory<TtsLanguageLocal> TTSLANGUAGE_CREATION_LOGGER_FACTORY = createTtsLanguageCreationLoggerFactory();
	public static final ObjectUpdateLoggerFactory<TtsLanguageLocal> TTSLANGUAGE_UPDATE_LOGGER_FACTORY = createTtsLanguageUpdateLoggerFactory();
	public static final ObjectRemovalLoggerFactory<TtsLanguageLocal> TTSLANGUAGE_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<TtsLanguageLocal>( TtsLanguageBeanMetaObject.META_OBJECT, TtsLanguageBeanFields.ID_NAME_EXTRACTOR);

	/**
	 * Static fields initialize top to bottom, so this must stay after the three factories or it
	 * would receive nulls.
	 */
	public static BeanLoggerDefinition<TtsLanguageLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.TTSLANGUAGE_CREATE, TTSLANGUAGE_CREATION_LOGGER_FACTORY, Action.TTSLANGUAGE_UPDATE, TTSLANGUAGE_UPDATE_LOGGER_FACTORY, Action.TTSLANGUAGE_REMOVAL, TTSLANGUAGE_REMOVAL_LOGGER_FACTORY);

	public static ObjectCreationLoggerFactory<TtsLanguageLocal> createTtsLanguageCreationLoggerFactory(FieldLoggerFactory<TtsLanguageLocal> ... additionalFieldLoggerFactories)
	{
		TtsLanguageBeanMetaObject metaObject = TtsLanguageBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<TtsLanguageLocal>> fieldLoggerFactories = TtsLanguageBeanLoggerFactory.createDefaultFieldsLoggerFactories(metaObject);
		// Guards only an explicit null array; a call with no extras passes an empty one.
		if (additionalFieldLoggerFactories != null)
		{
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectCreationBaseLogger<TtsLanguageLocal>(metaObject, TtsLanguageBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	public static ObjectUpdateLoggerFactory<TtsLanguageLocal> createTtsLanguageUpdateLoggerFactory(FieldLoggerFactory<TtsLanguageLocal> ... additionalFieldLoggerFactories)
	{
		TtsLanguageBeanMetaObject metaObject = TtsLanguageBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<TtsLanguageLocal>> fieldLoggerFactories = TtsLanguageBeanLoggerFactory.createDefaultFieldsLoggerFactories(metaObject);
		if (additionalFieldLoggerFactories != null)
		{
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectUpdateBaseLogger<TtsLanguageLocal>(metaObject, TtsLanguageBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	/**
	 * A new list per call keeps extras appended by one factory out of the other's list. Each of
	 * the four fields here is a plain string, so all of them use SimpleFieldLogger.
	 */
	private static List<FieldLoggerFactory<TtsLanguageLocal>> createDefaultFieldsLoggerFactories(TtsLanguageBeanMetaObject metaObject)
	{
		List<FieldLoggerFactory<TtsLanguageLocal>> result = new ArrayList<FieldLoggerFactory<TtsLanguageLocal>>();

		result.add(new SimpleFieldLogger<>(metaObject.ENTITYVERSION_META_FIELD, TtsLanguageBeanFields.ENTITYVERSION_VALUE_GETTER));
		result.add(new SimpleFieldLogger<>(metaObject.NAME_META_FIELD, TtsLanguageBeanFields.NAME_VALUE_GETTER));
		result.add(new SimpleFieldLogger<>(metaObject.CODE_META_FIELD, TtsLanguageBeanFields.CODE_VALUE_GETTER));
		result.add(new SimpleFieldLogger<>(metaObject.DESCRIPTION_META_FIELD, TtsLanguageBeanFields.DESCRIPTION_VALUE_GETTER));

		return result;
	}
}
