/*
 * Builds the audit loggers for the create, update and removal actions on TranscriptApiLocal and
 * bundles them into LOGGER_DEFINITION. The creation and update loggers each get their own copy of
 * a default field-logger list, and callers may append extra field loggers through the varargs
 * factory methods. Entity version, URL and note are logged as simple values, while the Verint
 * environment is logged as a lookup. The removal logger takes only the meta object and the id/name
 * extractor.
 */
package com.syratec.inf.interfaces;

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

public abstract class TranscriptApiBeanLoggerFactory {

    public static final ObjectCreationLoggerFactory<TranscriptApiLocal> TRANSCRIPTAPI_CREATION_LOGGER_FACTORY =
            createTranscriptApiCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<TranscriptApiLocal> TRANSCRIPTAPI_UPDATE_LOGGER_FACTORY =
            createTranscriptApiUpdateLoggerFactory();

    public static final ObjectRemovalLoggerFactory<TranscriptApiLocal> TRANSCRIPTAPI_REMOVAL_LOGGER_FACTORY =
            new ObjectRemovalBaseLogger<TranscriptApiLocal>(
                    TranscriptApiBeanMetaObject.META_OBJECT, TranscriptApiBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Static fields initialise in textual order, so this must stay below the three factory fields
     * it reads. Moved above them, it would receive nulls.
     */
    public static BeanLoggerDefinition<TranscriptApiLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.TRANSCRIPTAPI_CREATE, TRANSCRIPTAPI_CREATION_LOGGER_FACTORY,
            Action.TRANSCRIPTAPI_UPDATE, TRANSCRIPTAPI_UPDATE_LOGGER_FACTORY,
            Action.TRANSCRIPTAPI_REMOVAL, TRANSCRIPTAPI_REMOVAL_LOGGER_FACTORY);

    /**
     * A call with no arguments passes an empty array, not null, so the null check only catches an
     * explicit null. Extras are appended after the four defaults; one extra gives five field
     * loggers.
     */
    public static ObjectCreationLoggerFactory<TranscriptApiLocal> createTranscriptApiCreationLoggerFactory(FieldLoggerFactory<TranscriptApiLocal>... additionalFieldLoggerFactories) {
        TranscriptApiBeanMetaObject metaObject = TranscriptApiBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<TranscriptApiLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories( metaObject );
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<TranscriptApiLocal>(metaObject,
                TranscriptApiBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories);
    }


    /**
     * Mirrors the creation factory. It calls createDefaultFieldsLoggerFactories again, so
     * appending extras here never alters the creation logger's list.
     */
    public static ObjectUpdateLoggerFactory<TranscriptApiLocal> createTranscriptApiUpdateLoggerFactory(FieldLoggerFactory<TranscriptApiLocal>... additionalFieldLoggerFactories) {
        TranscriptApiBeanMetaObject metaObject = TranscriptApiBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<TranscriptApiLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories( metaObject );
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<TranscriptApiLocal>(metaObject,
				TranscriptApiBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories);
    }

	private static List<FieldLoggerFactory<TranscriptApiLocal>> createDefaultFieldsLoggerFactories( TranscriptApiBeanMetaObject metaObject ) {
		// A new mutable ArrayList is made on each call because both factory methods append to the
		// result with addAll.
		List<FieldLoggerFactory<TranscriptApiLocal>> result = new ArrayList<FieldLoggerFactory<TranscriptApiLocal>>();
		result.add( new SimpleFieldLogger<TranscriptApiLocal, String>( metaObject.ENTITYVERSION_META_FIELD,
				TranscriptApiBeanFields.ENTITYVERSION_VALUE_GETTER ) );
		result.add( new SimpleFieldLogger<TranscriptApiLocal, String>( metaObject.URL_META_FIELD,
				TranscriptApiBeanFields.URL_VALUE_GETTER ) );
		result.add( new SimpleFieldLogger<TranscriptApiLocal, String>( metaObject.NOTE_META_FIELD,
				TranscriptApiBeanFields.NOTE_VALUE_GETTER ) );
		// The environment is logged through VerintEnvBeanFields' own id/name extractor instead of
		// a plain value getter.
		result.add( new LookupFieldLogger<TranscriptApiLocal, VerintEnvLocal>( metaObject.VERINTENV_META_FIELD,
				TranscriptApiBeanFields.VERINTENV_VALUE_GETTER, VerintEnvBeanFields.ID_NAME_EXTRACTOR ) );
		return result;
	}

}
