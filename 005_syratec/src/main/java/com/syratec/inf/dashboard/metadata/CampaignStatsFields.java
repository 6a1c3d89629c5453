/*
 * Describes the campaign statistics entity for the dashboard. Each static EntityDataField reads
 * one metric from a CampaignStatsValue: put writes it into a JSONObject and getFieldValue returns
 * it as an object. Most fields pass a getter straight through. The ratio, handle-time and
 * disposition fields compute their value, and the two disposition-based fields consult the
 * DashboardContext obtained from EntityDataField. ALL_FIELDS lists the fields handed to the
 * superclass constructor, and the type also supplies JSON ids with range and time zone, seeded
 * sample data, copies, empty values and aggregation through addStats.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.inf.dashboard.data.DashboardContext;
import com.syratec.util.LongIntMap;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignStatsFields extends EntityDataType<CampaignStatsValue> {

    /**
     * The constructor can pass ALL_FIELDS because the static fields are fully initialized when the
     * class loads, before any instance is built.
     */
    public CampaignStatsFields() {
        super(
                "campaignStatistics",
                "CAMPAIGN STATISTICS",
                "Campaign statistics data",
                EntityType.CAMPAIGN,
                ALL_FIELDS
        );
    }
    /**
     * ID_FIELD exposes the campaign id as a STRING-typed field. Every field here casts src to
     * CampaignStatsValue without checking, so any other object type raises ClassCastException.
     */
    public static final EntityDataField ID_FIELD = new EntityDataField(
            "campaignStatsId",
            "Entity Id",
            "Id of entity",
            FieldType.STRING,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getCampaignId());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getCampaignId();
        }
    };
    public static final EntityDataField TOTAL_CALLS = new EntityDataField(
            "totalCalls",
            "Total Calls",
            "Total Calls",
            FieldType.INTEGER,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getTotalCalls());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getTotalCalls();
        }
    };
    public static final EntityDataField CALL_CHARGES = new EntityDataField(
            "callCharges",
            "Call Charges",
            "Call Charges",
            FieldType.FLOAT,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getTotalCallCharges());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getTotalCallCharges();
        }
    };
    /**
     * Dropped calls are reported as a fraction, not a percentage: abandoned calls divided by
     * abandoned plus FCC-connected calls. With 5 abandoned and 15 connected, 5 / 20 gives 0.25.
     * When the sum is zero the division is skipped and 0 is written instead of NaN.
     */
    public static final EntityDataField DROP_CALL_PCT = new EntityDataField(
            "droppedCallsPct",
            "Dropped Calls %",
            "Dropped Call Percentage",
            FieldType.FLOAT,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            CampaignStatsValue v = (CampaignStatsValue) src;
            EntityDataField.getDashboardContext();

            long fccCalls = v.getCallsAbandoned() + v.getFccCallsConnected();
            double res = 0;
            if (fccCalls != 0) {
                // The cast to double before dividing keeps the fraction. Integer division would
                // truncate every ratio below 1 to 0.
                res = ((double) v.getCallsAbandoned()) / fccCalls;
            }
            put(dst, res);
        }

        @Override
        public Object getFieldValue(Object src) {
            CampaignStatsValue v = (CampaignStatsValue) src;

            // The denominator here uses getFccCallsConnected, as put does.
            long fccCalls = v.getCallsAbandoned() + v.getFccCallsConnected();
            double res = 0.;
            if (fccCalls != 0) {
                res = ((double) v.getCallsAbandoned()) / fccCalls;
            }
            return res;
        }
    };

    public static final EntityDataField CALLS_ABANDONED = new EntityDataField(
            "callsAbandoned",
            "Calls Abandoned",
            "Calls Abandoned",
            FieldType.INTEGER,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getCallsAbandoned());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getCallsAbandoned();
        }
    };
    /**
     * Unlike DROP_CALL_PCT, this fraction uses total calls as the denominator. 5 abandoned out of
     * 40 total gives 0.125, and zero total calls yields 0.
     */
    public static final EntityDataField CALLS_ABANDONED_PCT = new EntityDataField(
            "callsAbandonedPct",
            "Calls Abandoned %",
            "Calls Abandoned Percentage",
            FieldType.FLOAT,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            CampaignStatsValue v = (CampaignStatsValue) src;
            EntityDataField.getDashboardContext();

            long totalCalls = v.getTotalCalls();
            double res = 0;
            if (totalCalls != 0) {
                res = ((double) v.getCallsAbandoned()) / totalCalls;
            }
            put(dst, res);
        }

        @Override
        public Object getFieldValue(Object src) {
            CampaignStatsValue v = (CampaignStatsValue) src;

            long totalCalls = v.getTotalCalls();
            double res = 0;
            if (totalCalls != 0) {
                res = ((double) v.getCallsAbandoned()) / totalCalls;
            }
            return res;
        }
    };

    /**
     * The system no-party-contact count is a stored counter read directly from the value. The
     * agent variant below is derived from dispositions instead.
     */
    public static final EntityDataField NO_PARTY_CONTACT_SYS = new EntityDataField(
            "noPartyContactSystem",
            "No Party Contact - System",
            "No Party Contact - System",
            FieldType.INTEGER,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getCallsNoPartyContact());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getCallsNoPartyContact();
        }
    };

    /**
     * The agent no-party-contact count sums the disposition counter's entries for dispositions
     * that carry flag 37, as computed by DashboardContext.sumUpDispositionsByFlag.
     */
    public static final EntityDataField NO_PARTY_CONTACT_AGENT = new EntityDataField(
            "noPartyContactAgent",
            "No Party Contact - Agent",
            "No Party Contact - Agent",
            FieldType.INTEGER,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            CampaignStatsValue csdv = (CampaignStatsValue) src;
            DashboardContext sc = EntityDataField.getDashboardContext();
            // When no dashboard context is set, put writes nothing for this key rather than a
            // zero, so the JSON simply lacks noPartyContactAgent.
            if (sc != null) {
                int res = sc.sumUpDispositionsByFlag(csdv.getDispositionCounter(), 37);
                put(dst, res);
            }
        }

        @Override
        public Object getFieldValue(Object src) {
            CampaignStatsValue csdv = (CampaignStatsValue) src;
            DashboardContext sc = EntityDataField.getDashboardContext();
            int res = sc.sumUpDispositionsByFlag(csdv.getDispositionCounter(), 37);
            return res;
        }
    };

    public static final EntityDataField AVG_HANDLE_TIME = new EntityDataField(
            "averageHandleTime",
            "Average Handle Time",
            "Average Handle Time",
            FieldType.DURATION,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            CampaignStatsValue csv = (CampaignStatsValue) src;
            int cnt = csv.getCallsConnected();
            // Summed session time is divided by connected calls using integer division, so 900
            // over 4 calls gives 225 and any remainder is dropped. With no connected calls the
            // result is 0.
            long res = (cnt > 0 ? csv.getSumSessionTime() / cnt : 0);
            put(dst, res);
        }

        @Override
        public Object getFieldValue(Object src) {
            // getFieldValue reads getAvgSessionTime from the value itself rather than repeating
            // the division done in put.
            return ((CampaignStatsValue) src).getAvgSessionTime();
        }
	};
    public static final EntityDataField AVG_AVAIL_TIME = new EntityDataField(
            "averageAvailableTime",
            "Average Available Time",
            "Average Available Time",
            FieldType.DURATION,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getAvgAvailableTime());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getAvgAvailableTime();
        }
    };

    /**
     * This is the only field in this class declared with Aggregation.AVG and a weighting field,
     * TOTAL_CALLS. That reference requires TOTAL_CALLS to be declared earlier in the class,
     * because static fields initialize in textual order and a later one would still be null here.
     */
    public static final EntityDataField AVG_CALL_TIME = new EntityDataField(
            "averageCallTime",
            "Average Call Time",
            "Average Call Time for campaign",
            FieldType.DURATION,
            Aggregation.AVG, TOTAL_CALLS) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getAvgCallTime());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getAvgCallTime();
        }
    };

    public static final EntityDataField AVG_SPEED_OF_ANSWER = new EntityDataField(
            "averageSpeedOfAnswer",
            "Avg Speed of Answer",
            "Average Speed of Answer",
            FieldType.DURATION,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getAvgSpeedOfAnswer());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getAvgSpeedOfAnswer();
        }
    };

    public static final EntityDataField AVG_WRAP_TIME = new EntityDataField(
            "averageWrapTime",
            "Average Wrap Time",
            "Average Wrap Time",
            FieldType.DURATION,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getAvgWrapTime());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getAvgWrapTime();
        }
    };

    public static final EntityDataField CALLS_CONNECTED = new EntityDataField(
            "callsConnected",
            "Calls Connected",
            "Calls Connected",
            FieldType.INTEGER,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getCallsConnected());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getCallsConnected();
        }
    };

    /**
     * First call resolution is derived from dispositions carrying flag 22 and, unlike the other
     * ratios in this class, is scaled to a percentage.
     */
    public static final EntityDataField FIRST_CALL_RESOLUTION = new EntityDataField(
            "firstCallResolution",
            "First Call Resolution",
            "Percentage of calls with First Call Resolution",
            FieldType.FLOAT,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            CampaignStatsValue csdv = (CampaignStatsValue) src;
            DashboardContext sc = EntityDataField.getDashboardContext();
            // As with the agent no-party-contact field, a missing context leaves this key out of
            // the JSON entirely.
            if (sc != null) {
                int res = sc.sumUpDispositionsByFlag(csdv.getDispositionCounter(), 22);
                int totalCalls = csdv.getTotalCalls();
                // For example, 12 flag-22 dispositions over 48 total calls give 100 * 12 / 48.0 =
                // 25.0. A total of zero yields 0 instead of dividing.
                double percent = (totalCalls > 0 ? (100 * res) / ((double) totalCalls) : 0);
                put(dst, percent);
            }
        }

        // This returns the same percentage of flag-22 dispositions that put writes.
        // It also reads the context without a null check.
        @Override
        public Object getFieldValue(Object src) {
            CampaignStatsValue csdv = (CampaignStatsValue) src;
            DashboardContext sc = EntityDataField.getDashboardContext();
            int res = sc.sumUpDispositionsByFlag(csdv.getDispositionCounter(), 22);
            int totalCalls = csdv.getTotalCalls();
            double percent = (totalCalls > 0 ? (100 * res) / ((double) totalCalls) : 0);
            return percent;
        }
    };

    public static final EntityDataField HANDLED_CALLS = new EntityDataField(
            "handledCalls",
            "Handled Calls",
            "Handled Calls",
            FieldType.INTEGER,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getCallsHandled());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getCallsHandled();
        }
    };

    public static final EntityDataField LONGEST_HOLD_TIME = new EntityDataField(
            "longestHoldTime",
            "Longest Hold Time",
            "Longest Hold Time",
            FieldType.DURATION,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getLongestHoldTime());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getLongestHoldTime();
        }
    };

    /**
     * The longest queue time is read from getTotalLongestHoldTime, while LONGEST_HOLD_TIME above
     * uses getLongestHoldTime.
     */
    public static final EntityDataField LONGEST_QUEUE_TIME = new EntityDataField(
            "longestQueueTime",
            "Longest Queue Time",
            "Longest Queue Time",
            FieldType.DURATION,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getTotalLongestHoldTime());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getTotalLongestHoldTime();
        }
    };

    public static final EntityDataField SERVICE_LEVEL_QUEUE = new EntityDataField(
            "serviceLevelQueue",
            "Service Level (Queue)",
            "Service Level (Queue)",
            FieldType.FLOAT,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getServiceLevelForQueueTime());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getServiceLevelForQueueTime();
        }
    };

    public static final EntityDataField SERVICE_LEVEL_TALK = new EntityDataField(
            "serviceLevelTalk",
            "Service Level (Talk)",
            "Service Level (Talk)",
            FieldType.FLOAT,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getServiceLevelForTalkTime());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getServiceLevelForTalkTime();
        }
    };

    public static final EntityDataField SKIPPED_IN_PREVIEW = new EntityDataField(
            "skippedInPreview",
            "Skipped in Preview",
            "Skipped in Preview",
            FieldType.INTEGER,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getCallsSkippedInPreview());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getCallsSkippedInPreview();
        }
    };

    public static final EntityDataField COMPLETED_IN_IVR = new EntityDataField(
            "completedInIVR",
            "Completed in IVR",
            "Completed in IVR",
            FieldType.INTEGER,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getCallsFinishedInIVRSuccess());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getCallsFinishedInIVRSuccess();
        }
    };

    /**
     * Missed calls are taken from the rejected-call counter, getCallsRejected.
     */
    public static final EntityDataField MISSED_CALLS = new EntityDataField(
            "missedCalls",
            "Missed Calls",
            "Missed Calls",
            FieldType.INTEGER,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getCallsRejected());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getCallsRejected();
        }
    };

    public static final EntityDataField IVR_ERRORS = new EntityDataField(
            "ivrErrors",
            "IVR Errors",
            "IVR Errors",
            FieldType.INTEGER,
            Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignStatsValue) src).getCallsFinishedInIVRError());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((CampaignStatsValue) src).getCallsFinishedInIVRError();
        }
    };

    /**
     * This order is the order handed to the superclass. The array must stay below every field it
     * lists, since static initializers run top to bottom and a field declared after it would be
     * stored as null.
     */
    public static final EntityDataField[] ALL_FIELDS = new EntityDataField[]{
            ID_FIELD,
            TOTAL_CALLS,
            CALL_CHARGES,
            DROP_CALL_PCT,
            CALLS_ABANDONED,
            CALLS_ABANDONED_PCT,
            NO_PARTY_CONTACT_SYS,
            NO_PARTY_CONTACT_AGENT,
            AVG_HANDLE_TIME,
            AVG_AVAIL_TIME,
            AVG_CALL_TIME,
            AVG_SPEED_OF_ANSWER,
            AVG_WRAP_TIME,
            CALLS_CONNECTED,
            FIRST_CALL_RESOLUTION,
            HANDLED_CALLS,
            LONGEST_HOLD_TIME,
            LONGEST_QUEUE_TIME,
            SERVICE_LEVEL_QUEUE,
            SERVICE_LEVEL_TALK,
            SKIPPED_IN_PREVIEW,
            COMPLETED_IN_IVR,
            MISSED_CALLS,
            IVR_ERRORS
    };

    @Override
    public boolean isRanged() {
        return true;
    }

    /**
     * Besides the id, the JSON identity carries the window type under "range" and the hour offset
     * under "tz", both encoded by DashboardUtils.
     */
    @Override
    public void putId(JSONObject json, Object obj) throws JSONException {
        checkObjectType(obj);
        // The id comes from the stats value's getId, written as the decimal string of its long
        // value.
        json.put("id", String.valueOf(((CampaignStatsValue) obj).getId().longValue()));
        json.put("range", DashboardUtils.encodeWindowType(((CampaignStatsValue) obj).getWindowType()));
        json.put("tz", DashboardUtils.encodeHourOffset(((CampaignStatsValue) obj).getHourOffset()));
    }

    /**
     * The sample is deterministic per id: Random is seeded with the id, or with 25 when none is
     * given, so repeated calls produce the same numbers.
     */
    @Override
    protected CampaignStatsValue getSampleData(Long id) {
        CampaignStatsValue value = new CampaignStatsValue();
        // Window type 1 and hour offset -8 are fixed for every sample, so putId on a sample always
        // encodes the same range and tz.
        value.setWindowType(1);
        value.setHourOffset(-8);
        if (id == null)
            id = 25L;
        value.setId(id);
        Random r = new Random(id);
        // nextInt(100) yields 0 to 99, so the sample has 5 to 104 total calls.
        int calls = r.nextInt(100) + 5;
        value.setTotalCalls(calls);
        // Handled calls are 25 to 99 percent of the total, floored by integer division. 40 calls
        // with a draw of 25 give 40 * 50 / 100 = 20.
        value.setCallsHandled(calls * (25 + r.nextInt(75)) / 100);
        // Summed call time is the call count times a draw from 0 to 99.
        value.setSumCallTime(calls * r.nextInt(100));
        // The disposition counter maps keys 2, 3 and 4 to counts 17, 18 and 19, which gives the
        // disposition-based fields entries to sum.
        LongIntMap disps = new LongIntMap();
        disps.put(2, 17);
        disps.put(3, 18);
        disps.put(4, 19);
        value.setDispositionCounter(disps);
        // A copy made with the copy constructor is returned. Before returning, an empty dashboard
        // context is installed through EntityDataField.
        CampaignStatsValue csdv = new CampaignStatsValue(value);
        EntityDataField.setEmptyDashboardContext();
        return csdv;
    }

    @Override
    public CampaignStatsValue getEmptyData() {
        // A default-constructed value serves as the empty data.
        return new CampaignStatsValue();
    }

    @Override
    public Object cloneData(Object v) {
        return new CampaignStatsValue((CampaignStatsValue) v);
    }

    @Override
    public Long getObjectId(Object obj) {
        // The object id is the campaign id, whereas putId writes the stats value's own getId.
        return ((CampaignStatsValue) obj).getCampaignId();
    }

    /**
     * Statistics support aggregation. Each merge goes through the value's own addStats.
     */
    @Override
    public boolean supportsAggregation() {
        return true;
    }

    /**
     * aggregate merges src into dst by calling dst.addStats(src). Both arguments must be
     * CampaignStatsValue, or the casts throw.
     */
    @Override
    public void aggregate(Object dst, Object src) {
        ((CampaignStatsValue) dst).addStats((CampaignStatsValue) src);
    }
}
