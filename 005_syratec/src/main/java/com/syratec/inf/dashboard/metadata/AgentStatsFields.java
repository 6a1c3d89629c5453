/*
 * Describes agent statistics as a dashboard entity data type. It is a set of EntityDataField
 * constants, and each one reads one value from an AgentStatsValue and either writes it into a
 * JSONObject (put) or returns it as an object (getFieldValue). The type passes the full field
 * array to its superclass at construction and writes id, range and time zone keys for each record.
 * It copies and merges records through AgentStatsValue's copy constructor and addStats, and builds
 * repeatable sample records from a seeded random generator. Most fields read a single getter;
 * others are derived from the call type counter map or, for two percentage fields, from
 * disposition sums that need a DashboardContext.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.dashboard.data.DashboardContext;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.util.IntIntMap;
import com.syratec.util.LongIntMap;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every override casts its Object argument to AgentStatsValue, so passing any other type fails
 * with ClassCastException.
 */
public class AgentStatsFields extends EntityDataType<AgentStatsValue> {

    public AgentStatsFields() {
        // ALL_FIELDS is declared at the bottom of the class, but static initialization finishes
        // before any constructor runs, so the array is already filled here.
        super("agentStatistics","AGENT STATISTICS","Agent statistics data", 
                EntityType.AGENT, ALL_FIELDS);
    }
    /**
     * Returns true because each record belongs to a time window as well as an agent; putId writes
     * that window and its hour offset next to the id.
     */
    @Override
    public boolean isRanged() {
        return true;
    }
    
    @Override
    public void putId(JSONObject json, Object obj) throws JSONException {       
        // The superclass check runs before any of the casts of obj below.
        checkObjectType(obj);
        // The id is written as the decimal string of the long value, e.g. 13 becomes "13"; a null
        // getId() fails here on unboxing with NullPointerException.
        json.put("id", String.valueOf(((AgentStatsValue) obj).getId().longValue()));
        // Window type and hour offset go through the DashboardUtils encoders, so the JSON carries
        // their encoded forms rather than the raw ints.
        json.put("range",
                DashboardUtils.encodeWindowType(((AgentStatsValue) obj).getWindowType()));
        json.put("tz",
                DashboardUtils.encodeHourOffset(((AgentStatsValue) obj).getHourOffset()));
    }
    
    /**
     * Builds a deterministic sample record: seeding Random with the id means the same id always
     * yields the same numbers, and a null id falls back to 13.
     */
    @Override
    protected AgentStatsValue getSampleData(Long id) {
        if (id == null) {
            id =  13L;
        }
        // Each nextInt call below consumes the sequence in order, so reordering or inserting calls
        // changes every later sample value for a given id.
        Random r = new Random(id);

        AgentStatsValue value = new AgentStatsValue();

        value.setWindowType(1);
        value.setHourOffset(-8);
        value.setId(id);

        // nextInt(50) yields 0..49, so calls lies in 2..51 and is never zero.
        int calls = r.nextInt(50) + 2;

        // Evaluated left to right in int arithmetic, with n in 0..129: calls * n first, then
        // integer division by 100. For example, calls 10 and n 65 give 650 / 100 = 6 breaks, and
        // at the top of the range breaks can exceed calls (51 * 129 / 100 = 65).
        value.setNumBreaks(calls * r.nextInt(130)/ 100);
        value.setTotalCalls(calls);
        // Each sum is calls times a per-call draw below 80 (call time) or below 30 (hold time);
        // for example, 10 calls and a draw of 40 give a call-time sum of 400.
        value.setSumCallTime(calls * r.nextInt(80));
        value.setSumHoldTime(calls * r.nextInt(30));

        // Fixed disposition counter with ids 1, 2 and 3 holding counts 1, 2 and 3, independent of
        // the seed.
        LongIntMap disps = new LongIntMap();
        disps.put(1L,1);
        disps.put(2L,2);
        disps.put(3L,3);

        value.setDispositionCounter(disps);

        // The returned record is a copy made by the same copy constructor cloneData uses; value
        // itself is not returned.
        AgentStatsValue adsv = new AgentStatsValue(value);

        // EntityDataField's static context setter is called before returning; the two percentage
        // fields below read a context through getDashboardContext() and produce no value when it
        // is null.
        EntityDataField.setEmptyDashboardContext();
        
        return adsv;
    }
    
