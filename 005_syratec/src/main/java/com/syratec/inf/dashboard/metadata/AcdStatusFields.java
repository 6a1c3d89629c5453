/*
 * Describes the live status of a skill group: thirteen field descriptors each read one counter
 * from a SkillGroupSnapshotValue, both when writing JSON through put and when returning a raw
 * value through getFieldValue. The type keys every snapshot by its skill id in putId, getObjectId
 * and ID_FIELD alike. It also supplies all-zero empty data and fixed sample data, copies values
 * with the copy constructor, and merges snapshots with the value's own add method. It does not
 * override isRanged, and its putId writes only the id key.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.interfaces.SkillGroupSnapshotValue;

import org.json.JSONException;
import org.json.JSONObject;

public class AcdStatusFields extends EntityDataType<SkillGroupSnapshotValue> {

    public AcdStatusFields() {
        super("acdStatus", "ACD STATUS", "Acd status data", EntityType.SKILL, ALL_FIELDS);
    }


    /**
     * The skill id doubles as the entity id, matching putId and getObjectId.
     */
    public static final EntityDataField ID_FIELD = new EntityDataField("id", "Entity Id", "Id of entity", FieldType.STRING, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((SkillGroupSnapshotValue) src).getSkillId());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((SkillGroupSnapshotValue) src).getSkillId();
        }
    };


    /**
     * Each counter descriptor has put and getFieldValue read the same getter, so the JSON output
     * and the raw field value agree; a new counter needs both methods on one getter. Every
     * descriptor here passes Aggregation.NONE, and whole snapshots are merged through aggregate
     * below.
     */
    public static final EntityDataField AGENTS_LOGGED_IN = new EntityDataField("agentsLoggedIn", "Agents Logged in", "Agents Logged in", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((SkillGroupSnapshotValue) src).getLoggedInAgentCount());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((SkillGroupSnapshotValue) src).getLoggedInAgentCount();
        }
    };

    /**
     * The key activeAgentCount comes from getActiveAgentCount, a separate getter from the
     * getLoggedInAgentCount behind agentsLoggedIn, despite the similar labels.
     */
    public static final EntityDataField ACTIVE_AGENTS = new EntityDataField("activeAgentCount", "Agents logged into this skill", "Agents logged into this skill", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((SkillGroupSnapshotValue) src).getActiveAgentCount());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((SkillGroupSnapshotValue) src).getActiveAgentCount();
        }
    };

    public static final EntityDataField AGENTS_READY_FOR_CALLS = new EntityDataField("agentsReadyForCalls", "Agents Ready for Calls", "Agents Ready for Calls", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((SkillGroupSnapshotValue) src).getReadyForCallAgentCount());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((SkillGroupSnapshotValue) src).getReadyForCallAgentCount();
        }
    };

    public static final EntityDataField AGENTS_ON_CALL = new EntityDataField("agentsOnCall", "Agents on Call", "Agents on Call", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((SkillGroupSnapshotValue) src).getOnCallAgentCount());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((SkillGroupSnapshotValue) src).getOnCallAgentCount();
        }
    };

    /**
     * The ready, on-call and not-ready counts come from three independent getters; nothing here
     * checks that they add up to any other count.
     */
    public static final EntityDataField AGENTS_NOT_READY_FOR_CALLS = new EntityDataField("agentsNotReadyForCalls", "Agents Not Ready for Calls", "Agents Not Ready for Calls", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((SkillGroupSnapshotValue) src).getNotReadyForCallAgentCount());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((SkillGroupSnapshotValue) src).getNotReadyForCallAgentCount();
        }
    };

    public static final EntityDataField CALLS_IN_QUEUE = new EntityDataField("callsInQueue", "Calls in Queue", "Calls in Queue", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((SkillGroupSnapshotValue) src).getInQueueCallCount());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((SkillGroupSnapshotValue) src).getInQueueCallCount();
        }
    };

    /**
     * Queued callbacks come from getInQueueCallbackCount, not from the call counter above, so the
     * two keys are reported separately.
     */
    public static final EntityDataField QUEUE_CALLBACKS = new EntityDataField("queueCallbacks", "Queue Callbacks", "Queue Callbacks", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((SkillGroupSnapshotValue) src).getInQueueCallbackCount());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((SkillGroupSnapshotValue) src).getInQueueCallbackCount();
        }
    };

    // Queue time is kept in seconds but exposed in milliseconds
    public static final EntityDataField CURRENT_LONGEST_TIME = new EntityDataField("currentLongestTime", "Current Longest Time", "Current Longest Time", FieldType.DURATION, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            // The seconds value is scaled by 1000 before writing; for example, a queue time of 42
            // s is written as 42000.
            put(dst, ((SkillGroupSnapshotValue) src).getMaxQueueTimeSec() * 1000);
        }

        @Override
        public Object getFieldValue(Object src) {
            // The cast applies to the finished product, so it fixes the boxed type as Long without
            // changing how the multiplication itself is evaluated.
            return (long) (((SkillGroupSnapshotValue) src).getMaxQueueTimeSec() * 1000);
        }
    };

    public static final EntityDataField VMS_IN_QUEUE = new EntityDataField("voicemailsInQueue", "VMs in Queue", "VMs in Queue", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((SkillGroupSnapshotValue) src).getInQueueVoicemailCount());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((SkillGroupSnapshotValue) src).getInQueueVoicemailCount();
        }
    };

    public static final EntityDataField VMS_IN_PROGRESS = new EntityDataField("voicemailsInProgress", "VMs in Progress", "VMs in Progress", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((SkillGroupSnapshotValue) src).getInProgressVoicemailCount());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((SkillGroupSnapshotValue) src).getInProgressVoicemailCount();
        }
    };

    /**
     * The key totalVoicemails reads getVoicemailCount, a getter of its own rather than a sum of
     * the queued and in-progress keys.
     */
    public static final EntityDataField TOTAL_VMS = new EntityDataField("totalVoicemails", "Total VMs", "Total VMs", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((SkillGroupSnapshotValue) src).getVoicemailCount());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((SkillGroupSnapshotValue) src).getVoicemailCount();
        }
    };

    public static final EntityDataField AGENTS_READY_FOR_VMS = new EntityDataField("agentsReadyForVoicemails", "Agents Ready for VMs", "Agents Ready for VMs", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((SkillGroupSnapshotValue) src).getReadyForVoicemailAgentCount());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((SkillGroupSnapshotValue) src).getReadyForVoicemailAgentCount();
        }
    };

    /**
     * Kept below every descriptor because static initializers run in textual order; the
     * constructor passes this same array to the superclass, and getFields returns it.
     */
    public static final EntityDataField[] ALL_FIELDS = new EntityDataField[]{ID_FIELD, AGENTS_LOGGED_IN, ACTIVE_AGENTS,
            AGENTS_READY_FOR_CALLS, AGENTS_ON_CALL, AGENTS_NOT_READY_FOR_CALLS, CALLS_IN_QUEUE, QUEUE_CALLBACKS, CURRENT_LONGEST_TIME,
            VMS_IN_QUEUE, VMS_IN_PROGRESS, TOTAL_VMS, AGENTS_READY_FOR_VMS};

    @Override
    public EntityDataField[] getFields() {
        return ALL_FIELDS;
    }

    @Override
    public void putId(JSONObject json, Object obj) throws JSONException {
        checkObjectType(obj);
        // String.valueOf turns the skill id into its decimal text, so the id key is a string,
        // while ID_FIELD's put hands the raw getter value to the inherited helper.
        json.put("id", String.valueOf(((SkillGroupSnapshotValue) obj).getSkillId()));
    }

    @Override
    public Object cloneData(Object obj) {
        // Relies on SkillGroupSnapshotValue's copy constructor; obj must be a
        // SkillGroupSnapshotValue or the cast throws ClassCastException.
        return new SkillGroupSnapshotValue((SkillGroupSnapshotValue) obj);
    }

    @Override
    public SkillGroupSnapshotValue getEmptyData() {
        // The leading argument is the long 0L and the eleven remaining arguments are int zeros, so
        // every constructor argument is zero.
        return new SkillGroupSnapshotValue(0L, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    @Override
    protected SkillGroupSnapshotValue getSampleData(Long id) {
        if (id == null) id = 19L;
        // Returns the fixed constants 100L and 101 through 111, so every call yields equal sample
        // data with a distinct value in each position.
        return new SkillGroupSnapshotValue(100L, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111);
    }

    @Override
    public Long getObjectId(Object obj) {
        return ((SkillGroupSnapshotValue) obj).getSkillId();
    }

    @Override
    public boolean supportsAggregation() {
        return true;
    }

    @Override
    public void aggregate(Object dst, Object src) {
        // Both casts throw ClassCastException for any other type; add merges s into d in place,
        // and d is the result.
        SkillGroupSnapshotValue d = (SkillGroupSnapshotValue) dst;
        SkillGroupSnapshotValue s = (SkillGroupSnapshotValue) src;

        d.add(s);
    }
}
