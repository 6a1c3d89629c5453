/*
 * Defines the per-agent disposition statistics data type, whose values are
 * `GamificationDispositionStatsValue` objects keyed by user id. Each field is an anonymous
 * `EntityDataField` that casts the source object and reads one getter, both for JSON output and
 * for `getFieldValue`. The disposition name is resolved through the `DashboardContext` returned by
 * `getDashboardContext`. `getSampleData` builds repeatable random values seeded by id for
 * previews.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.dashboard.data.DashboardContext;
import com.syratec.inf.dashboard.data.DispositionEntityValue;
import com.syratec.inf.dashboard.data.GamificationDispositionStatsValue;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GamificationDispositionStatsFields extends EntityDataType<GamificationDispositionStatsValue> {

    /**
     * Reads the user id, so every row of this type is identified by its agent.
     */
    public static final EntityDataField ID_FIELD = new EntityDataField("id",
            "Entity Id", "Id of entity", FieldType.STRING, Aggregation.NONE, null) {

        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationDispositionStatsValue)src).getUserId());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((GamificationDispositionStatsValue)src).getUserId();
        }

    };

    /**
     * Writes the disposition id as text via `String.valueOf`, because the field is typed STRING,
     * while `getFieldValue` returns the raw value from the getter.
     */
    public static final EntityDataField DISPOSITION_ID = new EntityDataField("dispositionId",
            "Disposition Id", "Id of disposition to count calls for", FieldType.STRING, Aggregation.NONE, null) {

        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, String.valueOf(((GamificationDispositionStatsValue)src).getDispositionId()));
        }
        @Override
        public Object getFieldValue(Object src) {
            return ((GamificationDispositionStatsValue)src).getDispositionId();
        }
    };

    /**
     * Looks the disposition up by id in the dashboard context and uses its name, or an empty
     * string when no disposition matches. When there is no context, `put` writes nothing and
     * `getFieldValue` returns null.
     */
    public static final EntityDataField DISPOSITION_NAME = new EntityDataField("dispositionName",
            "Disposition Name", "Name of disposition to count calls for", FieldType.STRING, Aggregation.NONE, null) {

        @Override
        public void put(JSONObject dst, Object src) throws JSONException{
            GamificationDispositionStatsValue gdsv =(GamificationDispositionStatsValue)src;
            DashboardContext sc = getDashboardContext();
            if (sc != null) {
                DispositionEntityValue disp = sc.dispositionById(gdsv.getDispositionId());
                String dispName = disp != null ? disp.getName() : "";
                put(dst, dispName);
            }
        }
        @Override
        public Object getFieldValue(Object src){
            GamificationDispositionStatsValue gdsv =(GamificationDispositionStatsValue)src;
            DashboardContext sc = getDashboardContext();
            if (sc != null) {
                DispositionEntityValue disp = sc.dispositionById(gdsv.getDispositionId());
                return disp != null ? disp.getName() : "";
            }
            return null;
        }
    };

    /**
     * Counts the calls this agent made with the chosen disposition, taken from
     * `getDispositionCallCounter`.
     */
    public static final EntityDataField TOTAL_CALLS = new EntityDataField("totalCalls",
            "My Total Calls", "Total calls made by agent", FieldType.INTEGER, Aggregation.COUNT, null) {

        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationDispositionStatsValue)src).getDispositionCallCounter());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationDispositionStatsValue)src).getDispositionCallCounter();
        }
    };

    /**
     * Takes the counter of the top agent for the same disposition from
     * `getTopAgentDispositionCallCounter`, so each row can compare the agent against the best.
     */
    public static final EntityDataField TOP_AGENT_TOTAL_CALLS = new EntityDataField("topAgentTotalCalls",
            "Top Agent Total Calls", "Total calls made by Top Agent", FieldType.INTEGER, Aggregation.COUNT, null) {

        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationDispositionStatsValue) src).getTopAgentDispositionCallCounter());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((GamificationDispositionStatsValue) src).getTopAgentDispositionCallCounter();
        }
    };

    /**
     * Typed FLOAT with AVG aggregation, and its value comes from `getAvgDispositionCounter`.
     */
    public static final EntityDataField AVG_CALLS = new EntityDataField("averageCalls",
            "Average Disposition Call Count", "Average Disposition Call Count for all agents", FieldType.FLOAT, Aggregation.AVG, null) {

        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationDispositionStatsValue) src).getAvgDispositionCounter());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((GamificationDispositionStatsValue) src).getAvgDispositionCounter();
        }
    };

    /**
     * The order here is the field order handed to the superclass constructor.
     */
    public static final EntityDataField ALL_FIELDS[] = new EntityDataField[]{
            ID_FIELD, DISPOSITION_ID, DISPOSITION_NAME, TOTAL_CALLS, TOP_AGENT_TOTAL_CALLS, AVG_CALLS
    };

    /**
     * Registers under the id "gamificationDispositionStatistics", with `EntityType.AGENT` as its
     * entity type.
     */
    public GamificationDispositionStatsFields() {
        super("gamificationDispositionStatistics", "GAMIFICATION DISPOSITION STATISTICS", "Gamification disposition statistics data", EntityType.AGENT, ALL_FIELDS);
    }

    @Override
    public boolean isRanged() {
        return true;
    }

    /**
     * Calls `checkObjectType` before the cast, then writes the user id as a string under "id",
     * matching the text form used by `ID_FIELD`.
     */
    @Override
    public void putId(JSONObject json, Object obj) throws JSONException {
        checkObjectType(obj);
        json.put("id", String.valueOf(((GamificationDispositionStatsValue)obj).getUserId()));
    }

    @Override
    public boolean supportsAggregation() {
        return true;
    }

    @Override
    public void aggregate(Object dst, Object src) {
    }

    /**
     * Seeding `Random` with the id gives the same sample for the same id on each call. A null id
     * falls back to 13.
     */
    @Override
    protected GamificationDispositionStatsValue getSampleData(Long id) {
        if (id == null) id = 13L;
        Random r = new Random(id);
        GamificationDispositionStatsValue value = new GamificationDispositionStatsValue(id, id);
        // `nextInt(50)` yields 0 to 49, so each call count lies between 2 and 51. With id 13,
        // `add` is called with keys 13 and 15.
        int calls = r.nextInt(50) + 2;
        value.add(id, calls);
        calls = r.nextInt(50) + 2;
        value.add(id + 2, calls);
        // Called after the sample is built, just before it is returned.
        EntityDataField.setEmptyDashboardContext();
        return value;
    }

    @Override
    public Long getObjectId(Object obj) {
        return ((GamificationDispositionStatsValue)obj).getUserId();
    }

    /**
     * Both constructor arguments are zero, the form used for an empty value.
     */
    @Override
    public GamificationDispositionStatsValue getEmptyData() {
        return new GamificationDispositionStatsValue(0, 0);
    }

    /**
     * Builds a new value through the copy constructor, so the caller gets a distinct object rather
     * than the one passed in.
     */
    @Override
    public Object cloneData(Object obj) {
        return new GamificationDispositionStatsValue((GamificationDispositionStatsValue) obj);
    }

}
