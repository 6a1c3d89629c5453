/*
 * Computes, for the connected user, one gamification row that combines the user's own agent
 * statistics, queue figures for the user's skills, and the best values reached by comparable
 * agents. setParams reads optional single-valued dispositionId and campaignId filters from the
 * inherited where conditions, and onDataChanged uses them to pick counters and to narrow the set
 * of compared agents. Each section of onDataChanged runs only when one of its fields is selected.
 * The finished value is compared with lastSentValue, so an unchanged result yields null unless an
 * update is forced. A value that is sent is rendered as a single JSON row through convertRows and
 * convertFields.
 */
package com.syratec.inf.dashboard;

import com.syratec.inf.dashboard.data.AgentEntityValue;
import com.syratec.inf.dashboard.data.GamificationStatsValue;
import com.syratec.inf.dashboard.metadata.EntityDataField;
import com.syratec.inf.dashboard.metadata.EntityDataType;
import com.syratec.inf.dashboard.metadata.EntityType;
import com.syratec.inf.dashboard.metadata.GamificationStatsFields;
import com.syratec.inf.dashboard.stats.EntityDataMap;
import com.syratec.inf.dashboard.stats.ValueHolder;
import com.syratec.inf.dashboard.stats.ValueHolderMap;
import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data for single agent gamification widget
 */
public class GamificationSubscriptionData extends SubscriptionDataBase {
    /**
     * User id of the connection, set once at construction; it picks the user's own statistics and
     * configuration, and it excludes the user from the top-agent search.
     */
    protected long myUserId;

    /**
     * Disposition and campaign ids taken from the where conditions, or null when no such condition
     * is given. setParams resets both before parsing, so a later call without a condition clears
     * an earlier filter.
     */
    protected Long dispositionFilterId = null;
    protected Long campaignFilterId = null;

    /**
     * Last value returned to the client; it is null before the first send, which forces that first
     * send.
     */
    private GamificationStatsValue lastSentValue;

    public GamificationSubscriptionData(UserConnection userConnection) {
        super(userConnection);
        this.myUserId = userConnection.getUserId();
    }

    public void setParams(JSONObject params) throws MessageException {
        super.setParams(params);

        this.dispositionFilterId = null;
        this.campaignFilterId = null;

        // Only conditions whose field id is dispositionId or campaignId are read here; all other
        // conditions are ignored by this loop.
        for (WhereConditionItem cond: this.whereStatList) {
            if ("dispositionId".equals(cond.field.getId())) {
                // A condition must carry exactly one key, and that key must parse as a Long. Keys
                // ["12"] give 12, while ["1","2"] or ["x"] raise a MessageException that rejects
                // the parameters. If the same field appears twice, the later condition wins.
                if (cond.keys.size() != 1) {
                    throw new MessageException("Gamification subscription can have only one dispositionId filter parameter value");
                }

                try {
                    this.dispositionFilterId = Long.valueOf(cond.keys.get(0));
                } catch (Exception e) {
                    throw new MessageException("Invalid disposition filter value");
                }
            }
            else if ("campaignId".equals(cond.field.getId())) {
                if (cond.keys.size() != 1) {
                    throw new MessageException("Gamification subscription can have only one campaignId filter parameter value");
                }

                try {
                    this.campaignFilterId = Long.valueOf(cond.keys.get(0));
                } catch (Exception e) {
                    throw new MessageException("Invalid campaign filter value");
                }
            }
        }

        log.debug("GamificationSubscriptionData params: myUserId=" + myUserId
                + ", dispositionFilterId=" + dispositionFilterId
                + ", campaignFilterId=" + campaignFilterId);
    }

