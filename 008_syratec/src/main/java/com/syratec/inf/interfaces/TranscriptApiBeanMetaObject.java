/*
 * Describes the TranscriptApi entity to the logging framework. It registers the meta name
 * "TranscriptApi" with the display name "Transcript API" and creates one MetaField per logged
 * property, pairing each property key with a readable label. The logger factory combines these
 * fields with the getters in TranscriptApiBeanFields.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class TranscriptApiBeanMetaObject extends MetaObject<TranscriptApiLocal> {

	public static final TranscriptApiBeanMetaObject META_OBJECT = new TranscriptApiBeanMetaObject();

	public final MetaField<TranscriptApiLocal> ENTITYVERSION_META_FIELD;
	public final MetaField<TranscriptApiLocal> URL_META_FIELD;
	public final MetaField<TranscriptApiLocal> NOTE_META_FIELD;
	public final MetaField<TranscriptApiLocal> VERINTENV_META_FIELD;


	// use this to generate final meta objects names and user-friendly names
	final String fieldNamePrefix = null;

	/**
	 * The private constructor makes META_OBJECT the only instance.
	 */
	private TranscriptApiBeanMetaObject() {
		super( "TranscriptApi", "Transcript API" );

		// Each field is created with the entity's meta name read from the superclass, which
		// super(...) set one line earlier.
		String fullMetaName = getMetaName();
		ENTITYVERSION_META_FIELD = createMetaField( fullMetaName, "entityVersion", generateFieldName( fieldNamePrefix, "Entity Version" ) );
		URL_META_FIELD = createMetaField( fullMetaName, "url", generateFieldName( fieldNamePrefix, "URL" ) );
		NOTE_META_FIELD = createMetaField( fullMetaName, "note", generateFieldName( fieldNamePrefix, "Note" ) );
		VERINTENV_META_FIELD = createMetaField( fullMetaName, "verintEnv", generateFieldName( fieldNamePrefix, "Verint Environment" ) );
	}
}
