/*
 * Builds, for the connected user, one gamification entry per disposition found in that user's own
 * agent statistics, and fills each entry with the counts every configured agent has for that
 * disposition. onDataChanged reads agent statistics from the incoming data map and agent
 * configuration from the customer controller. It assembles a map keyed by disposition id and
 * compares it with lastSentValue through changed. Only when the map differs, or an update is
 * forced, does it store the map and render it with convertRows and convertFields, which write the
 * inherited cfgFields and statFields into one JSON row per entry; otherwise it returns null.
 */
package com.syratec.inf.dashboard;

import com.syratec.inf.dashboard.data.AgentEntityValue;
import com.syratec.inf.dashboard.data.GamificationDispositionStatsValue;
import com.syratec.inf.dashboard.metadata.EntityDataField;
import com.syratec.inf.dashboard.metadata.EntityDataType;
import com.syratec.inf.dashboard.metadata.EntityType;
import com.syratec.inf.dashboard.stats.EntityDataMap;
import com.syratec.inf.dashboard.stats.ValueHolder;
import com.syratec.inf.dashboard.stats.ValueHolderMap;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.util.LongIntMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data for gamification widget of type Disposition
 */
public class GamificationDispositionSubscriptionData extends SubscriptionDataBase {
    /**
     * User id of the connection, fixed at construction; it selects both the agent configuration
     * and the statistics that the disposition set is taken from.
     */
    protected long myUserId;

    /**
     * Disposition map most recently returned to the client, keyed by disposition id; it is null
     * until the first send, which makes changed report a change.
     */
    private HashMap<Long, GamificationDispositionStatsValue> lastSentValue;

    public GamificationDispositionSubscriptionData(UserConnection userConnection) {
        super(userConnection);
        this.myUserId = userConnection.getUserId();
    }

    public void setParams(JSONObject params) throws MessageException {
        super.setParams(params);

        log.debug("GamificationDispositionSubscriptionData params: myUserId=" + myUserId);
    }

    /*
     * Compare current value of gamification data with last sent to client.
     */
    private boolean changed(
            HashMap<Long, GamificationDispositionStatsValue> newValue
    ) {
        // The maps count as changed when nothing was sent yet, when their sizes differ, when a key
        // is new, or when a value differs by equals. For example, last sent {5: A} and new {5: A,
        // 7: B} differ in size, so true is returned.
        if (lastSentValue == null)
            return true;

        // With equal sizes, checking only the new keys against the old map is enough, because a
        // removed key would have to be balanced by a new key, which the lookup below catches.
        if (newValue.size() != lastSentValue.size())
            return true;

        for (Long dispositionId : newValue.keySet()) {
            GamificationDispositionStatsValue old = lastSentValue.get(dispositionId);
            if (old == null)
                return true;
            if (!old.equals(newValue.get(dispositionId)))
                return true;
        }

        return false;
    }

    /**
     * Update data and return JSON for the client if new data differs from what was sent before.
     */
    public JSONObject onDataChanged(
            EntityDataMap data, boolean forceUpdate, com.syratec.inf.dashboard.Filter filter
    ) {
        // justCreated stays true until a run gets past the configuration check below, so an early
        // null return lets this message be logged again on the next call.
        if (justCreated) {
            UserConnection.log.debug("GamificationDispositionSubscriptionData " + subscriptionId + " first onDataChanged after creation");
        }

        @SuppressWarnings("unchecked")
        ValueHolderMap<AgentStatsValue> vhMap = (ValueHolderMap<AgentStatsValue>)data.get(EntityDataType.AGENT_STATS);
        @SuppressWarnings("unchecked")
        Map<Long, AgentEntityValue> cfg = (Map<Long, AgentEntityValue>)this.userConnection.getCustomerController().getMap(EntityType.AGENT);

        // find agent that show gamification for
        AgentEntityValue myEntityValue = cfg.get(this.myUserId);
        // Without a configuration entry for the user, no result is built and nothing is sent;
        // lastSentValue is left as it was.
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

        // Keys come only from the user's own disposition counter. If the user has no stats or no
        // counter, the map stays empty, the gathering loop is skipped, and an empty row list can
        // still be sent on the first run.
        HashMap<Long, GamificationDispositionStatsValue> value = new HashMap<>();
        if (myStatsValue != null){
            LongIntMap map = myStatsValue.getDispositionCounter();
            if (map != null) {
                for (java.util.Map.Entry<Long,Integer> entry : map.entrySet()) {
                    Long dispositionId = entry.getKey();
                    Integer dispositionCounter = entry.getValue();
                    // Each entry starts with only the user id and the disposition id; the user's
                    // own count comes in through the loop below, which does not skip the current
                    // user.
                    GamificationDispositionStatsValue item = new GamificationDispositionStatsValue(this.myUserId, dispositionId);
                    value.put(dispositionId, item);
                }
            }
        }

        // collect counters of all agents for the dispositions of the current user
        if (value.size() > 0) {
            for (java.util.Map.Entry<Long,ValueHolder<AgentStatsValue>> vhEntry: (vhMap.getMap().entrySet())) {
                ValueHolder<AgentStatsValue> vh = vhEntry.getValue();

                // Deleted holders are left out, so their counts enter no entry.
                if (vh.deleted()) {
                    // skip deleted
                    continue;
                }

                // A null key is read as id 0, and it is then kept only if the configuration has an
                // entry under 0.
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

                // For each tracked disposition, the agent id and that agent's count are added to
                // the entry; agents whose counter lacks the disposition are not passed to the
                // entry at all.
                LongIntMap map = stat.getDispositionCounter();
                if (map != null) {
                    for (GamificationDispositionStatsValue item : value.values()) {
                        if (map.containsKey(item.getDispositionId())) {
                           item.add(id, map.get(item.getDispositionId()));
                        }
                    }
                }

            } // for
        }

        this.justCreated = false;

        if (myStatsValue == null) {
            log.debug("gamification: agent disposition stats for my userId is not found");
            // can send anyway
        }

        // A forced update skips the comparison and sends even an unchanged map.
        if (!forceUpdate && !this.changed(value)) {
            // not changed, no need to notify client
            if (log.isTraceEnabled()) {
                log.trace("gamification: disposition stats not changed");
            }
            return null;
        }

        // The map is stored before conversion, so a later identical map is suppressed even if
        // building the JSON below logged an error.
        this.lastSentValue = value;

        JSONObject out = new JSONObject();
        JSONArray rows = null;

        // convert data to JSON
        List<GamificationDispositionStatsValue> stats = new ArrayList<>();
        stats.addAll(value.values());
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
            List<GamificationDispositionStatsValue> stats,
            Map<Long, AgentEntityValue> cfg
    ) {
        JSONArray result = new JSONArray();
        // Entries are handled as Object because the subscription type's object-id lookup and the
        // field writers receive untyped values. A row whose fields fail to convert is logged and
        // left out, while the other rows stay in place.
        for (Object stat : stats) {
            JSONObject row = new JSONObject();
            // The config lookup uses the id that this.type derives from the entry; a null id means
            // the row gets only statistic fields.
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

    public void convertFields(JSONObject json, Object configData, Object valueData) throws JSONException {
        // Config fields are written first and statistic fields second; either group is skipped
        // when its object is null.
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
