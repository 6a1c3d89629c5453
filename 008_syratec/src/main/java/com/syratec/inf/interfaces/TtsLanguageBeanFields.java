/*
 * Supplies field accessors for TTS language beans to the logging framework. Each getter is a
 * stateless anonymous FieldValueGetter that forwards to one TtsLanguageLocal method.
 * ID_NAME_EXTRACTOR pairs the id and name getters so that log entries can identify a language by
 * both.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class TtsLanguageBeanFields
{

	public static final FieldValueGetter<TtsLanguageLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<TtsLanguageLocal, Long>()
	{

		public Long getValue(TtsLanguageLocal object)
		{
			return object.getId();
		}

	};

	public static final FieldValueGetter<TtsLanguageLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<TtsLanguageLocal, String>()
	{

		public String getValue(TtsLanguageLocal object)
		{
			return object.getEntityVersion();
		}

	};

	public static final FieldValueGetter<TtsLanguageLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<TtsLanguageLocal, String>()
	{

		public String getValue(TtsLanguageLocal object)
		{
			return object.getName();
		}

	};

	public static final FieldValueGetter<TtsLanguageLocal, String> CODE_VALUE_GETTER = new FieldValueGetter<TtsLanguageLocal, String>()
	{

		public String getValue(TtsLanguageLocal object)
		{
			return object.getCode();
		}

	};

	public static final FieldValueGetter<TtsLanguageLocal, String> DESCRIPTION_VALUE_GETTER = new FieldValueGetter<TtsLanguageLocal, String>()
	{

		public String getValue(TtsLanguageLocal object)
		{
			return object.getDescription();
		}

	};

	/**
	 * Typed as a raw Collection because getTtsVoices returns one.
	 */
	public static final FieldValueGetter<TtsLanguageLocal, Collection> TTSVOICES_VALUE_GETTER = new FieldValueGetter<TtsLanguageLocal, Collection>()
	{

		public Collection getValue(TtsLanguageLocal object)
		{
			return object.getTtsVoices();
		}

	};

	/**
	 * Reads ID_VALUE_GETTER and NAME_VALUE_GETTER only when called, after class initialization, so
	 * it does not depend on their declaration order. Both getters call straight into the bean, so
	 * a null bean fails with a NullPointerException.
	 */
	public static IdNameExtractor<TtsLanguageLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<TtsLanguageLocal, Long>()
	{

		public Long getId(TtsLanguageLocal object)
		{
			return ID_VALUE_GETTER.getValue(object);
		}

		public String getName(TtsLanguageLocal object)
		{
			return NAME_VALUE_GETTER.getValue(object);
		}
	};

}
