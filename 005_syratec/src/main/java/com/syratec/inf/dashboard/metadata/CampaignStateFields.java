/*
 * Describes the campaign state entity for the dashboard. Each static EntityDataField reads one
 * property of a CampaignStateValue: put writes it into a JSONObject and getFieldValue returns it.
 * The fields cover the campaign id, the state, the time that state began, the mode and the profile
 * id, and ALL_FIELDS hands them to the superclass in that order. The type also supplies the JSON
 * id, an empty placeholder, copies and sample data.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.cc.interfaces.CampaignStateValue;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignStateFields extends EntityDataType<CampaignStateValue> {
	
	public CampaignStateFields() { 
		super(
			"campaignState", 
			"CAMPAIGN STATE", 
			"Campaign state data",
			EntityType.CAMPAIGN,
			ALL_FIELDS
		);
	}

	/**
	 * The id field and putId both read getCampaignId. Every field here casts src to
	 * CampaignStateValue without checking, so passing another object type raises
	 * ClassCastException.
	 */
	public static final EntityDataField ID_FIELD = new EntityDataField(
		"campaignStateId",
		"Entity Id",
		"Id of entity",
		FieldType.STRING,
		Aggregation.NONE, null) {
			@Override
			public void put(JSONObject dst, Object src) throws JSONException {
				put(dst, ((CampaignStateValue)src).getCampaignId());
			}
		@Override
			public Object getFieldValue(Object src) {
				return ((CampaignStateValue)src).getCampaignId();
			}
	};
	
	public static final EntityDataField CAMPAIGN_STATE = new EntityDataField(
		"campaignState",
		"Campaign State",
		"Campaign State",
		FieldType.CAMPAIGN_STATE,
		Aggregation.NONE, null) {
			@Override
			public void put(JSONObject dst, Object src) throws JSONException {
				put(dst, ((CampaignStateValue)src).getState());
			}
		@Override
			public Object getFieldValue(Object src) {
				return ((CampaignStateValue)src).getState();
			}
	};

	public static final EntityDataField STATE_SINCE = new EntityDataField(
		"stateSince",
		"State Since",
		"State Since",
		FieldType.TIMESTAMP,
		Aggregation.NONE, null) {
			@Override
			public void put(JSONObject dst, Object src) throws JSONException {
				put(dst, ((CampaignStateValue)src).getStateStart());
			}
		@Override
			public Object getFieldValue(Object src) {
				return ((CampaignStateValue)src).getStateStart();
			}
	};
	
	public static final EntityDataField CAMPAIGN_MODE = new EntityDataField(
		"campaignMode",
		"Campaign Mode",
		"Campaign Mode",
		FieldType.CAMPAIGN_MODE,
		Aggregation.NONE, null) {
			@Override
			public void put(JSONObject dst, Object src) throws JSONException {
				put(dst, ((CampaignStateValue)src).getMode());
			}
		@Override
			public Object getFieldValue(Object src) {
				return ((CampaignStateValue)src).getMode();
			}
	};
	
	public static final EntityDataField CAMPAIGN_PROFILE = new EntityDataField(
		"campaignProfile",
		"Campaign Profile",
		"Campaign Profile",
		FieldType.INTEGER,
		Aggregation.NONE, null) {
			@Override
			public void put(JSONObject dst, Object src) throws JSONException {
				put(dst, ((CampaignStateValue)src).getProfileId());
			}
		@Override
			public Object getFieldValue(Object src) {
				return ((CampaignStateValue)src).getProfileId();
			}
	};
	
	/**
	 * Static fields initialize top to bottom, so this array must stay below the fields it lists,
	 * or it would hold nulls. The constructor can use it because class initialization finishes
	 * before any instance exists.
	 */
	public static final EntityDataField [] ALL_FIELDS = new EntityDataField [] {
		ID_FIELD,
		CAMPAIGN_STATE,
		STATE_SINCE,
		CAMPAIGN_MODE,
		CAMPAIGN_PROFILE
	};

	@Override
	public boolean isRanged() {
		return true;
	}

	@Override
	public void putId(JSONObject json, Object obj) throws JSONException {
		checkObjectType(obj);
		// The id is written as the decimal string of the campaign id's long value, so 314159
		// becomes "314159".
		json.put("id", String.valueOf(((CampaignStateValue)obj).getCampaignId().longValue()));
	}

	@Override
	public CampaignStateValue getEmptyData() {
		// The empty placeholder has campaign id 0 and the label "[None]".
		return new CampaignStateValue(0L, "[None]");
	}

	@Override
	public Object cloneData(Object obj) {
		return new CampaignStateValue((CampaignStateValue) obj);
	}

	@Override
	protected CampaignStateValue getSampleData(Long id) {
		// Without an id the sample uses 314159. The sample has mode 1 and is in state 1, which
		// began one second before the call.
		if (id == null)
			id = 314159L;
		CampaignStateValue value = new CampaignStateValue(id, "My Sample Campaign");
		value.setMode(1);
		value.setState(1, System.currentTimeMillis() - 1000);
		return value;
	}

	@Override
	public Long getObjectId(Object obj) {
		return ((CampaignStateValue)obj).getCampaignId();
	}
}
