/*
 * Wraps a JSON migration status message and turns it into typed state objects delivered to a
 * DomainMigrationStateHandler. handleState parses the text, walks either a single entry or a
 * STATES array, and reads ids and enum values under the Attributes key names. For each entry it
 * reports any batch unit state change, then calls the handler method for that entry's
 * MigrationState. Unrecognised states go to a separate handler call, and missing or unknown enum
 * fields arrive as null rather than failing. The nested enums define which type, state and
 * failure-reason names are accepted.
 */
package com.syratec.ha.migration;

import com.syratec.ha.migration.state.CancelingMigrationState;
import com.syratec.ha.migration.state.ForcedMigrationState;
import com.syratec.ha.migration.state.IdleMigrationState;
import com.syratec.ha.migration.state.InProgressMigrationState;
import com.syratec.ha.migration.state.MigrationBatchUnitStateTransition;
import com.syratec.ha.migration.state.MigrationFailure;
import com.syratec.ha.migration.state.MigrationInitialization;
import com.syratec.ha.migration.state.NasMigrationState;
import com.syratec.ha.migration.state.ScheduledMigrationState;
import com.syratec.ha.migration.state.UnknownMigrationState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DomainMigrationMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * TYPE values are matched against the constant names, not uiName, which is only display text.
	 */
	public enum MigrationType {
		LOCAL_MIGRATION("Local"),
		MM_MIGRATION("MM"),
		MGR_MIGRATION("MGR");

		private final String uiName;

		MigrationType(String uiName) {
			this.uiName = uiName;
		}

		public String getUiName() {
			return uiName;
		}
	}

	public enum MigrationState {
		IDLE,
		PROMPT_MIGRATION,
		INITIALIZATION,
		SCHEDULED,
		IN_PROGRESS,
		FORCED,
		CANCELING,
		FAILED
	}

	/**
	 * FAIL_REASON is matched against the constant names; uiName is only display text.
	 */
	public enum MigrationFailReason {
		CONNECTIVITY("connectivity"),
		CONFIG_ERROR("config error"),
		PROMPT_MIGRATION_TIMEOUT("prompt migration timeout"),
		ACTIVE_ON_TARGET_HOST("active on target host"),
		UNKNOWN("unknown");

		private final String uiName;
		MigrationFailReason(String uiName){
			this.uiName = uiName;
		}

		public String getUiName() {
			return uiName;
		}
	}

	/**
	 * Each constant's name() is the JSON key that handleState reads, so renaming a constant
	 * changes the key expected in messages.
	 */
	public enum Attributes {
		DOMAIN_ID,
		TYPE,
		STATE,
		FAIL_REASON,
		HOST_ID,
		TARGET_HOST_ID,
		NAS_ID,
		TARGET_NAS_ID,
		AGENT_COUNT,
		CALL_COUNT,
		TARGET_AGENT_COUNT,
		TARGET_CALL_COUNT,
		BYTES_COUNT,
		/**
		 * Read as forceTime for IN_PROGRESS entries and as startTime for SCHEDULED ones.
		 */
		NEXT_STAE_TIME,
		SOURCE_SERVER_ID,
		TARGET_SERVER_ID,
		BATCH_OLD_STATE,
		BATCH_NEW_STATE,
		STATES,

		/**
		 * This is what is renamed from domainID
		 */
		UNIT_ID,

		BATCH_ID
	}

	/**
	 * The raw text is kept unparsed: the constructor does no validation, handleState parses it
	 * again on every call, and toString returns it as is.
	 */
	private final String json;

	public DomainMigrationMsg(String json) {
		this.json = json;
	}

	/**
	 * A message without a STATES array is treated as one entry and wrapped in a one-element array,
	 * so both shapes share the loop. Malformed JSON throws JSONException before any handler call.
	 */
	public void handleState(DomainMigrationStateHandler handler) throws JSONException {
		final JSONObject msg = new JSONObject(new JSONTokener(json));
		JSONArray states = msg.optJSONArray(Attributes.STATES.name());
		if (states == null) {
			states = new JSONArray();
			states.put(msg);
		}

		for (int i = 0; i < states.length(); ++i) {
			final JSONObject obj = states.getJSONObject(i);

			final MigrationState state = getEnum(obj, MigrationState.class, Attributes.STATE.name());
			// UNIT_ID is preferred. When it is missing or negative, DOMAIN_ID is used, and that
			// falls to 0 if it is also absent.
			long unitId = obj.optLong(Attributes.UNIT_ID.name(), -1);
			if (unitId < 0) {unitId = obj.optLong(Attributes.DOMAIN_ID.name());}
			// A missing BATCH_ID defaults to -1 and any negative value becomes null, so the
			// builders see null for "no batch"; for example 7 stays 7 and -1 becomes null.
			Long batchId = obj.optLong(Attributes.BATCH_ID.name(), -1);
			batchId = batchId < 0 ? null : batchId;

			// An unrecognised or absent STATE skips only this entry, so later entries in a batch
			// are still handled.
			if (state == null) {
				// The raw STATE text, or "Unknown" when the key is absent, becomes the
				// description. Because this branch continues early, an entry with an unknown state
				// never reports a batch transition.
				handler.handleUnknownState(
					UnknownMigrationState.builder()
						.unitId			(unitId)
						.stateDescription(
							obj.optString(Attributes.STATE.name(), "Unknown"))
						.build());
				continue;
			}

			// Either batch state is null when its key is missing or unrecognised. A transition is
			// reported only when old and new differ: a missing old with a known new counts as a
			// change, but two missing values do not.
			final MigrationBatchUnitState oldState =
					getEnum(obj, MigrationBatchUnitState.class, Attributes.BATCH_OLD_STATE.name());
			final MigrationBatchUnitState newState =
					getEnum(obj, MigrationBatchUnitState.class, Attributes.BATCH_NEW_STATE.name());

			if (newState != oldState) {
				handler.handleMigrationBatchUnitStateTransition(
						MigrationBatchUnitStateTransition.builder()
								.unitId(unitId)
								.oldState(oldState)
								.newState(newState)
								.batchId(batchId)
								.build());
			}
			// TYPE may be null and is passed to the builders unchecked.
			final MigrationType type = getEnum(obj, MigrationType.class, Attributes.TYPE.name());
			// Every MigrationState value has a case, so each recognised entry reaches exactly one
			// state handler after the optional transition call.
			switch (state) {
				case IN_PROGRESS:
					// Agent and call counts default to -1 when absent. Host ids and NEXT_STAE_TIME
					// default to 0 through optLong, so for those fields a 0 cannot be told apart
					// from a missing key.
					handler.handleInProgressState(
							InProgressMigrationState.builder()
									.batchId                (batchId)
									.unitId			        (unitId)
									.type			        (type)
									.sourceDhId		        (obj.optLong(Attributes.HOST_ID.name()))
									.targetDhId		        (obj.optLong(Attributes.TARGET_HOST_ID.name()))
									.sourceAgentCount       (obj.optInt(Attributes.AGENT_COUNT.name(), -1))
									.sourceCallsCount       (obj.optInt(Attributes.CALL_COUNT.name(), -1))
									.forceTime		        (obj.optLong(Attributes.NEXT_STAE_TIME.name()))
									.sourceHostId           (obj.optLong(Attributes.SOURCE_SERVER_ID.name()))
									.targetHostId           (obj.optLong(Attributes.TARGET_SERVER_ID.name()))
									.build()
					);
					break;
				case PROMPT_MIGRATION:
					// BYTES_COUNT is an object keyed by NAS id; convert turns it into replication
					// entries and returns an empty collection when the key is missing.
					handler.handleNasMigrationState(
							NasMigrationState.builder()
									.batchId                (batchId)
									.unitId			        (unitId)
									.type			        (type)
									.sourceDhId		        (obj.optLong(Attributes.HOST_ID.name()))
									.targetDhId		        (obj.optLong(Attributes.TARGET_HOST_ID.name()))
									.repInfos		        (convert(obj.optJSONObject(Attributes.BYTES_COUNT.name())))
									.sourceHostId           (obj.optLong(Attributes.SOURCE_SERVER_ID.name()))
									.targetHostId           (obj.optLong(Attributes.TARGET_SERVER_ID.name()))
									.build()
					);
					break;
				case INITIALIZATION:
					// TYPE is parsed again here, which gives the same value as type.
					handler.handleMigrationInitialization(
							MigrationInitialization.builder()
									.batchId                (batchId)
									.unitId			        (unitId)
									.type			        (getEnum(obj, MigrationType.class, Attributes.TYPE.name()))
									.build()
					);
					break;
				case SCHEDULED:
					handler.handleScheduledState(
							ScheduledMigrationState.builder()
									.batchId                (batchId)
									.unitId			        (unitId)
									.type			        (type)
									.sourceDhId		        (obj.optLong(Attributes.HOST_ID.name()))
									.targetDhId		        (obj.optLong(Attributes.TARGET_HOST_ID.name()))
									.startTime              (obj.optLong(Attributes.NEXT_STAE_TIME.name()))
									.sourceHostId           (obj.optLong(Attributes.SOURCE_SERVER_ID.name()))
									.targetHostId           (obj.optLong(Attributes.TARGET_SERVER_ID.name()))
									.build()
					);
					break;
				case FAILED:
					// A missing or unmatched FAIL_REASON yields null, not
					// MigrationFailReason.UNKNOWN.
					final MigrationFailReason reason =
							getEnum(obj, MigrationFailReason.class, Attributes.FAIL_REASON.name());
					handler.handleMigrationFailure(
							MigrationFailure.builder()
									.batchId                (batchId)
									.unitId			        (unitId)
									.type			        (type)
									.reason			        (reason)
									.build()
					);
					break;
				case FORCED:
					handler.handleForcedState(
							ForcedMigrationState.builder()
									.batchId                (batchId)
									.unitId			        (unitId)
									.type			        (type)
									.sourceDhId		        (obj.optLong(Attributes.HOST_ID.name()))
									.targetDhId		        (obj.optLong(Attributes.TARGET_HOST_ID.name()))
									.sourceHostId           (obj.optLong(Attributes.SOURCE_SERVER_ID.name()))
									.targetHostId           (obj.optLong(Attributes.TARGET_SERVER_ID.name()))
									.build()
					);
					break;
				case IDLE:
					handler.handleIdleState(
							IdleMigrationState.builder()
									.batchId                (batchId)
									.unitId			        (unitId)
									.build()
					);
					break;
				case CANCELING:
					handler.handleCancelingState(
							CancelingMigrationState.builder()
									.batchId                (batchId)
									.unitId			        (unitId)
									.type			        (type)
									.build()
					);
					break;
			}
		}
	}

	/**
	 * Every key must parse as a long NAS id; otherwise the NumberFormatException is rethrown as
	 * JSONException and aborts the whole handleState call. A JSON null value becomes a null count,
	 * so {"12": null} gives NAS 12 with no count.
	 */
	private static Collection<NasReplicationInfo> convert(JSONObject replJson) throws JSONException {
		final Collection<NasReplicationInfo> repl = new ArrayList<>();

		if (replJson != null) {
			for (final Object keyObj : replJson.keySet()) {
				try {
					final String key = (String) keyObj;
					final long nasId = Long.parseLong(key);

					Long replCount = null;
					if (!replJson.isNull(key)) {
						replCount = replJson.getLong(key);
					}
					repl.add(new NasReplicationInfo(nasId, replCount));
				} catch (NumberFormatException e) {
					throw new JSONException(e);
				}
			}
		}
		return repl;
	}

	/**
	 * A missing key, or a name with no exactly matching constant (case-sensitive), makes the
	 * lookup throw. That exception is caught and returned as null, so callers must treat null as
	 * missing or unknown.
	 */
	private static <E extends Enum<E>> E getEnum(JSONObject obj, Class<E> clazz, String name) {
		final E value;
		try {
			value = Enum.valueOf(clazz, obj.getString(name));
		} catch (Exception e) {
			return null;
		}
		return value;
	}

	@Override
	public String toString() {
		return json;
	}
}
