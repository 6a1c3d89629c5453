/*
 * Holds the logging metadata for TTS language beans as one shared instance. The private
 * constructor hands the meta name and display label to MetaObject, then builds a MetaField for
 * each of entity version, name, code and description from the meta name, the property name and a
 * generated label.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class TtsLanguageBeanMetaObject extends MetaObject<TtsLanguageLocal>
{

	/**
	 * Only instance; the logger factory reads its public MetaField fields.
	 */
	public static final TtsLanguageBeanMetaObject META_OBJECT = new TtsLanguageBeanMetaObject();

	public final MetaField<TtsLanguageLocal> ENTITYVERSION_META_FIELD;
	public final MetaField<TtsLanguageLocal> NAME_META_FIELD;
	public final MetaField<TtsLanguageLocal> CODE_META_FIELD;
	public final MetaField<TtsLanguageLocal> DESCRIPTION_META_FIELD;

	final String fieldNamePrefix = null;

	private TtsLanguageBeanMetaObject()
	{
		super("TtsLanguage", "TTS Language");
		MetaObject<TtsLanguageLocal> metaObject = this;
		String fullMetaName = this.getMetaName();

		ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
		NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
		CODE_META_FIELD = metaObject.createMetaField(fullMetaName, "code", generateFieldName(fieldNamePrefix, "Code"));
		DESCRIPTION_META_FIELD = metaObject.createMetaField(fullMetaName, "description", generateFieldName(fieldNamePrefix, "Description"));
	}
}