    /**
     * Returns true when the two lists share at least one value; a null or empty list never
     * matches. Values are compared as primitives, since == on two Long objects would test
     * identity. The cost is the product of the two list sizes.
     */
    private static boolean match(ArrayList<Long> list1, ArrayList<Long> list2) {
        if (list1 == null || list2 == null) {
            return false;
        }
        for (int i = 0; i < list1.size(); ++i) {
            for (int j = 0; j < list2.size(); ++j) {
                if (list1.get(i).longValue() == list2.get(j).longValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each Long element is unboxed for the comparison with value1; a null list gives false.
     */
    private static boolean match(long value1, ArrayList<Long> list2) {
        if (list2 == null) {
            return false;
        }
        for (int j = 0; j < list2.size(); ++j) {
            if (value1 == list2.get(j)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchAgentGroup(AgentEntityValue cfg, AgentEntityValue otherAgent) {
        return match(cfg.getAgentGroups(), otherAgent.getAgentGroups());
    }

    private static boolean matchSkills(AgentEntityValue cfg, AgentEntityValue otherAgent) {
            return match(cfg.getSkills(), otherAgent.getSkills());
    }

    /**
     * Keeps a skill id only if it is among the user's configured skills; a null skill list keeps
     * none.
     */
    private boolean filterSkill(long skillId, AgentEntityValue cfg) {
        return match(skillId, cfg.getSkills());
    }

    /**
     * The result combines only the skill test and the campaign test. An agent passes when it
     * shares at least one skill with cfg and, if a campaign filter is set, has a positive count
     * for that campaign.
     */
    private boolean filterAgent(AgentEntityValue cfg, AgentEntityValue otherAgent, AgentStatsValue otherStats) {
        boolean skillsMatched = matchSkills(cfg, otherAgent);
        boolean groupsMatched = matchAgentGroup(cfg, otherAgent);
        boolean campaignMatched = this.campaignFilterId == null || this.getCampaignCallCount(otherStats) > 0;
        boolean dispositionMatched = this.dispositionFilterId == null || this.getDispositionCallCount(otherStats) > 0;
        return skillsMatched && campaignMatched;
    }

    /**
     * Returns the counter for the campaign filter id, or 0 when no filter is set, the agent has no
     * campaign counter, or the filter id is absent. For example, counters {3: 8} give 8 with
     * filter 3 and give 0 with filter 4.
     */
    private int getCampaignCallCount(AgentStatsValue v) {
        if (this.campaignFilterId != null && v.getCampaignCounter() != null && v.getCampaignCounter().containsKey(this.campaignFilterId.longValue())) {
            return v.getCampaignCounter().get(this.campaignFilterId.longValue());
        }
        return 0;
    }

    /**
     * Performs the same lookup as getCampaignCallCount, but against the disposition counter and
     * the disposition filter.
     */
    private int getDispositionCallCount(AgentStatsValue v) {
        if (this.dispositionFilterId != null && v.getDispositionCounter() != null && v.getDispositionCounter().containsKey(this.dispositionFilterId.longValue())) {
            return v.getDispositionCounter().get(this.dispositionFilterId.longValue());
        }
        return 0;
    }

    /**
     * Update data and return JSON for the client if new data differs from what was sent before.
     */
    public JSONObject onDataChanged(
            EntityDataMap data, boolean forceUpdate, Filter filter
    ) {
        // justCreated stays true until a run passes the configuration check below.
        if (justCreated) {
            UserConnection.log.debug("GamificationSubscriptionData " + subscriptionId + " first onDataChanged after creation");
        }

        @SuppressWarnings("unchecked")
        ValueHolderMap<AgentStatsValue> vhMap = (ValueHolderMap<AgentStatsValue>)data.get(EntityDataType.AGENT_STATS);
        @SuppressWarnings("unchecked")
        Map<Long, AgentEntityValue> cfg = (Map<Long, AgentEntityValue>)this.userConnection.getCustomerController().getMap(EntityType.AGENT);

        // find agent that show gamification for
        AgentEntityValue myEntityValue = cfg.get(this.myUserId);
        // With no configuration entry for the user, nothing is built or sent, and lastSentValue is
        // kept.
        if (myEntityValue == null) {
            // not sure quite can happen here in this case
            return null;
        }

        AgentStatsValue myStatsValue = null;
        ValueHolder<AgentStatsValue> myholder = vhMap.getMap().get(this.myUserId);
        if (myholder == null) {
            log.debug("statistics not found for current user");
        }
        else {
            myStatsValue = myholder.value();
        }

        // Without the user's own statistics, the value is built from the user id alone, so the row
        // can still be sent with queue and top-agent figures.
        GamificationStatsValue value = myStatsValue != null ? new GamificationStatsValue(myStatsValue) : new GamificationStatsValue(this.myUserId);

        // The top-agent values start from the user's own figures, and they stay 0 when the user
        // has no statistics. The counts below can only rise from these starting values, and the
        // handle time can only fall unless it starts at 0.
        int topAgentDispositionCounter = 0;
        int topAgentCampaignCounter = 0;
        long topAgentAvgHandleTime = 0L;
        int topAgentCallCounter = 0;
        int topAgentVMCounter = 0;

        if (myStatsValue != null) {
            topAgentAvgHandleTime = myStatsValue.getAvgSessionTime();
            topAgentCallCounter = myStatsValue.getTotalCalls();
            topAgentVMCounter = myStatsValue.getVMCallCount();
            topAgentDispositionCounter = this.getDispositionCallCount(myStatsValue);
            topAgentCampaignCounter = this.getCampaignCallCount(myStatsValue);
            // Campaign and disposition counts are stored on the value only when stats exist; each
            // is 0 without its matching filter.
            value.setCampaignCallCounter(topAgentCampaignCounter);
            value.setDispositionCallCounter(topAgentDispositionCounter);
        }

        // Queue wait data is read only when that field is selected, and only for ACD entries whose
        // skill id (null read as 0) is among the user's skills. Each kept entry is folded into the
        // value by update.
        if (
                anyOfFieldsSelected(GamificationStatsFields.LONGEST_QUEUE_WAIT_TIME)
        ) {
            @SuppressWarnings("unchecked")
            ValueHolderMap<ACDStatsValue> vhMapSkillStats = (ValueHolderMap<ACDStatsValue>)data.get(EntityDataType.ACD_STATS);
            for (java.util.Map.Entry<Long,ValueHolder<ACDStatsValue>> vhEntry: (vhMapSkillStats.getMap().entrySet())) {
                ValueHolder<ACDStatsValue> vh = vhEntry.getValue();
                if (vh.deleted()) {
                    // skip deleted
                    continue;
                }
                Long id = vhEntry.getKey();
                if (id == null) {
                    // assume virtual stats
                    id = 0L;
                }

                if (!this.filterSkill(id, myEntityValue)) {
                    continue;
                }

                ACDStatsValue stat = vh.value();
                value.update(stat);
            }
        }

        // Calls in queue and voicemails in queue come from ACD status snapshots, which are
        // filtered by the user's skills in the same way.
        if (
                anyOfFieldsSelected(GamificationStatsFields.CALLS_IN_QUEUE, GamificationStatsFields.VOICEMAILS_IN_QUEUE)
        ) {
            @SuppressWarnings("unchecked")
            ValueHolderMap<SkillGroupSnapshotValue> vhMapSkillStates = (ValueHolderMap<SkillGroupSnapshotValue>)data.get(EntityDataType.ACD_STATUS);
            for (java.util.Map.Entry<Long,ValueHolder<SkillGroupSnapshotValue>> vhEntry: (vhMapSkillStates.getMap().entrySet())) {
                ValueHolder<SkillGroupSnapshotValue> vh = vhEntry.getValue();
                if (vh.deleted()) {
                    // skip deleted
                    continue;
                }
                Long id = vhEntry.getKey();
                if (id == null) {
                    // assume virtual stats
                    id = 0L;
                }

                if (!this.filterSkill(id, myEntityValue)) {
                    continue;
                }

                SkillGroupSnapshotValue stat = vh.value();
                value.update(stat);
            }
        }

        // The agent scan runs only when a top-agent field is selected; otherwise the top values
        // remain the user's own.
        if (anyOfFieldsSelected(GamificationStatsFields.TOP_AGENT_AVG_HANDLE_TIME
                , GamificationStatsFields.TOP_AGENT_CAMPAIGN_CALL_COUNT
                , GamificationStatsFields.TOP_AGENT_DISPOSITION_CALL_COUNT
                , GamificationStatsFields.TOP_AGENT_TOTAL_CALLS
                , GamificationStatsFields.TOP_AGENT_VM_CALL_COUNT)
        ) {
            // find top agent values
            for (java.util.Map.Entry<Long,ValueHolder<AgentStatsValue>> vhEntry: (vhMap.getMap().entrySet())) {
                ValueHolder<AgentStatsValue> vh = vhEntry.getValue();

                if (vh.deleted()) {
                    // skip deleted
                    continue;
                }

                Long id = vhEntry.getKey();
                if (id == null) {
                    // assume virtual stats
                    id = 0L;
                }

                AgentStatsValue stat = vh.value();

                AgentEntityValue cfgObject = cfg.get(id);
                if (cfgObject == null) {
                    // skip not found config entries
                    continue;
                }

                // The user is skipped by the user id inside the statistics, not by the map key.
                if (stat.getUserId() == this.myUserId) {
                    // skip current user stats
                    continue;
                }

                // Other agents are compared only when filterAgent accepts them against the user's
                // configuration.
                if (!this.filterAgent(myEntityValue, cfgObject, stat)) {
                    continue;
                }

                // The best handle time is the smallest positive average: agents with 0 are
                // ignored, and a starting value of 0 is replaced by the first positive one. For
                // example, an own average of 120 and others of 90 and 0 give 90.
                if (stat.getAvgSessionTime() > 0) {
                    if (topAgentAvgHandleTime == 0L || topAgentAvgHandleTime > stat.getAvgSessionTime()) {
                        topAgentAvgHandleTime = stat.getAvgSessionTime();
                    }
                }

                // Total calls and voicemail calls each keep the largest count seen.
                if (topAgentCallCounter < stat.getTotalCalls()) {
                    topAgentCallCounter = stat.getTotalCalls();
                }

                if (topAgentVMCounter < stat.getVMCallCount()) {
                    topAgentVMCounter = stat.getVMCallCount();
                }

                // Disposition and campaign maxima are tracked only when the matching filter is
                // set, since without it both counts are 0.
                if (this.dispositionFilterId != null) {
                    int cc = this.getDispositionCallCount(stat);
                    if (topAgentDispositionCounter < cc) {
                        topAgentDispositionCounter = cc;
                    }
                }

                if (this.campaignFilterId != null) {
                    int cc = this.getCampaignCallCount(stat);
                    if (topAgentCampaignCounter < cc) {
                        topAgentCampaignCounter = cc;
                    }
                }

            } // for
        }

        // The flag is cleared here, after the data was gathered but before the change check, so
        // the first-run log message appears only once even if nothing is sent.
        this.justCreated = false;

        if (myStatsValue == null) {
            log.debug("gamification: agent stats for my userId is not found");
            // can send anyway
        }

        // This value is placed as the campaign or disposition id when no filter is set, so the row
        // always carries a number in both fields.
        final long NO_ID = -1000L;

        value.setCampaignId(this.campaignFilterId != null ? this.campaignFilterId : NO_ID);
        value.setDispositionId(this.dispositionFilterId != null ? this.dispositionFilterId : NO_ID);
        value.setTopAgentAvgSessionTime(topAgentAvgHandleTime);
        value.setTopAgentTotalCalls(topAgentCallCounter);
        value.setTopAgentVmCallCount(topAgentVMCounter);
        value.setTopAgentDispositionCallCounter(topAgentDispositionCounter);
        value.setTopAgentCampaignCallCounter(topAgentCampaignCounter);

        // A null lastSentValue or a forced update always leads to sending; otherwise equality with
        // the last sent value suppresses the reply.
        if (!forceUpdate && this.lastSentValue != null && value.equals(this.lastSentValue)) {
            // not changed, no need to notify client
            if (log.isTraceEnabled()) {
                log.trace("gamification: stats not changed");
            }
            return null;
        }

        // The value is stored before the JSON is built, so an equal value next time is suppressed
        // even if building logged an error.
        this.lastSentValue = value;

        JSONObject out = new JSONObject();
        JSONArray rows = null;

        // convert data to JSON
        List<GamificationStatsValue> stats = new ArrayList<>();
        stats.add(value);
        rows = this.convertRows(stats, cfg);
        try {
            out.put("rows", rows);

            out.put(ReplyType.Params.SUBSCRIPTION_ID.getId(), this.subscriptionId);
        } catch (JSONException e) {
            log.error("Failed to generate JSON", e);
        }

        return out;
    }

    public JSONArray convertRows(
            List<GamificationStatsValue> stats,
            Map<Long, AgentEntityValue> cfg
    ) {
        JSONArray result = new JSONArray();
        // Only one value is passed in here, so the result has at most one row. A row whose fields
        // fail to convert is logged and dropped, which yields an empty array.
        for (Object stat : stats) {
            JSONObject row = new JSONObject();
            Long id = this.type.getObjectId(stat);
            Object cfgObject = id == null ? null : cfg.get(id);

            try {
                this.convertFields(row, cfgObject, stat);
            } catch (JSONException e) {
                log.error("Failed to convert fields to JSON: " + stat.toString(), e);
                continue;
            }
            result.put(row);
        }
        return result;
    }

    /**
     * Config fields are written first, then statistic fields; either group is skipped when its
     * object is null.
     */
    public void convertFields(JSONObject json, Object configData, Object valueData) throws JSONException {
        if (configData != null) {
            for (EntityDataField field : this.cfgFields) {
                field.put(json, configData);
            }
        }
        if (valueData != null) {
            for (EntityDataField field : this.statFields) {
                field.put(json, valueData);
            }
        }
    }

    @Override
    public boolean isShiftingFieldsUsed() {
        // this is implemented by gamification
        return false;
    }
}
