/*
 * Describes agent state records (AgentStateValue) to the dashboard as a fixed set of fields, each
 * an anonymous EntityDataField whose put writes one value into a JSONObject and whose
 * getFieldValue returns the same value as a plain object. The two methods of each field mostly
 * mirror each other, but media availability is a JSON array in one and a comma-joined string in
 * the other, and a missing call type or dashboard context is left out of the JSON. Duration fields
 * are computed from the system clock at the moment of the call, so repeated reads of one record
 * grow over time. ALL_FIELDS gathers the fields for the superclass and getFields, and the
 * remaining overrides supply the record id, an empty record, a copy and random sample data.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.inf.dashboard.data.DashboardContext;
import com.syratec.inf.dashboard.data.ReasonCodeEntityValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field below casts its input to AgentStateValue without a check, so callers must pass only
 * agent state records; among the methods here, putId alone calls checkObjectType first.
 */
public class AgentStateFields extends EntityDataType<AgentStateValue> {

    public AgentStateFields() {
        // ALL_FIELDS is static, so it is filled during class initialization, before any instance
        // can be constructed, and the superclass receives the complete array here.
        super("agentState", "AGENT STATE", "Agent state data", EntityType.AGENT, ALL_FIELDS);
    }

    // fields
    public static final EntityDataField ID_FIELD = new EntityDataField("userId",
            "Entity Id",
            "Id of entity", FieldType.STRING, Aggregation.NONE, null) {

        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            // Written through the inherited put helper, like most fields here, with the record id
            // as its value.
            put(json, ((AgentStateValue) value).getId());
        }

