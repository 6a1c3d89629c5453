/*
 * Describes campaign manager statistics for the dashboard metadata layer. Each EntityDataField
 * below reads one value from a CampaignListStatsValue, either writing it into a JSONObject with
 * put or returning it with getFieldValue. ALL_FIELDS hands the full list to the EntityDataType
 * constructor. The class also supplies the id used to key records, a zeroed empty value, a copy
 * for cloning and a filled-in sample value, all of the CampaignListStatsValue type.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CurrentAction;

import org.json.JSONException;
import org.json.JSONObject;

public class OutboundCampaignMgrFields extends EntityDataType<CampaignListStatsValue> {

    public OutboundCampaignMgrFields() {
        // ALL_FIELDS is a static field, so it is already built when this constructor runs. The
        // same array fixes which fields this dataset exposes and in which order.
        super("outboundCampaignManager", "CAMPAIGN MANAGER STATISTICS", "Campaign manager statistics data", EntityType.CAMPAIGN, ALL_FIELDS);
    }

    @Override
    public boolean isRanged() {
        // Fixed to true for every instance, whatever data it holds.
        return true;
    }

    @Override
    public void putId(JSONObject json, Object obj) throws JSONException {
        // The base-class type check on obj runs before the cast below.
        checkObjectType(obj);
        // The campaign id is written as text under the key id, so campaign 13 becomes "13".
        // ID_FIELD and getObjectId read the same campaign id, so the JSON id and the object id
        // agree.
        json.put("id", String.valueOf(((CampaignListStatsValue) obj).getCampaignId()));
    }



    /**
     * Declares the id column. Its put writes the raw campaign id through the inherited put, while
     * putId above writes the same id as a string.
     */
    public static final EntityDataField ID_FIELD = new EntityDataField("id", "Entity Id", "Id of entity", FieldType.STRING, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignListStatsValue) src).getCampaignId());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((CampaignListStatsValue) src).getCampaignId();
        }
    };

    /**
     * Each statistics field below follows the same pattern: put and getFieldValue cast src to
     * CampaignListStatsValue and read one getter, so passing any other type throws
     * ClassCastException. The JSON key is the first constructor argument, and every field uses
     * Aggregation.NONE.
     */
    public static final EntityDataField AGENTS_READY = new EntityDataField("agentsReady", "Agents Ready", "Agents Ready", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignListStatsValue) src).getAgentsReady());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((CampaignListStatsValue) src).getAgentsReady();
        }
    };

    public static final EntityDataField AVAIL_RECORDS = new EntityDataField("availableRecords", "Available Records", "Available Records", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignListStatsValue) src).getAvailableRecords());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((CampaignListStatsValue) src).getAvailableRecords();
        }
    };

    public static final EntityDataField TOTAL_RECORDS = new EntityDataField("totalRecords", "Total Records", "Total Records", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignListStatsValue) src).getTotalRecords());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((CampaignListStatsValue) src).getTotalRecords();
        }
    };

    /**
     * The key attempts maps to getAccDialingAttempts, not to a getter of the same name. Several
     * fields below rename their getter the same way, such as contacted to getAccContacted and
     * unreachable to getUnreachableCriteria.
     */
    public static final EntityDataField ATTEMPTS = new EntityDataField("attempts", "Attempts", "Attempts", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignListStatsValue) src).getAccDialingAttempts());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((CampaignListStatsValue) src).getAccDialingAttempts();
        }
    };

    public static final EntityDataField CONTACTED = new EntityDataField("contacted", "Contacted", "Contacted", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignListStatsValue) src).getAccContacted());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((CampaignListStatsValue) src).getAccContacted();
        }
    };

    public static final EntityDataField DISPOSITIONED = new EntityDataField("dispositioned", "Dispositioned", "Dispositioned", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignListStatsValue) src).getAccDispositioned());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((CampaignListStatsValue) src).getAccDispositioned();
        }
    };

    public static final EntityDataField NO_PARTY_CONTACT = new EntityDataField("noPartyContact", "No Party Contact", "No Party Contact", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignListStatsValue) src).getAccNoPartyContact());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((CampaignListStatsValue) src).getAccNoPartyContact();
        }
    };

    /**
     * Only the criteria count is exposed here. The sample also sets UnreachableDisableNumbers,
     * UnreachableDNDDNC and UnreachableMaxAttempts, which no field in this class reads.
     */
    public static final EntityDataField UNREACHABLE = new EntityDataField("unreachable", "Unreachable", "Unreachable", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignListStatsValue) src).getUnreachableCriteria());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((CampaignListStatsValue) src).getUnreachableCriteria();
        }
    };

    public static final EntityDataField DIALED_ASAP = new EntityDataField("dialedASAP", "Dialed-ASAP", "Dialed-ASAP", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignListStatsValue) src).getAccDialedAsap());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((CampaignListStatsValue) src).getAccDialedAsap();
        }
    };

    public static final EntityDataField DIALED_LIST_CYCLE = new EntityDataField("dialedListCycle", "Dialed-list cycle", "Dialed-list cycle", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignListStatsValue) src).getAccDialedListCycle());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((CampaignListStatsValue) src).getAccDialedListCycle();
        }
    };

    public static final EntityDataField REDIALED_TIMER = new EntityDataField("redialedTimer", "Redialed-timer", "Redialed-timer", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignListStatsValue) src).getAccRedialedTimer());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((CampaignListStatsValue) src).getAccRedialedTimer();
        }
    };

    public static final EntityDataField SKIPPED_IN_PREVIEW = new EntityDataField("skippedInPreview", "Skipped in preview", "Skipped in preview", FieldType.INTEGER, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignListStatsValue) src).getAccCallsSkippedInPreview());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((CampaignListStatsValue) src).getAccCallsSkippedInPreview();
        }
    };

    /**
     * The enum is sent as its ordinal, so reordering the CurrentAction constants changes the
     * numbers dashboards receive. A null current action makes ordinal() throw
     * NullPointerException.
     */
    public static final EntityDataField CURRENT_ACTION = new EntityDataField("currentAction", "Current Action", "Current Action", FieldType.CURRENT_ACTION, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((CampaignListStatsValue) src).getCurrentAction().ordinal());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((CampaignListStatsValue) src).getCurrentAction().ordinal();
        }
    };


    /**
     * Static initializers run in textual order, so this array must stay below the fields it lists;
     * moved above them, it would hold nulls. The order here is the order passed to the
     * constructor.
     */
    public static final EntityDataField[] ALL_FIELDS = new EntityDataField[] {
            ID_FIELD, AGENTS_READY, AVAIL_RECORDS, TOTAL_RECORDS, ATTEMPTS,
            CONTACTED, DISPOSITIONED, NO_PARTY_CONTACT, UNREACHABLE, DIALED_ASAP,
            DIALED_LIST_CYCLE, REDIALED_TIMER, SKIPPED_IN_PREVIEW, CURRENT_ACTION
    };

    @Override
    public CampaignListStatsValue getEmptyData() {
        // All three constructor arguments are zero, so getObjectId on the empty value returns
        // campaign id 0.
        return new CampaignListStatsValue(0L, 0l, 0L);
    }

    @Override
    public Object cloneData(Object v) {
        // Builds a new instance from v with the copy constructor. An argument of any other type
        // throws ClassCastException.
        return new CampaignListStatsValue((CampaignListStatsValue)v);
    }

    @Override
    protected CampaignListStatsValue getSampleData(Long id) {
        // A null id falls back to 13, so getObjectId on the default sample returns 13.
        if (id == null)
            id = 13L;
        // The third argument is set five seconds before now, and the timestamp below is set one
        // second before now.
        CampaignListStatsValue value = new CampaignListStatsValue(id, 315L, System.currentTimeMillis() - 5000L);

        // The counters get distinct values from 1 to 19, so each JSON field in the sample output
        // can be matched to its setter. For example, agentsReady shows 11 and contacted shows 3,
        // while totalRecords is set to 100500.
        value.setAccAbandoned(1);
        value.setAccCallsSkippedInPreview(2);
        value.setAccContacted(3);
        value.setAccDialedAsap(4);
        value.setAccDialedListCycle(5);
        value.setAccDialingAttempts(6);
        value.setAccDispositioned(7);
        value.setAccNoPartyContact(8);
        value.setAccRedialedTimer(9);
        value.setAccSkipped(10);
        value.setAgentsReady(11);
        value.setCurrentAction(CurrentAction.NONE);
        value.setDisabled(false);
        value.setFinalRecords(12);
        value.setInProgressRecords(13);
        value.setIntervalDuration(14);
        value.setNewRecords(15);
        value.setRecalculatingStats(true);
        value.setTimeStamp(System.currentTimeMillis() - 1000L);
        value.setTotalRecords(100500);
        value.setUnreachableCriteria(16);
        value.setUnreachableDisableNumbers(17);
        value.setUnreachableDNDDNC(18);
        value.setUnreachableMaxAttempts(19);

        return value;
    }

    @Override
    public Long getObjectId(Object obj) {
        // Returns the same campaign id that ID_FIELD and putId emit.
        return ((CampaignListStatsValue) obj).getCampaignId();
    }
}
