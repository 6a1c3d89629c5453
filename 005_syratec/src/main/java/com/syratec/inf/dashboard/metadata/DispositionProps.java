/*
 * Describes the disposition entity to the dashboard metadata layer. The constructor passes the
 * entity's ids, description and field array to EntityProps. Each field is an anonymous
 * EntityDataField that reads one value from a DispositionEntityValue, once for JSON output through
 * put and once for filtering and statistics through getFieldValue. Two fields are derived rather
 * than copied: the voicemail flag comes from the system result and the first-call-resolution flag
 * comes from bit 22 of the flags. The class also supplies empty, cloned and sample values.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.dashboard.data.DispositionEntityValue;
import com.syratec.util.FlagsUtil;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DispositionProps extends EntityProps<DispositionEntityValue> {

	public DispositionProps() {
		super("dispositionProperties", "DISPOSITION", "Disposition configuration data", EntityType.DISPOSITION, ALL_FIELDS);
	}
	
	public static final EntityDataField ID_FIELD = new EntityDataField("dispositionId", "Entity Id", "Id of entity", 
			FieldType.STRING, Aggregation.NONE, null) {
		
		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			// Goes through the inherited put overload that matches the id's type, so the FieldType
			// decides how the value is written.
			put(dst, ((DispositionEntityValue) src).getId());
		}
		
		@Override
		public Object getFieldValue(Object src) {
			return ((DispositionEntityValue) src).getId();
		}
	};	
	
	public static final EntityDataField NAME = new EntityDataField("dispositionName", "Disposition Name", "Name of disposition", 
			FieldType.STRING, Aggregation.NONE, null) {
		
		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			// Writes under getAltId() rather than id, unlike FLAGS and the derived fields.
			FieldType.putNotNull(dst, getAltId(), ((DispositionEntityValue) src).getName());
		}
		
		@Override
		public Object getFieldValue(Object src) {
			return ((DispositionEntityValue) src).getName();
		}
	};	
	
	public static final EntityDataField DESCRIPTION = new EntityDataField("description", "Disposition Description", "Description of disposition", 
			FieldType.STRING, Aggregation.NONE, null) {
		
		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			FieldType.putNotNull(dst, getAltId(), ((DispositionEntityValue) src).getDescription());
		}
		
		@Override
		public Object getFieldValue(Object src) {
			return ((DispositionEntityValue) src).getDescription();
		}
	};	

	public static final EntityDataField FLAGS = new EntityDataField("flags", "Flags of Disposition", "Flags of Disposition", 
			FieldType.INTEGER, Aggregation.NONE, null) {
		
		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			// Writes the raw flags straight to the JSONObject, bypassing the FieldType.
			dst.put(id, ((DispositionEntityValue) src).getFlags());
		}
		
		@Override
		public Object getFieldValue(Object src) {
			return ((DispositionEntityValue) src).getFlags();
		}
	};	
	
	public static final EntityDataField IS_VM_RETURNED = new EntityDataField("isVoicemailReturned", "Is Voicemail Returned", "Is Voicemail Returned", 
			FieldType.STRING, Aggregation.NONE, null) {
		
		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			long systemResult = ((DispositionEntityValue) src).getSystemResult();
			// put writes the text "true" or "false", while getFieldValue returns a Boolean. Its
			// toString gives the same text, so filter values match either form. For example, a
			// system result of -30 gives "true" and the sample's -51 gives "false".
			String res = systemResult == -30L ? "true" : "false";
			dst.put(id, res);
		}
		
		@Override
		public Object getFieldValue(Object src) {
			long systemResult = ((DispositionEntityValue) src).getSystemResult();
			return systemResult == -30L;
		}
	};	
	
	public static final EntityDataField IS_FCR = new EntityDataField("isFirstCallResolution", "is First Call Resolution", 
			"is First Call Resolution", FieldType.STRING, Aggregation.NONE, null) {
		
		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			long flags = ((DispositionEntityValue) src).getFlags();
			// Uses the same string and Boolean pairing as IS_VM_RETURNED.
			String res = FlagsUtil.isSet(flags, 22) ? "true" : "false";
			dst.put(id, res);
		}
		
		@Override
		public Object getFieldValue(Object src) {
			long flags = ((DispositionEntityValue) src).getFlags();
			return FlagsUtil.isSet(flags, 22);
		}
	};	
	
	/**
	 * Static initializers run in source order, so this array must stay below the field constants;
	 * declared above them, it would hold nulls. The constructor can still use it, because class
	 * initialization finishes before any instance is built.
	 */
	public static final EntityDataField[] ALL_FIELDS = new EntityDataField[] {
		ID_FIELD,
		NAME,
		DESCRIPTION,
		FLAGS,
		IS_VM_RETURNED,
		IS_FCR
	};
	
	@Override
	public EntityDataField[] getFields() {
		return ALL_FIELDS;
	}

	@Override
	public DispositionEntityValue getEmptyData() {
		// Builds a new instance on every call, so callers never share or change one empty value.
		return new DispositionEntityValue(0, "[None]", "[None]", 0, 0);
	}

	@Override
	public Object cloneData(Object v) {
		// v must be a DispositionEntityValue, otherwise the cast throws ClassCastException.
		return new DispositionEntityValue((DispositionEntityValue) v);
	}

	@Override
	protected DispositionEntityValue getSampleData() {
		return new DispositionEntityValue(128, "AgentUnwanted", "", 0x11, -51L);
	}

	@Override
	protected DispositionEntityValue getSampleData(Long id) {
		// A null id defaults to 17.
		if (id == null)
			id = 17L;
		// Seeded by the clock, so the description varies between calls: null half the time,
		// otherwise an empty string or the sentence, each a quarter of the time.
		Random r = new Random(System.currentTimeMillis());
		String description = null;
		if (r.nextBoolean())
			description = r.nextBoolean() ? "" : "Contact does not want to talk to Agent anymore";
		return new DispositionEntityValue(id, "AgentUnwanted", description, 0x25, -51L);
	}

	@Override
	public Long getObjectId(Object obj) {
		return ((DispositionEntityValue)obj).getId();
	}
	
}