        @Override
        public Object getFieldValue(Object value) {
            return ((AgentStateValue) value).getId();
        }
    };

    public final static EntityDataField USER_NAME = new EntityDataField("userName",
            "User Name",
            "User Name", FieldType.STRING, Aggregation.NONE, null) {

        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            // Unlike the other fields this one writes through FieldType.putNotNull keyed by
            // getAltId() instead of the inherited put helper.
            FieldType.putNotNull(json, getAltId(), ((AgentStateValue) value).getUsername());
        }

        @Override
        public Object getFieldValue(Object value) {
            return ((AgentStateValue) value).getUsername();
        }
    };

    public final static EntityDataField STATE = new EntityDataField("state",
            "State",
            "Agent State",
            FieldType.AGENT_STATE, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            // The state is the int code from getState(), the same code the state-specific duration
            // fields below compare against.
            put(json, ((AgentStateValue) value).getState());
        }

        @Override
        public Object getFieldValue(Object value) {
            return ((AgentStateValue) value).getState();
        }

        // Returning true marks this field as usable for grouping; the same override appears on
        // call type, campaign, customer, media availability and reason code, while the other
        // fields keep what the superclass returns.
        @Override
        public boolean canGroupBy() {
            return true;
        }
    };

    public final static EntityDataField STATE_SINCE = new EntityDataField("stateSince",
            "State Since",
            "State Since",
            FieldType.TIMESTAMP, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            // Writes the state start itself as a timestamp, the same value getStateDuration
            // subtracts from the current time.
            put(json, ((AgentStateValue) value).getStateStart());
        }

        @Override
        public Object getFieldValue(Object value) {
            return ((AgentStateValue) value).getStateStart();
        }
    };

    public final static EntityDataField REASON_CODE_DURATION = new EntityDataField("reasonCodeDuration",
            "Reason Code Duration",
            "Reason Code Duration",
            FieldType.DURATION_SHIFTING, Aggregation.NONE, null) {

        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            // Elapsed milliseconds since the reason code started, measured against the current
            // clock; for a start of 1,000,000 ms and a clock at 1,042,500 ms the value is 42,500.
            // A missing start yields 0 instead of an error.
            AgentStateValue asrc = (AgentStateValue) value;
            Date reasonCodeStart = asrc.getReasonCodeStartDate();
            if (reasonCodeStart != null) {
                long since = reasonCodeStart.getTime();
                long dur = System.currentTimeMillis() - since;
                put(json, dur);
            } else {
                put(json, 0L);
            }
        }

        @Override
        public Object getFieldValue(Object value) {
            // Same calculation as put, returned as a Long, so the two agree only to within the
            // time that passes between the calls.
            AgentStateValue asrc = (AgentStateValue) value;
            Date reasonCodeStart = asrc.getReasonCodeStartDate();
            if (reasonCodeStart != null) {
                long since = reasonCodeStart.getTime();
                long dur = System.currentTimeMillis() - since;
                return (dur);
            } else {
                return (0L);
            }
        }
    };

    public final static EntityDataField CALL_TYPE = new EntityDataField("callType",
            "Call Type",
            "Call Type",
            FieldType.CALL_TYPE, Aggregation.NONE, null) {

        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            Integer ct = ((AgentStateValue) value).getCallType();
            // A null call type writes nothing, so the key is absent from the JSON, while
            // getFieldValue below returns the null itself.
            if (ct != null) {
                put(json, ct);
            }
        }

        @Override
        public Object getFieldValue(Object value) {
            return ((AgentStateValue) value).getCallType();
        }

        @Override
        public boolean canGroupBy() {
            return true;
        }

    };

    public final static EntityDataField CAMPAIGN_ID = new EntityDataField("campaignId",
            "Campaign Id",
            "Campaign Id",
            FieldType.INTEGER, Aggregation.NONE, null) {

        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            // The campaign value is passed through unchanged; getSampleData sets it with a long.
            put(json, ((AgentStateValue) value).getCampaign());
        }

        @Override
        public Object getFieldValue(Object value) {
            return ((AgentStateValue) value).getCampaign();
        }

        @Override
        public boolean canGroupBy() {
            return true;
        }
    };

    public final static EntityDataField CUSTOMER = new EntityDataField("customer",
            "Customer",
            "Customer Name",
            FieldType.STRING, Aggregation.NONE, null) {

        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            put(json, ((AgentStateValue) value).getCustomer());
        }

        @Override
        public Object getFieldValue(Object value) {
            return ((AgentStateValue) value).getCustomer();
        }

        @Override
        public boolean canGroupBy() {
            return true;
        }
    };

    public final static EntityDataField MEDIA_AVAILABILITY = new EntityDataField("mediaAvailability",
            "Media Availability",
            "Media Availability",
            FieldType.MEDIA_AVAILABILITY,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            AgentStateValue.Presence pr = ((AgentStateValue) value).getReadyEventPresence();
            // The JSON value is an array holding "Calls", "VM", both in that order, or nothing; a
            // null presence gives an empty array, not an absent key.
            JSONArray result = new JSONArray();
            if (pr != null) {
                if (pr.readyForCalls) {
                    result.put("Calls");
                }
                if (pr.readyForVMs) {
                    result.put("VM");
                }
            }
            put(json, result);
        }

        @Override
        public Object getFieldValue(Object value) {
            AgentStateValue.Presence pr = ((AgentStateValue) value).getReadyEventPresence();
            StringBuilder result = new StringBuilder();
            if (pr != null) {
                if (pr.readyForCalls) {
                    result.append("Calls");
                }
                if (pr.readyForVMs) {
                    // The separator is added only when "Calls" is already present, so the possible
                    // results are "Calls,VM", "Calls", "VM" or the empty string.
                    if (result.length() > 0) {
                        result.append(",");
                    }
                    result.append("VM");
                }
            }
            return result.toString();
        }

        @Override
        public boolean canGroupBy() {
            return true;
        }
    };

    public final static EntityDataField ON_HOLD_DURATION = new EntityDataField("onHoldDuration",
            "On Hold Duration",
            "On Hold Duration",
            FieldType.DURATION_SHIFTING,
            Aggregation.NONE, null) {

        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            AgentStateValue asrc = (AgentStateValue) value;
            // Hold time in milliseconds from the hold start to now, or 0 when no hold start is
            // set; the park field below follows the same pattern with the park start.
            Date holdStart = asrc.getHoldStart();
            if (holdStart != null) {
                long since = holdStart.getTime();
                long dur = System.currentTimeMillis() - since;
                put(json, dur);
            } else {
                put(json, 0L);
            }
        }

        @Override
        public Object getFieldValue(Object value) {
            AgentStateValue asrc = (AgentStateValue) value;
            Date holdStart = asrc.getHoldStart();
            if (holdStart != null) {
                long since = holdStart.getTime();
                long dur = System.currentTimeMillis() - since;
                return (dur);
            } else {
                return (0L);
            }
        }
    };

    public final static EntityDataField ON_PARK_DURATION = new EntityDataField("onParkDuration",
            "On Park Duration",
            "On Park Duration",
            FieldType.DURATION_SHIFTING,
            Aggregation.NONE, null) {

        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            AgentStateValue asrc = (AgentStateValue) value;
            // Park time is measured from getParkStart(), independent of the parked call count in
            // the next field.
            Date parkStart = asrc.getParkStart();
            if (parkStart != null) {
                long since = parkStart.getTime();
                long dur = System.currentTimeMillis() - since;
                put(json, dur);
            } else {
                put(json, 0L);
            }
        }

        @Override
        public Object getFieldValue(Object value) {
            AgentStateValue asrc = (AgentStateValue) value;
            Date parkStart = asrc.getParkStart();
            if (parkStart != null) {
                long since = parkStart.getTime();
                long dur = System.currentTimeMillis() - since;
                return (dur);
            } else {
                return (0L);
            }
        }
    };

    public final static EntityDataField PARKED_CALLS = new EntityDataField("parkedCalls",
            "Parked Calls",
            "Parked Calls",
            FieldType.INTEGER,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            // The parked call count is written as is, with no duration or null handling.
            put(json, ((AgentStateValue) value).getParkedCallsCount());
        }

        @Override
        public Object getFieldValue(Object object) {
            return ((AgentStateValue) object).getParkedCallsCount();
        }
    };
    public final static EntityDataField REASON_CODE = new EntityDataField("reasonCode",
            "Reason Code",
            "Reason Code",
            FieldType.STRING,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            AgentStateValue asv = (AgentStateValue) value;
            DashboardContext sc = getDashboardContext();
            // Without a dashboard context nothing is written; with one, the reason id is resolved
            // to a name, and an id with no matching reason code gives the empty string.
            if (null != sc) {
                ReasonCodeEntityValue rc = sc.reasonCodeById(asv.getReasonId());
                put(json, rc != null ? rc.getName() : "");
            }
        }

        @Override
        public Object getFieldValue(Object value) {
            AgentStateValue asv = (AgentStateValue) value;
            DashboardContext sc = getDashboardContext();
            // Resolves the reason id to its name through the dashboard context, returning the
            // empty string when no reason code matches.
            ReasonCodeEntityValue rc = sc.reasonCodeById(asv.getReasonId());
            return rc != null ? rc.getName() : "";
        }

        @Override
        public boolean canGroupBy() {
            return true;
        }
    };

    public final static EntityDataField AFTER_CALL_WORK_STATE_DURATION = new EntityDataField("afterCallWorkStateDuration",
            "After Call Work State Duration",
            "After Call Work State Duration",
            FieldType.DURATION_SHIFTING, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            AgentStateValue asrc = (AgentStateValue) value;
            // Reports the time spent in the current state only when getState() returns 5, and 0
            // for any other state; the four fields that follow do the same for states 0, 2, 4 and
            // 1. For example, a record in state 5 whose state started 30,000 ms ago gives 30,000,
            // while the same record in state 1 gives 0.
            int state = asrc.getState();
            if (state != 5) {
                put(json, 0L);
            } else {
                put(json, getStateDuration(value));
            }
        }

        @Override
        public Object getFieldValue(Object value) {
            AgentStateValue asrc = (AgentStateValue) value;
            int state = asrc.getState();
            if (state != 5) {
                return (0L);
            } else {
                return (getStateDuration(value));
            }
        }
    };

    public final static EntityDataField LOGGED_OUT_STATE_DURATION = new EntityDataField("loggedOutStateDuration",
            "Logged Out State Duration",
            "Logged Out State Duration",
            FieldType.DURATION_SHIFTING, Aggregation.NONE, null) {

        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            AgentStateValue asrc = (AgentStateValue) value;
            int state = asrc.getState();
            // Same pattern as above, non-zero only for state 0.
            if (state != 0) {
                put(json, 0L);
            } else {
                put(json, getStateDuration(value));
            }
        }

        @Override
        public Object getFieldValue(Object value) {
            AgentStateValue asrc = (AgentStateValue) value;
            int state = asrc.getState();
            if (state != 0) {
                return (0L);
            } else {
                return (getStateDuration(value));
            }
        }
    };

    public final static EntityDataField NOT_READY_STATE_DURATION = new EntityDataField("notReadyStateDuration",
            "Not Ready State Duration",
            "Not Ready State Duration",
            FieldType.DURATION_SHIFTING,
            Aggregation.NONE, null) {

        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            AgentStateValue asrc = (AgentStateValue) value;
            int state = asrc.getState();
            // Same pattern, non-zero only for state 2.
            if (state != 2) {
                put(json, 0L);
            } else {
                put(json, getStateDuration(value));
            }
        }

        @Override
        public Object getFieldValue(Object value) {
            AgentStateValue asrc = (AgentStateValue) value;
            int state = asrc.getState();
            if (state != 2) {
                return (0L);
            } else {
                return (getStateDuration(value));
            }
        }
    };

    public final static EntityDataField ON_CALL_STATE_DURATION = new EntityDataField("onCallStateDuration",
            "On Call State Duration",
            "On Call State Duration",
            FieldType.DURATION_SHIFTING,
            Aggregation.NONE, null) {

        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            AgentStateValue asrc = (AgentStateValue) value;
            int state = asrc.getState();
            // Same pattern, non-zero only for state 4.
            if (state != 4) {
                put(json, 0L);
            } else {
                put(json, getStateDuration(value));
            }
        }

        @Override
        public Object getFieldValue(Object value) {
            AgentStateValue asrc = (AgentStateValue) value;
            int state = asrc.getState();
            if (state != 4) {
                return (0L);
            } else {
                return (getStateDuration(value));
            }
        }
    };

    public final static EntityDataField READY_STATE_DURATION = new EntityDataField("readyStateDuration",
            "Ready State Duration",
            "Ready State Duration",
            FieldType.DURATION_SHIFTING,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            AgentStateValue asrc = (AgentStateValue) value;
            int state = asrc.getState();
            // Same pattern, non-zero only for state 1.
            if (state != 1) {
                put(json, 0L);
            } else {
                put(json, getStateDuration(value));
            }
        }

        @Override
        public Object getFieldValue(Object value) {
            AgentStateValue asrc = (AgentStateValue) value;
            int state = asrc.getState();
            if (state != 1) {
                return (0L);
            } else {
                return (getStateDuration(value));
            }
        }
    };

    public final static EntityDataField STATE_DURATION = new EntityDataField("stateDuration",
            "State Duration",
            "State Duration",
            FieldType.DURATION_SHIFTING,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject json, Object value) throws JSONException {
            // Time in the current state whatever that state is, so a record in state 3 still gets
            // a value here although every state-specific field above reports 0 for it.
            put(json, getStateDuration(value));
        }

        @Override
        public Object getFieldValue(Object value) {
            return (getStateDuration(value));
        }
    };

    /**
     * Milliseconds between the state start and now; unlike the reason-code, hold and park
     * durations there is no fallback for a missing start, so every record these fields read must
     * have a state start set.
     */
    static long getStateDuration(Object value) {
        AgentStateValue asrc = (AgentStateValue) value;
        long since = asrc.getStateStart().getTime();
        return System.currentTimeMillis() - since;
    }

    /**
     * The order here is the order handed to the superclass and returned by getFields. This
     * declaration has to stay below the field declarations: static initializers run in textual
     * order, so moving it above them would fill the array with nulls.
     */
    public static final EntityDataField[] ALL_FIELDS = {
        ID_FIELD,
        USER_NAME,
        STATE,
        STATE_SINCE,
        REASON_CODE_DURATION,
        CALL_TYPE,
        CAMPAIGN_ID,
        CUSTOMER,
        MEDIA_AVAILABILITY,
        ON_HOLD_DURATION,
        ON_PARK_DURATION,
        PARKED_CALLS,
        REASON_CODE,
        AFTER_CALL_WORK_STATE_DURATION,
        LOGGED_OUT_STATE_DURATION,
        NOT_READY_STATE_DURATION,
        ON_CALL_STATE_DURATION,
        READY_STATE_DURATION,
        STATE_DURATION
    };

    @Override
    public EntityDataField[] getFields() {
        return (ALL_FIELDS);
    }

    @Override
    public void putId(JSONObject json, Object value) throws JSONException {
        checkObjectType(value);
        // The id is written under the literal key "id" as a decimal string of the long value, so
        // 25 becomes "25"; getId() must not be null, since calling longValue() on it would then
        // fail.
        json.put("id", String.valueOf(((AgentStateValue) value).getId().longValue()));
    }

    /**
     * Creates an object that is ready for sending with no user data. Only
     * necessary field are filled
     */
    @Override
    public AgentStateValue getEmptyData() {
        // Uses the same two-argument constructor as getSampleData, with "[None]" and id 0.
        return new AgentStateValue("[None]", 0L);
    }

    /**
     * Creates copy of the data
     */
    @Override
    public Object cloneData(Object data) {
        // Builds a new record through the AgentStateValue copy constructor, so the caller receives
        // a distinct object from the one passed in.
        return new AgentStateValue((AgentStateValue) data);
    }

    /**
     * Create a sample data object with random values
     */
    @Override
    protected AgentStateValue getSampleData(Long id) {
        if (id == null) {
            // A null id falls back to 25.
            id = 25L;
        }
        // Seeded with the current time, so two calls within the same millisecond produce identical
        // sample values.
        Random r = new Random(System.currentTimeMillis());
        AgentStateValue value = new AgentStateValue("user1", id);
        // nextInt(100) gives a campaign between 0 and 99.
        value.setCampaign((long) r.nextInt(100));
        ArrayList<Long> skills = new ArrayList<>();
        // Between 0 and 4 skill ids, each between 0 and 24, and duplicates are possible since the
        // values are drawn independently.
        int skillCount = r.nextInt(5);
        for (int i = 0; i < skillCount; ++i) {
            skills.add((long) r.nextInt(25));
        }
        value.setReadyEventPresence(new AgentStateValue.Presence(r.nextBoolean(), r.nextBoolean()));
        value.setActiveSkills(skills);
        // Parked calls range from 0 to 3, while the call type is always 1 and the username always
        // "user1".
        value.setParkedCallsCount(r.nextInt(4));
        value.setCallType(1);
        return (value);
    }

    @Override
    public Long getObjectId(Object obj) {
        // Returns the same id that putId writes as a string, here as the boxed Long.
        return (((AgentStateValue) obj).getId());
    }

}
