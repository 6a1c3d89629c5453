/*
 * Stores and reads a call's system variables as text in a map keyed by variable id, turning typed
 * values (strings, ids, dates, durations) into text on write and back on read. Most accessors go
 * through setCAV and getCAV, which build a formatter from the variable's type, field restrictions
 * and the phone number format. Durations skip the formatter and are stored as plain decimal text.
 * Keys pass through getKey, which swaps a negative system id for the database id registered at
 * construction. Each helper that touches the map holds the map's own lock, and a null value
 * removes the entry instead of storing it.
 */
package com.syratec.cc.cav;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.SecureValue;
import com.syratec.util.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SystemCAVAccessor implements SystemCAVAccessorInterface {
    private static final Logger LOG = new Logger(SystemCAVAccessor.class);

	/**
	 * The constructors keep the reference they are given, so writes here change the caller's map;
	 * only the copy constructor makes a map of its own. The map also serves as the lock for every
	 * read and write below.
	 */
	private final Map<Long, SecureValue> callAttachedVariables;
	/**
	 * Maps negative system ids to database ids. It is filled only in the constructor, and copies
	 * made with the copy constructor share it.
	 */
	private final Map<Long, Long> systemToDBIdMap;

	private final PhoneUtils.NumberFormat phoneNumberFormat;

	@Override
	public Map<Long, SecureValue> getUnmodifableCAVs() {
		// Read-only view over the live map, so later writes through the setters show through it;
		// iterating it does not take the map's lock.
		return Collections.unmodifiableMap(callAttachedVariables);
	}

	/** DB ID -> value */
	public SystemCAVAccessor(final Map<Long, SecureValue> callAttachedVariables, final ObjectStorage<? extends CAVValue> cavStorage, final PhoneUtils.NumberFormat phoneNumberFormat) {
		// A null storage passes a null collection, which the main constructor treats as having no
		// id mappings.
		this(callAttachedVariables, (cavStorage != null ? cavStorage.getValues() : null), phoneNumberFormat);
	}

	public SystemCAVAccessor(final Map<Long, SecureValue> callAttachedVariables, final PhoneUtils.NumberFormat phoneNumberFormat) {
		// With no CAV values the id map stays empty, so getKey returns every id unchanged.
		this(callAttachedVariables, Collections.<CAVValue> emptySet(), phoneNumberFormat);
	}

	public SystemCAVAccessor(final Map<Long, SecureValue> callAttachedVariables, final Collection<? extends CAVValue> cavValues,
			final PhoneUtils.NumberFormat phoneNumberFormat) {
		this.phoneNumberFormat = phoneNumberFormat;
		this.callAttachedVariables = callAttachedVariables;
		systemToDBIdMap = new HashMap<Long, Long>();
		if (cavValues != null) {
			for (final CAVValue v : cavValues) {
				// Only values with a negative system id are mapped. For example, system id -5 with
				// id 120 makes getKey(-5) return 120, while null or non-negative system ids are
				// skipped; if two values share a system id, the later one wins.
				if ((v.getSystemId() != null) && (v.getSystemId() < 0)) {
					systemToDBIdMap.put(v.getSystemId(), v.getId());
				}
			}
		}
	}

	public SystemCAVAccessor(final SystemCAVAccessor other) {
		// Holding the source map's lock during the copy keeps a concurrent setCAV on the other
		// accessor from changing it mid-copy.
		synchronized (other.callAttachedVariables) {
			callAttachedVariables = new HashMap<Long, SecureValue>(other.callAttachedVariables);
		}
		// Sharing works because nothing after the constructor writes to this map.
		systemToDBIdMap = other.systemToDBIdMap;
		phoneNumberFormat = other.phoneNumberFormat;
	}

	/**
	 * Each accessor pair below picks its helper by value kind (string, id, date or duration) and
	 * passes the matching SystemCAVGroup constant.
	 */
	public void setCallSessionId(final String value) {
		setStringCAV(SystemCAVGroup.CALL_SESSION_ID, value);
	}

	@Override
	public String getCallSessionId() {
		return getStringCAV(SystemCAVGroup.CALL_SESSION_ID);
	}

	public void setCallId(final Long value) {
		setIdCAV(SystemCAVGroup.CALL_ID, value);
	}

	@Override
	public Long getCallId() {
		return getIdCAV(SystemCAVGroup.CALL_ID);
	}

	public void setCallType(final Long value) {
		setIdCAV(SystemCAVGroup.CALL_TYPE, value);
	}

	public Long getCallType() {
		return getIdCAV(SystemCAVGroup.CALL_TYPE);
	}

	public void setCallTypeName(final String value) {
		setStringCAV(SystemCAVGroup.CALL_TYPE_NAME, value);
	}

	@Override
	public String getCallTypeName() {
		return getStringCAV(SystemCAVGroup.CALL_TYPE_NAME);
	}

	public void setCampaignName(final String value) {
		setStringCAV(SystemCAVGroup.CALL_CAMPAIGN_NAME, value);
	}

	@Override
	public String getCampaignName() {
		return getStringCAV(SystemCAVGroup.CALL_CAMPAIGN_NAME);
	}

	public void setCampaignId(final Long value) {
		setIdCAV(SystemCAVGroup.CALL_CAMPAIGN_ID, value);
	}

	@Override
	public Long getCampaignId() {
		return getIdCAV(SystemCAVGroup.CALL_CAMPAIGN_ID);
	}

	public void setDomainName(final String value) {
		setStringCAV(SystemCAVGroup.CALL_DOMAIN_NAME, value);

	}

	public String getDomainName() {
		return getStringCAV(SystemCAVGroup.CALL_DOMAIN_NAME);
	}

	public void setDomainId(final Long value) {
		setIdCAV(SystemCAVGroup.CALL_DOMAIN_ID, value);
	}

	public Long getDomainId() {
		return getIdCAV(SystemCAVGroup.CALL_DOMAIN_ID);
	}

	public void setComments(final String value) {
		setStringCAV(SystemCAVGroup.CALL_COMMENTS, value);
	}

	public String getComments() {
		return getStringCAV(SystemCAVGroup.CALL_COMMENTS);
	}

	public void setANI(final String value) {
		setStringCAV(SystemCAVGroup.CALL_ANI, value);
	}

	@Override
	public String getANI() {
		return getStringCAV(SystemCAVGroup.CALL_ANI);
	}

	public void setDNIS(final String value) {
		setStringCAV(SystemCAVGroup.CALL_DNIS, value);
	}

	@Override
	public String getDNIS() {
		return getStringCAV(SystemCAVGroup.CALL_DNIS);
	}

	public void setDispositionId(final Long value) {
		setIdCAV(SystemCAVGroup.CALL_DISPOSITION_ID, value);
	}

	@Override
	public Long getDispositionId() {
		return getIdCAV(SystemCAVGroup.CALL_DISPOSITION_ID);
	}

	public void setDispositionName(final String value) {
		setStringCAV(SystemCAVGroup.CALL_DISPOSITION_NAME, value);
	}

	@Override
	public String getDispositionName() {
		return getStringCAV(SystemCAVGroup.CALL_DISPOSITION_NAME);
	}

	/**
	 * Timestamps are epoch milliseconds, wrapped in a Date for the formatter.
	 */
	public void setCallStartTimestamp(final Long value) {
		setDateCAV(SystemCAVGroup.CALL_START_TIMESTAMP, value);
	}

	@Override
	public Long getCallStartTimestamp() {
		return getDateCAV(SystemCAVGroup.CALL_START_TIMESTAMP);
	}

	public void setCallEndTimestamp(final Long value) {
		setDateCAV(SystemCAVGroup.CALL_END_TIMESTAMP, value);
	}

	@Override
	public Long getCallEndTimestamp() {
		return getDateCAV(SystemCAVGroup.CALL_END_TIMESTAMP);

	}

	/**
	 * Durations go through the duration helpers, which store the number as plain text with no
	 * formatter.
	 */
	public void setCallLength(final Long value) {
		setDurationCAV(SystemCAVGroup.CALL_LENGTH, value);
	}

	@Override
	public Long getCallLength() {
		return getDurationCAV(SystemCAVGroup.CALL_LENGTH);
	}

	public void setCallHandleTime(final Long value) {
		setDurationCAV(SystemCAVGroup.CALL_HANDLE_TIME, value);
	}

	@Override
	public Long getCallHandleTime() {
		return getDurationCAV(SystemCAVGroup.CALL_HANDLE_TIME);
	}

	public void setCallWrapupTime(final Long value) {
		setDurationCAV(SystemCAVGroup.CALL_WRAPUP_TIME, value);
	}

	@Override
	public Long getCallWrapupTime() {
		return getDurationCAV(SystemCAVGroup.CALL_WRAPUP_TIME);
	}

	public void setCallQueueTime(final Long value) {
		setDurationCAV(SystemCAVGroup.CALL_QUEUE_TIME, value);
	}

	@Override
	public Long getCallQueueTime() {
		return getDurationCAV(SystemCAVGroup.CALL_QUEUE_TIME);
	}

	public void setCallHoldTime(final Long value) {
		setDurationCAV(SystemCAVGroup.CALL_HOLD_TIME, value);
	}

	@Override
	public Long getCallHoldTime() {
		return getDurationCAV(SystemCAVGroup.CALL_HOLD_TIME);
	}

	public void setParkTime(final Long value) {
		setDurationCAV(SystemCAVGroup.CALL_PARK_TIME, value);
	}

	public Long getParkTime() {
		return getDurationCAV(SystemCAVGroup.CALL_PARK_TIME);
	}

	public void setBillTime(final Long value) {
		setDurationCAV(SystemCAVGroup.CALL_BILL_TIME, value);
	}

	public Long getBillTime() {
		return getDurationCAV(SystemCAVGroup.CALL_BILL_TIME);
	}

	public void setSkillId(final Long value) {
		setIdCAV(SystemCAVGroup.CALL_SKILL_ID, value);
	}

	@Override
	public Long getSkillId() {
		return getIdCAV(SystemCAVGroup.CALL_SKILL_ID);
	}

	public void setSkillName(final String value) {
		setStringCAV(SystemCAVGroup.CALL_SKILL_NAME, value);
	}

	@Override
	public String getSkillName() {
		return getStringCAV(SystemCAVGroup.CALL_SKILL_NAME);
	}

	public void setCustomerNumber(final String value) {
		setStringCAV(SystemCAVGroup.CALL_NUMBER, value);
	}

	public String getCustomerNumber() {
		return getStringCAV(SystemCAVGroup.CALL_NUMBER);
	}

	public void setAgentId(final Long value) {
		setIdCAV(SystemCAVGroup.AGENT_ID, value);
	}

	@Override
	public Long getAgentId() {
		return getIdCAV(SystemCAVGroup.AGENT_ID);
	}

	public void setAgentUserName(final String value) {
		setStringCAV(SystemCAVGroup.AGENT_USER_NAME, value);
	}

	@Override
	public String getAgentUserName() {
		return getStringCAV(SystemCAVGroup.AGENT_USER_NAME);
	}

	public void setAgentFullName(final String value) {
		setStringCAV(SystemCAVGroup.AGENT_FULL_NAME, value);
	}

	public String getAgentFullName() {
		return getStringCAV(SystemCAVGroup.AGENT_FULL_NAME);
	}

	public void setFirstAgentId(final Long value) {
		setIdCAV(SystemCAVGroup.AGENT_FIRST_AGENT, value);
	}

	public Long getFirstAgentId() {
		return getIdCAV(SystemCAVGroup.AGENT_FIRST_AGENT);
	}

	public void setAgentStationId(final String value) {
		setStringCAV(SystemCAVGroup.AGENT_STATION_ID, value);
	}

	public String getAgentStationId() {
		return getStringCAV(SystemCAVGroup.AGENT_STATION_ID);
	}

	public void setAgentStationType(final String value) {
		setStringCAV(SystemCAVGroup.AGENT_STATION_TYPE, value);
	}

	public String getAgentStationType() {
		return getStringCAV(SystemCAVGroup.AGENT_STATION_TYPE);
	}

	/**
	 * Converts a typed value to its database text with a formatter chosen by the variable's type,
	 * then wraps it with the variable's secure flag. The formatter is built only for non-null
	 * values; null removes the entry, so absent and null read back the same.
	 */
	private void setCAV(final CAVFullValue cav, final Object value) {
		// The key is resolved before taking the lock, so a system id maps to its database id for
		// both put and remove.
		final Long id = getKey(cav);
		synchronized (callAttachedVariables) {
			if (value != null) {
				final Formatter formatter = FormatterFactory.create(cav.getType(), cav.getFieldRestrictions(), phoneNumberFormat);
				final String dbValue = formatter.formatToDB(value);
				callAttachedVariables.put(id, SecureValue.create(cav.isSecure(), dbValue));
			} else {
				callAttachedVariables.remove(id);
			}
		}
	}

	/**
	 * Returns the database id mapped to the given id, or the id itself when there is no mapping;
	 * with {-5→120}, getKey(-5) is 120 and getKey(7) is 7.
	 */
	public Long getKey(final Long cavId) {
		Long key = cavId;
		if ((systemToDBIdMap != null)
				&& (systemToDBIdMap.get(key) != null)) {
			key = systemToDBIdMap.get(key);
		}
		return key;
	}

	private Long getKey(final CAVFullValue cav) {
		return getKey(cav.getCavId());
	}

	/**
	 * Reads the stored text under the lock and parses it back with the same kind of formatter used
	 * on write.
	 */
	private Object getCAV(final CAVFullValue cav) {
		final Formatter formatter = FormatterFactory.create(cav.getType(), cav.getFieldRestrictions(), phoneNumberFormat);
		final Long key = getKey(cav);
		synchronized (callAttachedVariables) {
			final SecureValue dbValue = callAttachedVariables.get(key);
			try {
				return formatter.convertFromDB(SecureValue.extract(dbValue));
			} catch (final ValidateException e) {
                LOG.error("Variable " + cav.getFullName() + " has an incorrect value: " + dbValue);
				return null;
			}
		}
	}

	private void setStringCAV(final CAVFullValue cav, final String value) {
		setCAV(cav, value);
	}

	private String getStringCAV(final CAVFullValue cav) {
		// The cast expects the formatter for this variable's type to return a String; any other
		// result type throws ClassCastException.
		return (String) getCAV(cav);
	}

	private void setIdCAV(final CAVFullValue cav, final Long value) {
		// Ids are stored as decimal text through the string path; for example, 42 becomes "42".
		setStringCAV(cav, (value != null) ? String.valueOf(value) : null);
	}

	private Long getIdCAV(final CAVFullValue cav) {
		final String text = getStringCAV(cav);
		// Long.valueOf throws NumberFormatException on text that is not a whole number, and
		// nothing here catches it.
		return (text != null) ? Long.valueOf(text) : null;
	}

	/**
	 * Unlike setCAV, no formatter or field restrictions are applied; for example, 3500 is stored
	 * as "3500" with the variable's secure flag.
	 */
	private void setDurationCAV(final CAVFullValue cav, final Long value) {
		final Long key = getKey(cav);
		synchronized (callAttachedVariables) {
			if (value != null) {
				callAttachedVariables.put(key, SecureValue.create(cav.isSecure(), String.valueOf(value)));
			} else {
				callAttachedVariables.remove(key);
			}
		}
	}

	private Long getDurationCAV(final CAVFullValue cav) {
		synchronized (callAttachedVariables) {
			// The key is resolved inside the lock here, but setDurationCAV resolves it outside;
			// the id map is not changed after construction, so both give the same key.
			final String dbValue = SecureValue.extract(callAttachedVariables.get(getKey(cav)));
			if (dbValue != null) {
				// A non-numeric stored value throws NumberFormatException here rather than being
				// logged and read as null as in getCAV.
				return Long.valueOf(dbValue);
			}
			return null;
		}
	}

	private void setDateCAV(final CAVFullValue cav, final Long value) {
		// new Date(long) takes epoch milliseconds, so 0 becomes 1970-01-01T00:00:00Z before the
		// formatter renders it.
		final Date date = (value != null) ? new Date(value) : null;
		setCAV(cav, date);
	}

	private Long getDateCAV(final CAVFullValue cav) {
		// The cast expects the date formatter to return a java.util.Date.
		final Date date = (Date) getCAV(cav);
		// Converts back to epoch milliseconds; both a missing value and one the formatter rejected
		// come back as null.
		return (date != null) ? date.getTime() : null;
	}
}
