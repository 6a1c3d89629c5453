/*
 * Describes the gamification statistics entity type for agent entities as a table of field
 * descriptors over GamificationStatsValue. Each descriptor is an anonymous EntityDataField whose
 * put writes one getter's value into a JSONObject through the inherited put helper, and whose
 * getFieldValue returns that same value unconverted. ALL_FIELDS gathers them and is passed to the
 * superclass constructor, along with the type id, label, description and EntityType.AGENT. The
 * remaining overrides supply per-object ids, seeded sample data, and empty and copied values, and
 * they report ranging and aggregation as supported.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.dashboard.data.GamificationStatsValue;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GamificationStatsFields extends EntityDataType<GamificationStatsValue>{

    /**
     * Static fields, ALL_FIELDS included, are initialized when the class loads, before any
     * constructor runs, so the array passed here is already filled.
     */
    public GamificationStatsFields() {
        super("gamificationStatistics", "GAMIFICATION STATISTICS", "Gamification statistics data", EntityType.AGENT, ALL_FIELDS );
    }
    
    /**
     * Every put and getFieldValue below casts src straight to GamificationStatsValue, so any other
     * object throws ClassCastException. ID_FIELD writes the user id as getUserId returns it, while
     * putId converts it with String.valueOf.
     */
    public static final EntityDataField ID_FIELD= new EntityDataField("id","Entity Id","Id of entity", FieldType.STRING, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put( dst, ((GamificationStatsValue)src).getUserId());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((GamificationStatsValue)src).getUserId();
        }     
    };
    
    public static final EntityDataField DISPOSITION_ID = new EntityDataField("dispositionId","Disposition Id","Id of disposition to count calls for", FieldType.STRING, Aggregation.NONE, null) {
        @Override
        public void put (JSONObject dst, Object src) throws JSONException {
            // String.valueOf turns the disposition id into text to match FieldType.STRING.
            // getFieldValue below returns it unconverted, so the JSON value and the raw value can
            // differ in type.
            put(dst, String.valueOf(((GamificationStatsValue)src).getDispositionId()));
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getDispositionId();
        }
    };
    
    public static final EntityDataField CAMPAIGN_ID = new EntityDataField("campaignId", "Campaign Id","Id of campaign to count calls for", FieldType.STRING, Aggregation.NONE, null) {
        @Override
        public void put (JSONObject dst, Object src) throws JSONException {
            // Same conversion as DISPOSITION_ID: the JSON gets the text form of the campaign id,
            // and getFieldValue returns the raw value.
            put(dst, String.valueOf(((GamificationStatsValue)src).getCampaignId()));
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getCampaignId();
        }
    };
    
    /**
     * Count fields are tagged Aggregation.COUNT, but nothing is counted here; the value written is
     * whatever the getter already holds.
     */
    public static final EntityDataField TOTAL_CALLS = new EntityDataField("totalCalls", "Total Calls","Total calls made by agent", FieldType.INTEGER, Aggregation.COUNT, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationStatsValue)src).getTotalCalls());
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getTotalCalls();
        }
    };
    
    /**
     * Each TOP_AGENT_ field reads its own top-agent getter on the same value object, so one row
     * carries both the agent's figure and the top agent's figure.
     */
    public static final EntityDataField TOP_AGENT_TOTAL_CALLS = new EntityDataField("topAgentTotalCalls", "Top Agent Total Calls","Total calls made by Top Agent" , FieldType.INTEGER, Aggregation.COUNT, null) {
        @Override
        public void put( JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationStatsValue)src).getTopAgentTotalCalls());
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getTopAgentTotalCalls();
        }
    };
    
    public static final EntityDataField VM_CALL_COUNT = new EntityDataField("vmCallCount", "VM Count","Total voicemails processed by agent" , FieldType.INTEGER, Aggregation.COUNT, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationStatsValue)src).getVmCallCount());
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getVmCallCount();
        }
    };
    
    public static final EntityDataField TOP_AGENT_VM_CALL_COUNT = new EntityDataField("topAgentVmCallCount", "Top Agent VM Count","Total voicemails processed by Top Agent", FieldType.INTEGER, Aggregation.COUNT, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationStatsValue)src).getTopAgentVmCallCount());
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getTopAgentVmCallCount();
        }
    };
    
    public static final EntityDataField DISPOSITION_CALL_COUNT = new EntityDataField("dispositionCallCount", "Disposition Calls","Total calls dispositioned by agent with specified disposition", FieldType.INTEGER, Aggregation.COUNT, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationStatsValue)src).getDispositionCallCounter());
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getDispositionCallCounter();
        }
    };
    
    public static final EntityDataField TOP_AGENT_DISPOSITION_CALL_COUNT = new EntityDataField ("topAgentDispositionCallCount", "Top Agent Disposition Calls", "Total calls dispositioned by top agent with specified disposition", FieldType.INTEGER, Aggregation.COUNT, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationStatsValue)src).getTopAgentDispositionCallCounter());
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getTopAgentDispositionCallCounter();
        }
    };
    
    public static final EntityDataField CAMPAIGN_CALL_COUNT = new EntityDataField("campaignCallCount", "Campaign Calls","Total calls handled by agent for specified campaign", FieldType.INTEGER, Aggregation.COUNT, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationStatsValue)src).getCampaignCallCounter());
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getCampaignCallCounter();
        }
    };
    
    public static final EntityDataField TOP_AGENT_CAMPAIGN_CALL_COUNT = new EntityDataField("topAgentCampaignCallCount", "Top Agent Campaign Calls","Total calls handled by top agent for specified campaign", FieldType.INTEGER, Aggregation.COUNT, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationStatsValue)src).getTopAgentCampaignCallCounter());
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getTopAgentCampaignCallCounter();
        }
    };
    
    /**
     * Duration fields are tagged Aggregation.AVG. The average comes precomputed from the value
     * object and is not derived here.
     */
    public static final EntityDataField AVG_VM_HANDLE_TIME = new EntityDataField("averageVMHandleTime", "Average Voicemail Handle Time","Average Voicemail Handle Time for Agent", FieldType.DURATION, Aggregation.AVG, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationStatsValue)src).getAvgVmHandleTime());
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getAvgVmHandleTime();
        }
    };
    
    /**
     * Labelled and keyed as handle time but read from getAvgSessionTime. Any rename must keep the
     * two paired, since the JSON key stays averageHandleTime.
     */
    public static final EntityDataField AVG_HANDLE_TIME = new EntityDataField("averageHandleTime", "Average Handle Time","Average Handle Time (average Session Time) for Agent", FieldType.DURATION, Aggregation.AVG, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationStatsValue)src).getAvgSessionTime());
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getAvgSessionTime();
        }
    };
    
    public static final EntityDataField TOP_AGENT_AVG_HANDLE_TIME = new EntityDataField("topAgentAverageHandleTime", "Top Agent Average Handle Time","Average Handle Time (average Session Time) for Top Agent", FieldType.DURATION, Aggregation.AVG, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationStatsValue)src).getTopAgentAvgSessionTime());
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getTopAgentAvgSessionTime();
        }
    };
    
    /**
     * The only field in this type tagged Aggregation.MAX.
     */
    public static final EntityDataField LONGEST_QUEUE_WAIT_TIME = new EntityDataField("longestQueueWaitTime", "Longest Queue Wait Time","Longest Queue Wait Time for skills assigned on agent", FieldType.DURATION, Aggregation.MAX, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationStatsValue)src).getLongestQueueWaitTime());
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getLongestQueueWaitTime();
        }
    };
    
    public static final EntityDataField CALLS_IN_QUEUE = new EntityDataField("callsInQueue", "Calls In Queue","Calls In Queue for skills assigned on agent", FieldType.INTEGER, Aggregation.COUNT, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationStatsValue)src).getCallsInQueue());
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getCallsInQueue();
        }
    };
    
    public static final EntityDataField VOICEMAILS_IN_QUEUE = new EntityDataField("voicemailsInQueue", "Voicemails In Queue","Voicemails In Queue for skills assigned on agent", FieldType.INTEGER, Aggregation.COUNT, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((GamificationStatsValue)src).getVoicemailsInQueue());
        }
        
        @Override
        public Object getFieldValue(Object src){
            return ((GamificationStatsValue)src).getVoicemailsInQueue();
        }
    };
    
    /**
     * This order, not declaration order, is what the superclass receives; for example, CAMPAIGN_ID
     * comes before DISPOSITION_ID, and AVG_HANDLE_TIME before VM_CALL_COUNT. The array must stay
     * below the fields it names, because Java rejects a simple-name forward reference in a static
     * initializer.
     */
    public static final EntityDataField[] ALL_FIELDS = {    
        ID_FIELD,
        CAMPAIGN_ID,
        DISPOSITION_ID,
        TOTAL_CALLS,
        TOP_AGENT_TOTAL_CALLS,
        AVG_HANDLE_TIME,
        AVG_VM_HANDLE_TIME,
        TOP_AGENT_AVG_HANDLE_TIME,
        VM_CALL_COUNT,
        TOP_AGENT_VM_CALL_COUNT,
        DISPOSITION_CALL_COUNT,
        TOP_AGENT_DISPOSITION_CALL_COUNT,
        CAMPAIGN_CALL_COUNT,
        TOP_AGENT_CAMPAIGN_CALL_COUNT,
        LONGEST_QUEUE_WAIT_TIME,
        CALLS_IN_QUEUE,
        VOICEMAILS_IN_QUEUE
    };
   
    @Override
    public boolean isRanged() {
        return true;
    }
    
    @Override
    public void putId(JSONObject json, Object obj) throws JSONException {
        // checkObjectType is called on obj before the cast. The id is then always written as a
        // string under key id; for example, user id 42 becomes "42".
        checkObjectType(obj);
        json.put("id", String.valueOf(((GamificationStatsValue)obj).getUserId()));  
    }
    
    @Override
    protected GamificationStatsValue getSampleData(final Long id){
        // A null id falls back to 13, so a sample is always produced. Seeding Random with the id
        // makes the same id yield the same sample every time.
        Long idParam = id;
        if (idParam==null)
            idParam = 13L;
        final Random r = new Random(idParam);
        final GamificationStatsValue value = new GamificationStatsValue(idParam);
        
        // calls ranges from 2 to 51 because nextInt(50) yields 0 to 49. The session sum is calls
        // times a draw from 0 to 29; for example, calls 10 and draw 7 give 70. Only these two
        // values are set, and every other field keeps what the id constructor gave it.
        final int calls = r.nextInt(50) + 2;
        value.setTotalCalls(calls);
        value.setSumSessionTime(calls * r.nextInt(30));
        EntityDataField.setEmptyDashboardContext();
        return value;
    }
    
    @Override
    public Long getObjectId(Object obj){
        // Casts without checkObjectType, so any object other than a GamificationStatsValue throws
        // ClassCastException.
        return ((GamificationStatsValue)obj).getUserId();
    }
    
    @Override
    public GamificationStatsValue getEmptyData(){
        // The empty value carries id 0.
        return new GamificationStatsValue(0);
    }
    
    @Override
    public Object cloneData(Object obj){
        // Returns a new instance built by the copy constructor, not obj itself.
        return new GamificationStatsValue((GamificationStatsValue)obj);
    }
    
    @Override
    public boolean supportsAggregation() {
        return true;
    }
    
    @Override
    public void aggregate(Object dst, Object src) {
    }
}
