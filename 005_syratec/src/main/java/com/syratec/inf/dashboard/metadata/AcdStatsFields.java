/*
 * Describes ranged ACD statistics for skill entities. Two field descriptors read values from an
 * ACDStatsValue. The type writes a JSON identity for each value, builds empty, sample and cloned
 * values, and merges values through the value's own addStats. The constructor hands ALL_FIELDS to
 * the superclass, so the descriptors must be initialized before that array.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.interfaces.ACDStatsValue;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AcdStatsFields extends EntityDataType<ACDStatsValue> {

    public AcdStatsFields() {
        super("acdStatistics", "ACD STATISTICS", "Acd statistics data", EntityType.SKILL, ALL_FIELDS);
    }

    @Override
    public boolean isRanged() {
        return true;
    }


    public static final EntityDataField ID_FIELD = new EntityDataField("id", "Entity Id", "Id of entity", FieldType.STRING, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((ACDStatsValue) src).getUserGroupId());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((ACDStatsValue) src).getUserGroupId();
        }
    };

    public static final EntityDataField LONGEST_QUEUE_TIME = new EntityDataField("longestQueueTime", "Longest Queue Time", "Longest Queue Time", FieldType.DURATION, Aggregation.MAX, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((ACDStatsValue) src).getLongestQueueTime());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((ACDStatsValue) src).getLongestQueueTime();
        }
    };


    /**
     * Static initializers run in textual order, so this array must stay below the descriptors it
     * lists or it would hold nulls.
     */
    public static final EntityDataField[] ALL_FIELDS = new EntityDataField[]{ID_FIELD, LONGEST_QUEUE_TIME};

    @Override
    public void putId(JSONObject json, Object obj) throws JSONException {
        checkObjectType(obj);
        // The id key uses getId, while ID_FIELD and getObjectId both use getUserGroupId; the range
        // and tz keys carry the window type and hour offset as encoded by DashboardUtils.
        json.put("id", String.valueOf(((ACDStatsValue) obj).getId().longValue()));

        json.put("range", DashboardUtils.encodeWindowType(((ACDStatsValue) obj).getWindowType()));

        json.put("tz", DashboardUtils.encodeHourOffset(((ACDStatsValue) obj).getHourOffset()));

    }


    @Override
    protected ACDStatsValue getSampleData(Long id) {
        if (id == null) id = 13L;
        // Seeding with the id makes the sample repeatable: the same id, or the default 13 for
        // null, always yields the same longestQueueTime.
        java.util.Random r = new java.util.Random(id);
        ACDStatsValue value = new ACDStatsValue();
        value.setWindowType(1);
        value.setHourOffset(-8);

        value.setId(id);
        value.setLongestQueueTime(r.nextLong());

        return value;
    }

    @Override
    public ACDStatsValue getEmptyData() {
        return new ACDStatsValue();
    }

    @Override
    public Object cloneData(Object obj) {
        return new ACDStatsValue((ACDStatsValue) obj);
    }

    @Override
    public Long getObjectId(Object obj) {
        return ((ACDStatsValue) obj).getUserGroupId();
    }

    @Override
    public boolean supportsAggregation() {
        return true;
    }

    @Override
    public void aggregate(Object dst, Object src) {
        // Merges into dst in place via addStats and returns nothing, so callers keep using their
        // own dst reference.
        ACDStatsValue acdStatsValue = (ACDStatsValue) dst;
        acdStatsValue.addStats((ACDStatsValue) src);
    }
}
