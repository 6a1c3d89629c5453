/*
 * Holds call attributes keyed by the Name enum and converts them into an IMM MessageData. Each map
 * entry becomes one PrivateData whose name is the constant's field name and whose data is the
 * value's text in UTF-16 little-endian without a byte-order mark. Equality and hashing depend only
 * on the field map.
 */
package com.syratec.nice.cti;

import com.syratec.nice.imm.MessageData;
import com.syratec.nice.imm.ObjectFactory;
import com.syratec.nice.imm.PrivateData;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public final class CtiBusinessData {

	public enum Name {

		CRM_ID("crm_id"),
		SKILL_ID("crm_skill_id"),
		SKILL_NAME("crm_skill_name"),
		DISPOSITION_ID("crm_disposition_id"),
		DISPOSITION_NAME("crm_disposition_name"),
		CALL_ID("crm_call_id"),
		CALL_TYPE("crm_call_type"),
		CALL_WRAPUP_TIME("crm_call_wrapup_time"),
		CAMPAIGN_NAME("crm_campaign_name"),
		CAMPAIGN_TYPE("crm_campaign_type"),
		CUSTOM_LEAD_ID_NUM("crm_LeadID_num"),
		CUSTOM_LEAD_ID_TXT("crm_LeadID_txt");

		/**
		 * Returned by toString, so it becomes the PrivateData name in toImmMessageData.
		 */
		final String niceDbFieldName;

		Name(String niceDbFieldName) {
			this.niceDbFieldName = niceDbFieldName;
		}

		@Override
		public String toString() {
			return niceDbFieldName;
		}

		/**
		 * Groups the two lead-ID constants.
		 */
		public static final ImmutableSet<Name> CUSTOM_FIELDS = ImmutableSet.of(CUSTOM_LEAD_ID_NUM, CUSTOM_LEAD_ID_TXT);

	}

	public static byte[] encode(Object value) {
		try {
			// A null value encodes as zero bytes; other values use toString, so "ab" becomes four
			// bytes, two per character.
			String strValue = value == null ? "" : value.toString();
			return strValue.getBytes("UnicodeLittleUnmarked");
		} catch (UnsupportedEncodingException e) {
			// Every JVM must support UTF-16LE, so this branch is treated as unreachable.
			throw (AssertionError) new AssertionError("Should never happen").initCause(e);
		}
	}

	final Map<Name, Object> fields;

	public CtiBusinessData() {
		this.fields = Maps.newHashMap();
	}

	/**
	 * A null source gives an empty map; otherwise the entries are copied into a new map, and the
	 * value objects are shared.
	 */
	public CtiBusinessData(CtiBusinessData copyFroms) {

		if (copyFroms != null) {
			this.fields = Maps.newHashMap(copyFroms.fields);
		} else {
			this.fields = Maps.newHashMap();
		}
	}

	public void addNamedValue(Name name, Object value) {
		// Replaces any earlier value for the same name; a null value is kept and later encodes as
		// zero bytes.
		fields.put(name, value);
	}

	public void addNotNullNamedValue(Name name, Object value) {
		if (value != null) {
			addNamedValue(name, value);
		}
	}

	public boolean containsValue(Name name) {
		// True even when the stored value is null.
		return fields.containsKey(name);
	}

	public Object getValue(Name name) {
		return fields.get(name);
	}

	public MessageData toImmMessageData(ObjectFactory jaxbObjectFactory) {
		MessageData messageData = jaxbObjectFactory.createMessageData();
		// HashMap order is unspecified, so the PrivateData order is not fixed.
		for (Map.Entry<Name, Object> entry : fields.entrySet()) {
			PrivateData privateData = jaxbObjectFactory.createPrivateData();
			privateData.setName(entry.getKey().toString());
			privateData.setData(encode(entry.getValue()));
			messageData.getPrivateData().add(privateData);
		}
		return messageData;
	}

	@Override
	public String toString() {
		return "BD:" + fields;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof CtiBusinessData)) return false;
		final CtiBusinessData other = (CtiBusinessData) o;
		final Object this$fields = this.fields;
		final Object other$fields = other.fields;
		if (this$fields == null ? other$fields != null : !this$fields.equals(other$fields)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $fields = this.fields;
		result = result * PRIME + ($fields == null ? 43 : $fields.hashCode());
		return result;
	}

}
