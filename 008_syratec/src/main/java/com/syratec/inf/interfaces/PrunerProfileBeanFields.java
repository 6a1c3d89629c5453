/*
 * Exposes one reusable accessor object per readable property of a pruner profile entity, so
 * generic logging code can read fields without knowing the entity type. Each getter simply
 * forwards to the matching entity method, and the id/name extractor at the end is built from the
 * id and name getters.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class PrunerProfileBeanFields {
	/**
	 * Every getter here dereferences its argument directly, so a null entity produces a
	 * NullPointerException rather than a null value.
	 */
	public static final FieldValueGetter<PrunerProfileLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<PrunerProfileLocal, Long>() {
		@Override
		public Long getValue(PrunerProfileLocal object) {
			return object.getId();
		}
	};
	public static final FieldValueGetter<PrunerProfileLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<PrunerProfileLocal, String>() {
		@Override
		public String getValue(PrunerProfileLocal object) {
			return object.getName();
		}
	};
	/**
	 * The entity returns a primitive int; autoboxing turns it into the Integer the getter type
	 * requires, so the value is never null.
	 */
	public static final FieldValueGetter<PrunerProfileLocal, Integer> CALLLOGINTERVAL_VALUE_GETTER = new FieldValueGetter<PrunerProfileLocal, Integer>() {
		@Override
		public Integer getValue(PrunerProfileLocal object) {
			return object.getCallLogInterval();
		}
	};
	public static final FieldValueGetter<PrunerProfileLocal, Integer> AUDITLOGINTERVAL_VALUE_GETTER = new FieldValueGetter<PrunerProfileLocal, Integer>() {
		@Override
		public Integer getValue(PrunerProfileLocal object) {
			return object.getAuditLogInterval();
		}
	};
	public static final FieldValueGetter<PrunerProfileLocal, Integer> CAMPAIGNSTATEINTERVAL_VALUE_GETTER = new FieldValueGetter<PrunerProfileLocal, Integer>() {
		@Override
		public Integer getValue(PrunerProfileLocal object) {
			return object.getCampaignStateInterval();
		}
	};
	public static final FieldValueGetter<PrunerProfileLocal, Integer> RECORDINGINTERVAL_VALUE_GETTER = new FieldValueGetter<PrunerProfileLocal, Integer>() {
		@Override
		public Integer getValue(PrunerProfileLocal object) {
			return object.getRecordingInterval();
		}
	};
	public static final FieldValueGetter<PrunerProfileLocal, Integer> CRMSESSIONINTERVAL_VALUE_GETTER = new FieldValueGetter<PrunerProfileLocal, Integer>() {
		@Override
		public Integer getValue(PrunerProfileLocal object) {
			return object.getCRMSessionInterval();
		}
	};
	public static final FieldValueGetter<PrunerProfileLocal, Integer> ACCOUNTSTATEMENTINTERVAL_VALUE_GETTER = new FieldValueGetter<PrunerProfileLocal, Integer>() {
		@Override
		public Integer getValue(PrunerProfileLocal object) {
			return object.getAccountStatementInterval();
		}
	};
	/**
	 * Raw Collection, as declared by the entity; the getter hands back whatever the entity returns
	 * without wrapping it.
	 */
	public static final FieldValueGetter<PrunerProfileLocal, Collection> ACCOUNTS_VALUE_GETTER = new FieldValueGetter<PrunerProfileLocal, Collection>() {
		@Override
		public Collection getValue(PrunerProfileLocal object) {
			return object.getAccounts();
		}
	};
	/**
	 * Returns the related provider entity itself, not its id, so callers that log it need a
	 * separate way to identify it.
	 */
	public static final FieldValueGetter<PrunerProfileLocal, ProviderLocal> PROVIDER_VALUE_GETTER = new FieldValueGetter<PrunerProfileLocal, ProviderLocal>() {
		@Override
		public ProviderLocal getValue(PrunerProfileLocal object) {
			return object.getProvider();
		}
	};

	/**
	 * Unlike the getters this field is not final. It delegates to ID_VALUE_GETTER and
	 * NAME_VALUE_GETTER instead of calling the entity, so the id and name it reports always match
	 * what those field getters return.
	 */
	public static IdNameExtractor<PrunerProfileLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<PrunerProfileLocal, Long>() {
		@Override
		public Long getId(PrunerProfileLocal object) {
			return PrunerProfileBeanFields.ID_VALUE_GETTER.getValue(object);
		}

		@Override
		public String getName(PrunerProfileLocal object) {
			return PrunerProfileBeanFields.NAME_VALUE_GETTER.getValue(object);
		}
	};
		
}