    @Override
    public Long getObjectId(Object obj) {
        return ((AgentStatsValue) obj).getUserId();
    }
    
    @Override
    public AgentStatsValue getEmptyData() {
        return new AgentStatsValue();
    }
    
    @Override
    public Object cloneData(Object obj) {
        return new AgentStatsValue((AgentStatsValue) obj);
    }
    
    @Override
    public boolean supportsAggregation() {
        return true;
    }
    
    @Override
    public void aggregate(Object dst, Object src) {
        ((AgentStatsValue) dst).addStats((AgentStatsValue) src);
    }
    
    /**
     * Field named "id" that reports getUserId(), not getId(), with no aggregation.
     */
    public static final EntityDataField ID_FIELD =
            new EntityDataField("id",
                    "Entity Id",
                    "Id of entity",
                    FieldType.STRING,
                    Aggregation.NONE, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    // The inherited put(JSONObject, value) writes the value. Each simple field
                    // below follows this pattern with its own getter, and getFieldValue returns
                    // the same getter's result.
                    put(dst,  ((AgentStatsValue) src).getUserId());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getUserId();
                }
            };

    /**
     * Also the denominator of the two percentage fields, FIRST_CALL_RESOLUTION and
     * VOICEMAIL_RETURNED.
     */
    public static final EntityDataField TOTAL_CALLS =
            new EntityDataField("totalCalls",
                    "Total Calls",
                    "Total calls made by agent",
                    FieldType.INTEGER,
                    Aggregation.COUNT, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getTotalCalls());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getTotalCalls();
                }
            };
    /**
     * Declared FLOAT with SUM aggregation, unlike the count fields.
     */
    public static final EntityDataField CALL_CHARGES =
            new EntityDataField("callCharges",
                    "Call Charges",
                    "Total charges of all calls made by agent",
                    FieldType.FLOAT,
                    Aggregation.SUM, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getTotalCallCharges());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getTotalCallCharges();
                }
            };
    /**
     * Despite its id, this field reads getAvgBreakTime().
     */
    public static final EntityDataField AVG_NOT_READY_TIME =
            new EntityDataField("averageNotReadyTime",
                    "Average Not Ready Time",
                    "Average agent ready state time before call.",
                    FieldType.DURATION,
                    Aggregation.AVG, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getAvgBreakTime());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getAvgBreakTime();
                }
            };
    public static final EntityDataField AVG_IDLE_TIME =
            new EntityDataField("averageIdleTime",
                    "Average Idle Time",
                    "Average agent idle state time",
                    FieldType.DURATION,
                    Aggregation.AVG, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getAvgIdleTime());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getAvgIdleTime();
                }
            };
    public static final EntityDataField AVG_CALL_TIME =
            new EntityDataField("averageCallTime",
                    "Average Call Time",
                    "Average Call Time for Agent",
                    FieldType.DURATION,
                    Aggregation.AVG, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getAvgCallTime());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getAvgCallTime();
                }
            };
    public static final EntityDataField AVG_WRAP_TIME =
            new EntityDataField("averageWrapTime",
                    "Average Wrap Time",
                    "Average Wrap-up Time for Agent",
                    FieldType.DURATION,
                    Aggregation.AVG, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getAvgWrapTime());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getAvgWrapTime();
                }
            };
    /**
     * Handle time here is the record's average session time from getAvgSessionTime().
     */
    public static final EntityDataField AVG_HANDLE_TIME =
            new EntityDataField("averageHandleTime",
                    "Average Handle Time",
                    "Average Handle Time (average Session Time) for Agent",
                    FieldType.DURATION,
                    Aggregation.AVG, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getAvgSessionTime());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getAvgSessionTime();
                }
            };
    public static final EntityDataField AVG_TALK_TIME =
            new EntityDataField("averageTalkTime",
                    "Average Talk Time",
                    "Average Talk Time for Agent",
                    FieldType.DURATION,
                    Aggregation.AVG, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getAvgTalkTime());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getAvgTalkTime();
                }
            };
    public static final EntityDataField AVG_INTERNAL_CALL_TIME =
            new EntityDataField("averageInternalCallTime",
                    "Average Internal Call Time",
                    "Average Internal Time for Agent",
                    FieldType.DURATION,
                    Aggregation.AVG, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getAvgInternalCallTime());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getAvgInternalCallTime();
                }
            };
    public static final EntityDataField AVG_HOLD_TIME =
            new EntityDataField("averageHoldTime",
                    "Average Hold Time",
                    "Average on-hold time for Agent",
                    FieldType.DURATION,
                    Aggregation.AVG, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getAvgHoldTime());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getAvgHoldTime();
                }
            };
    /**
     * This field and UTILIZATION use Aggregation.NONE, unlike the AVG duration fields above.
     */
    public static final EntityDataField OCCUPANCY =
            new EntityDataField("occupancy",
                    "Occupancy",
                    "Occupancy of Agent",
                    FieldType.FLOAT,
                    Aggregation.NONE, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getOccupancy());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getOccupancy();
                }
            };
    public static final EntityDataField UTILIZATION =
            new EntityDataField("utilization",
                    "Utilization",
                    "Utilization for Agent",
                    FieldType.FLOAT,
                    Aggregation.NONE, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getUtilization());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getUtilization();
                }
            };
    /**
     * Percentage derived from the disposition counter and total calls; it needs a DashboardContext
     * to match dispositions against a flag.
     */
    public static final EntityDataField FIRST_CALL_RESOLUTION =
            new EntityDataField("firstCallResolution",
                    "First Call Resolution",
                    "Percentage of issues resolved by 1st call",
                    FieldType.FLOAT,
                    Aggregation.NONE, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    AgentStatsValue asdv = (AgentStatsValue) src;
                    // Without a context put writes nothing, so dst lacks this key rather than
                    // holding 0.
                    DashboardContext sc = getDashboardContext();
                    if (sc != null) {
                        // The context sums the counts of the counter's dispositions that match
                        // flag 22; the link between a disposition and its flag comes from the
                        // context, not from the record.
                        int res = sc.sumUpDispositionsByFlag(asdv.getDispositionCounter(),
                                22);
                        int totalCalls = asdv.getTotalCalls();
                        // The product is computed in int, cast to double, then divided as a
                        // double: res 3 and 12 calls give 300.0 / 12 = 25.0. Zero calls
                        // short-circuit to 0.0 instead of dividing by zero.
                        double percent =
                                (totalCalls > 0) ?
                                (double) (100 * res)/ totalCalls: 0.0;
                        put(dst,  percent);
                    }
                }
                // Same percentage as put; without a dashboard context there is no value.
                public Object getFieldValue(Object src) {
                    AgentStatsValue asdv = (AgentStatsValue) src;
                    DashboardContext sc = getDashboardContext();
                    if (sc == null)
                        return null;
                    // Same flag and formula as put, so JSON output and getFieldValue agree.
                    int res = sc.sumUpDispositionsByFlag(asdv.getDispositionCounter(),
                                22);
                    int totalCalls = asdv.getTotalCalls();
                    return (totalCalls > 0) ? (double) (100 * res)/ totalCalls: 0.0;
                }
            };
    /**
     * Reads getIntCalls(), a separate getter from the call type map that TOTAL_INTERNAL_CALLS
     * sums.
     */
    public static final EntityDataField INTERNAL_CALLS =
            new EntityDataField("internalCalls",
                    "Internal Calls",
                    "Number of Internal Calls for Agent",
                    FieldType.INTEGER,
                    Aggregation.COUNT, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getIntCalls());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getIntCalls();
                }
            };
    /**
     * Reads the call type counter map under key 4.
     */
    public static final EntityDataField TOTAL_MANUAL_CALLS =
            new EntityDataField("totalManualCalls",
                    "Total Manual Calls",
                    "Total Manual Calls",
                    FieldType.INTEGER,
                    Aggregation.NONE, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    IntIntMap callCounters = ((AgentStatsValue) src).getCallTypeCounter();
                    // A record with no call type map reports zero; put writes 0L here, while the
                    // found case writes an int.
                    if (callCounters == null) {
                        put(dst, 0L);
                    } else {
                        int res = callCounters.get(4);
                        // A get result of Integer.MIN_VALUE is treated as an absent key and
                        // reported as 0.
                        if (res == Integer.MIN_VALUE)
                            res = 0;
                        put(dst,  res);
                    }
                }
                public Object getFieldValue(Object src) {
                    IntIntMap callCounters = ((AgentStatsValue) src).getCallTypeCounter();
                    if (callCounters == null) {
                        return 0;
                    } else {
                        int res = callCounters.get(4);
                        if (res == Integer.MIN_VALUE)
                            res = 0;
                        return res;
                    }                    
                }
            };
    /**
     * Same pattern as the manual count, but under key 2.
     */
    public static final EntityDataField TOTAL_INBOUND_CALLS =
            new EntityDataField("totalInboundCalls",
                    "Total Inbound Calls",
                    "Total Inbound Calls",
                    FieldType.INTEGER,
                    Aggregation.NONE, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    IntIntMap callCounters = ((AgentStatsValue) src).getCallTypeCounter();
                    if (callCounters == null) {
                        put(dst, 0L);
                    } else {
                        int res = callCounters.get(2);
                        if (res == Integer.MIN_VALUE)
                            res = 0;
                        put(dst, res);
                    }
                }
                public Object getFieldValue(Object src) {
                    IntIntMap callCounters = ((AgentStatsValue) src).getCallTypeCounter();
                    if (callCounters == null) {
                        return 0;
                    } else {
                        int res = callCounters.get(2);
                        if (res == Integer.MIN_VALUE)
                            res = 0;
                        return res;
                    }                    
                }
            };
    /**
     * Sum of map keys 1 and 5 plus the record's preview call count.
     */
    public static final EntityDataField TOTAL_OUTBOUND_CALLS =
            new EntityDataField("totalOutboundCalls",
                    "Total Outbound Calls",
                    "Total Outbound Calls",
                    FieldType.INTEGER,
                    Aggregation.NONE, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    IntIntMap callCounters = ((AgentStatsValue) src).getCallTypeCounter();
                    // With no map the field reports 0 and the preview count is not read.
                    if (callCounters == null) {
                        put(dst, 0L);
                    } else {
                        int outboundCalls = callCounters.get(1);
                        if (outboundCalls == Integer.MIN_VALUE)
                            outboundCalls = 0;
                        // add autodial calls to outbound calls
                        int autodialCalls = callCounters.get(5);
                        if (autodialCalls == Integer.MIN_VALUE)
                          autodialCalls = 0;
                        // add agent preview count to autodial calls;
                        int previewCalls = ((AgentStatsValue) src).getPreviewCallCount();
                        // Example: key 1 holds 7, key 5 is absent (MIN_VALUE, turned into 0) and
                        // the preview count is 2, giving 7 + 0 + 2 = 9.
                        put(dst, outboundCalls + autodialCalls + previewCalls);
                    }
                }
                public Object getFieldValue(Object src) {
                    IntIntMap callCounters = ((AgentStatsValue) src).getCallTypeCounter();
                    if (callCounters == null) {
                        return 0;
                    } else {
                        // Mirrors put step for step so both paths give the same total.
                        int outboundCalls = callCounters.get(1);
                        if (outboundCalls == Integer.MIN_VALUE)
                            outboundCalls = 0;
                        // add autodial calls to outbound calls
                        int autodialCalls = callCounters.get(5);
                        if (autodialCalls == Integer.MIN_VALUE)
                          autodialCalls = 0;
                        // add agent preview count to autodial calls;
                        int previewCalls = ((AgentStatsValue) src).getPreviewCallCount();
                        return outboundCalls + autodialCalls + previewCalls;                        
                    }                    
                }
            };
    public static final EntityDataField AVG_PREVIEW_TIME =
            new EntityDataField("averagePreviewTime",
                    "Average Preview Time",
                    "Average Preview Time for agent",
                    FieldType.DURATION,
                    Aggregation.AVG, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getAvgPreviewTime());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getAvgPreviewTime();
                }
            };

    /**
     * Uses Aggregation.COUNT, unlike the other map-derived counts, which use NONE.
     */
    public static final EntityDataField TOTAL_INTERNAL_CALLS =
            new EntityDataField("totalInternalCalls",
                    "Total Internal Calls",
                    "Total Internal Calls",
                    FieldType.INTEGER,
                    Aggregation.COUNT, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    IntIntMap callCounters = ((AgentStatsValue) src).getCallTypeCounter();
                    if (callCounters == null) {
                        put(dst, 0L);
                    } else {
                        // add internal call types and test call types
                        int internalCalls = callCounters.get(6);
                        // Absent keys become 0 before the addition, so a missing entry never pulls
                        // the sum toward MIN_VALUE.
                        if (internalCalls == Integer.MIN_VALUE)
                            internalCalls = 0;
                        int testCalls = callCounters.get(3);
                        if (testCalls == Integer.MIN_VALUE)
                            testCalls = 0;

                        // Example: key 6 holds 4 and key 3 is absent, giving 4 + 0 = 4.
                        put(dst, internalCalls + testCalls);
                    }
                }
                public Object getFieldValue(Object src) {
                    IntIntMap callCounters = ((AgentStatsValue) src).getCallTypeCounter();
                    if (callCounters == null) {
                        return 0;
                    } else {
                        // add internal call types and test call types
                        int internalCalls = callCounters.get(6);
                        if (internalCalls == Integer.MIN_VALUE)
                            internalCalls = 0;
                        int testCalls = callCounters.get(3);
                        if (testCalls == Integer.MIN_VALUE)
                            testCalls = 0;

                        return internalCalls + testCalls;
                    }
                }
            };
    public static final EntityDataField SKIPPED_IN_PREVIEW =
            new EntityDataField("skippedInPreview",
                    "Skipped in Preview",
                    "Number of Calls Skipped in Preview",
                    FieldType.INTEGER,
                    Aggregation.COUNT, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getCallsSkippedInPreview());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getCallsSkippedInPreview();
                }
            };
    /**
     * Total preview time from getSumPreviewTime(), with Aggregation.NONE, while the average above
     * uses AVG.
     */
    public static final EntityDataField PREVIEW_TIME =
            new EntityDataField("previewTime",
                    "Preview Time",
                    "Total Preview Time for Agent",
                    FieldType.DURATION,
                    Aggregation.NONE, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst, ((AgentStatsValue) src).getSumPreviewTime());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getSumPreviewTime();
                }
            };
    public static final EntityDataField PROCESSED_VOICEMAILS =
            new EntityDataField("processedVoicemails",
                    "Processed Voicemails",
                    "Number of Voicemails processed by Agent",
                    FieldType.INTEGER,
                    Aggregation.COUNT,  null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst, ((AgentStatsValue) src).getProcessedVMsCount());                    
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getProcessedVMsCount();
                }
            };
    public static final EntityDataField AVG_VM_PROCESSING_TIME =
            new EntityDataField("averageVoicemailProcessingTime",
                    "Average Voicemail Processing Time",
                    "Average Voicemail Processing Time by Agent",
                    FieldType.DURATION,
                    Aggregation.AVG, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getAvgVmProcessingTime());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getAvgVmProcessingTime();
                }
            };
    public static final EntityDataField AVG_VM_READY_TIME =
            new EntityDataField("averageVoicemailReadyTime",
                    "Average Voicemail Ready Time",
                    "Average Voicemail Ready Time",
                    FieldType.DURATION,
                    Aggregation.AVG, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((AgentStatsValue) src).getAvgVmReadyTime());
                }
                public Object getFieldValue(Object src) {
                    return ((AgentStatsValue) src).getAvgVmReadyTime();
                }
            };
    /**
     * Declared FLOAT with Aggregation.COUNT; the value is a percentage of total calls, not a
     * count.
     */
    public static final EntityDataField VOICEMAIL_RETURNED =
            new EntityDataField("vmReturned",
                    "Voicemail Returned",
                    "Percentage of Voicemails Returned by Agent",
                    FieldType.FLOAT,
                    Aggregation.COUNT, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    AgentStatsValue asdv = (AgentStatsValue) src;
                    DashboardContext sc = getDashboardContext();
                    if (sc != null) {
                        // The context sums counter entries whose system result matches -30L; as
                        // with first call resolution, a missing context leaves the key out.
                        int res = sc.sumUpDispositionsBySysResult(asdv.getDispositionCounter(),
                                -30L);
                        int totalCalls = asdv.getTotalCalls();
                        // Example: res 2 and 8 total calls give 200.0 / 8 = 25.0; zero calls give
                        // 0.0.
                        double percent =
                                (totalCalls > 0) ?
                                (double) (100 * res)/ totalCalls: 0.0;
                        put( dst, percent);
                    }
                }
                // Same percentage as put; without a dashboard context there is no value.
                public Object getFieldValue(Object src) {
                    AgentStatsValue asdv = (AgentStatsValue) src;
                    DashboardContext sc = getDashboardContext();
                    if (sc == null)
                        return null;
                    // Same system result and division as put.
                    int res = sc.sumUpDispositionsBySysResult(asdv.getDispositionCounter(), 
                                                            -30L);                    
                    int totalCalls = asdv.getTotalCalls();
                    return (totalCalls > 0) ? (double) (100 * res)/ totalCalls: 0.0;
                }
            };

    /**
     * Must stay after every constant it lists. Static finals are initialized in textual order, so
     * a constant declared below this array would appear here as null. Its order is the order
     * passed to the superclass.
     */
    public static final EntityDataField[]  ALL_FIELDS = {
        ID_FIELD,
        TOTAL_CALLS,
        CALL_CHARGES,
        AVG_NOT_READY_TIME,
        AVG_IDLE_TIME,
        AVG_CALL_TIME,
        AVG_WRAP_TIME,
        AVG_HANDLE_TIME,
        AVG_TALK_TIME,
        AVG_INTERNAL_CALL_TIME,
        AVG_HOLD_TIME,
        OCCUPANCY,
        UTILIZATION,
        FIRST_CALL_RESOLUTION,
        INTERNAL_CALLS,

        TOTAL_MANUAL_CALLS,
        TOTAL_INBOUND_CALLS,
        TOTAL_OUTBOUND_CALLS,
        
        AVG_PREVIEW_TIME,
        TOTAL_INTERNAL_CALLS,
        SKIPPED_IN_PREVIEW,
        PREVIEW_TIME,
        PROCESSED_VOICEMAILS,
        AVG_VM_PROCESSING_TIME,
        AVG_VM_READY_TIME,
        VOICEMAIL_RETURNED
    };
}
