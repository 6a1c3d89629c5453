/*
 * Supplies stateless accessors that let the logging framework read each TranscriptApiLocal
 * property generically. Each FieldValueGetter delegates to one entity getter, and
 * ID_NAME_EXTRACTOR combines the id and URL getters to identify a transcript API in log entries.
 * TranscriptApiBeanLoggerFactory pairs these getters with the meta fields of
 * TranscriptApiBeanMetaObject to build its field loggers.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

import java.util.Collection;

public abstract class TranscriptApiBeanFields {

	/** @see TranscriptApiLocal#getId() */
	public static final FieldValueGetter<TranscriptApiLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<TranscriptApiLocal, Long>() {
		public Long getValue( TranscriptApiLocal object ) {
			return object.getId();
		}
	};

	/** @see TranscriptApiLocal#getEntityVersion() */
	public static final FieldValueGetter<TranscriptApiLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<TranscriptApiLocal, String>() {
		public String getValue( TranscriptApiLocal object ) {
			return object.getEntityVersion();
		}
	};

	/** @see TranscriptApiLocal#getUrl() */
	public static final FieldValueGetter<TranscriptApiLocal, String> URL_VALUE_GETTER = new FieldValueGetter<TranscriptApiLocal, String>() {
		public String getValue( TranscriptApiLocal object ) {
			return object.getUrl();
		}
	};

	/** @see TranscriptApiLocal#getNote() */
	public static final FieldValueGetter<TranscriptApiLocal, String> NOTE_VALUE_GETTER = new FieldValueGetter<TranscriptApiLocal, String>() {
		public String getValue( TranscriptApiLocal object ) {
			return object.getNote();
		}
	};

	/** @see TranscriptApiLocal#getVerintEnv() */
	public static final FieldValueGetter<TranscriptApiLocal, VerintEnvLocal> VERINTENV_VALUE_GETTER = new FieldValueGetter<TranscriptApiLocal, VerintEnvLocal>() {
		public VerintEnvLocal getValue( TranscriptApiLocal object ) {
			return object.getVerintEnv();
		}
	};
	/** @see TranscriptApiLocal#getVerintEnvId() */
	public static final FieldValueGetter<TranscriptApiLocal, Long> VERINTENVID_VALUE_GETTER = new FieldValueGetter<TranscriptApiLocal, Long>() {
		public Long getValue( TranscriptApiLocal object ) {
			return object.getVerintEnvId();
		}
	};
	/** @see TranscriptApiLocal#getPdcDomains() */
	public static final FieldValueGetter<TranscriptApiLocal, Collection> PDCDOMAINS_VALUE_GETTER = new FieldValueGetter<TranscriptApiLocal, Collection>() {
		public Collection getValue( TranscriptApiLocal object ) {
			return object.getPdcDomains();
		}
	};
	/** @see TranscriptApiLocal#getBdcDomains() */
	public static final FieldValueGetter<TranscriptApiLocal, Collection> BDCDOMAINS_VALUE_GETTER = new FieldValueGetter<TranscriptApiLocal, Collection>() {
		public Collection getValue( TranscriptApiLocal object ) {
			return object.getBdcDomains();
		}
	};


    /**
     * The name comes from the URL, not from getName(). A log entry therefore labels a transcript
     * API by its URL, turned into a String by StrUtils.valueOf.
     */
    public static IdNameExtractor<TranscriptApiLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<TranscriptApiLocal, Long>() {
        public Long getId( TranscriptApiLocal object ) {
            // Reads the id through ID_VALUE_GETTER, so the extractor and the field getters share
            // one way of reading it.
            return ID_VALUE_GETTER.getValue( object );
        }

        public String getName( TranscriptApiLocal object ) {
            return StrUtils.valueOf(URL_VALUE_GETTER.getValue( object ));
        }
    };
}
