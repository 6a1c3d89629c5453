/*
 * Builds the JSON rows for one dashboard subscription each time entity statistics change.
 * onDataChanged first scans the value holders to decide whether a relevant change happened. If one
 * did, or the call is forced or the first one, it builds rows in one of three modes: one row per
 * entity, one aggregated row, or one row per group through GroupMap. Each stats value is joined to
 * its configuration entity by id, passed through checkFilter, and written field by field by
 * convertFields. The field lists, where lists, grouping fields and mode flags are inherited from
 * SubscriptionDataBase.
 */
package com.syratec.inf.dashboard;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.inf.dashboard.data.AgentEntityValue;
import com.syratec.inf.dashboard.data.AgentGroupEntityValue;
import com.syratec.inf.dashboard.data.CampaignEntityValue;
import com.syratec.inf.dashboard.data.EntityValue;
import com.syratec.inf.dashboard.data.SkillEntityValue;
import com.syratec.inf.dashboard.metadata.EntityDataField;
import com.syratec.inf.dashboard.metadata.FieldType;
import com.syratec.inf.dashboard.stats.EntityDataMap;
import com.syratec.inf.dashboard.stats.ValueHolder;
import com.syratec.inf.dashboard.stats.ValueHolderMap;
import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionData extends SubscriptionDataBase 
{
    /**
     * Key for one group-by bucket: grouping-field id mapped to its value as a string, plus an
     * optional collection item. equals and hashCode cover both parts, so two entities share a
     * bucket only when every grouping string and the collection item match.
     */
    static class Group
    {
        HashMap <String, String> values = new HashMap <String, String> ();
        Object collectionItemValue;
        
        /**
         * Copies the field-value map but leaves collectionItemValue null, so aggregate can give
         * each copy its own collection item.
         */
        public Group (Group group) 
        {
            values.putAll(group.values);
        }


        /**
         * A null field value becomes "[None]", so entities lacking a value still group together.
         * Stats fields are written after config fields, so a stats field with the same id replaces
         * the config entry.
         */
        public Group (ArrayList <EntityDataField> groupByCfgFields, 
                      ArrayList <EntityDataField> groupByStatsFields, Object cfgValue, Object statsValue)
        {
            for (EntityDataField field : groupByCfgFields)
            {
                Object value = field.getFieldValue(cfgValue);
                String v = value == null ? "[None]" : value.toString();
                values.put (field.getId(), v);
            }
            
            for (EntityDataField field : groupByStatsFields)
            {
                Object value = field.getFieldValue(statsValue);
                String v = value == null ? "[None]" : value.toString();
                values.put (field.getId(), v);
            }
        }

        
        @Override
        public int hashCode ()
        {
            final int prime = 31;
            int result = 1;
            // Both members take part because Group is a HashMap key, and this must stay consistent
            // with equals.
            result = prime * result + ((collectionItemValue == null) ? 0 : collectionItemValue.hashCode());
            result = prime * result + ((values == null) ? 0 : values.hashCode());
            return result;
        }


        @Override
        public boolean equals (Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Group other = (Group) obj;
            if (collectionItemValue == null)
            {
                if (other.collectionItemValue != null)
                    return false;
            } 
            else if (!collectionItemValue.equals(other.collectionItemValue))
                return false;
            if (values == null)
            {
                if (other.values != null)
                    return false;
            } 
            else if (!values.equals(other.values))
                return false;
            return true;
        }
    };
    
    
    /**
     * Running totals for one bucket. cfgValue and statsValue are seeded from the first member and
     * then accumulate the later ones.
     */
    static class GroupValue
    {
        Group group;
        Object cfgValue;
        Object statsValue;
    }
    

    /**
     * Inner class because it reads the enclosing subscription's grouping fields, type and
     * configType. onDataChanged creates a fresh one for each rebuild, so buckets never carry over
     * between updates.
     */
    class GroupMap
    {
        HashMap <Group, GroupValue> map = new HashMap <Group, GroupValue> ();
        
        /**
         * Adds one entity to its bucket or buckets. With a collection grouping field, an entity
         * whose collection is [A, B] is counted in both the A bucket and the B bucket. A null or
         * empty collection puts the entity in a single bucket with no item.
         */
        void aggregate (Object cfgObject, Object statsObject)
        {
            ArrayList <Group> groups = new ArrayList <Group> ();
            Group group = new Group (groupByCfgFields, groupByStatsFields, cfgObject, statsObject);
            
            // When grouping by a collection field, each collection item forms its own group
            ArrayList<Object> collection = null;
            // A config collection field takes precedence, and the stats collection field is used
            // only when no config one is set.
            if (groupByCollectionItemCfgField != null)
                collection = (ArrayList<Object>) groupByCollectionItemCfgField.getFieldValue (cfgObject);
            else if (groupByCollectionItemStatsField != null)
                collection = (ArrayList<Object>) groupByCollectionItemStatsField.getFieldValue (statsObject);
            
            if (collection != null && collection.size() > 0)
            {
                for (Object obj : collection)
                {
                    Group g = new Group (group);
                    // A null element leaves the item null, so that entity joins the same bucket it
                    // would get without a collection.
                    if (obj != null)
                        g.collectionItemValue = obj;
                    
                    groups.add (g);
                }
            }
            else
                groups.add (group);
            
            for (Group g : groups)
            {
                GroupValue groupValue = map.get (g);
        
                if (groupValue == null)
                {
                    groupValue = new GroupValue();
                    groupValue.group = g;
                    // The first member seeds the bucket through cloneData. Each later member is
                    // folded into that seeded value with aggregate.
                    groupValue.cfgValue = configType.cloneData (cfgObject);
                    groupValue.statsValue = type.cloneData (statsObject);
                    
                    map.put(g, groupValue);
                }
                else
                {
                    configType.aggregate (groupValue.cfgValue, cfgObject);
                    type.aggregate (groupValue.statsValue, statsObject);
                }
            }
        }
        
        
        /**
         * Emits one row per bucket, in HashMap iteration order. The bucket's item is passed for
         * both sides, and convertFields uses it only for fields tied to the matching collection
         * grouping field. A row that fails conversion is logged and left out.
         */
        public JSONArray convertRows ()
        {
            JSONArray result = new JSONArray ();
            
            for (GroupValue groupValue : map.values())
            {
                JSONObject row = new JSONObject ();
                try
                {
                    convertFields (row, groupValue.cfgValue, groupValue.statsValue, 
                                   groupValue.group.collectionItemValue, groupValue.group.collectionItemValue);
                }
                catch (JSONException e)
                {
                    UserConnection.log.error ("Failed to convert fields to JSON", e);
                    continue;
                }
                
                result.put (row);
            }
    
            return result;
        }
    }

    
    
    /**
     * Writes config fields and then stats fields. Each side is skipped when its data object is
     * null.
     */
    public void convertFields (JSONObject json, Object configData, Object valueData)
        throws JSONException
    {
        if (configData != null)
        {
            for (EntityDataField field : cfgFields)
            {
                field.put (json, configData);
            }
        }
        
        if (valueData != null)
        {
            for (EntityDataField field : statFields)
            {
                field.put (json, valueData);
            }
        }
    }

    
    /**
     * Turns a bucket's collection item into its displayed value. A field with getAggregatedBy uses
     * getAggregatedByValue on the item. Null gives "[None]", the same placeholder Group uses.
     */
    private String getCollectionItemString (EntityDataField field, Object value)
    {
        if (value == null)
            return "[None]";
        
        if (field.getAggregatedBy() != null)
        {
            Object res = field.getAggregatedByValue (value);
            if (res == null)
                return "[None]";
            
            return res.toString ();
        }
        
        return value.toString ();
    }
    
    
    /**
     * Compares by reference: the field must name this exact grouping field object as its
     * getAggregatedBy.
     */
    private boolean isCollectionItemField (EntityDataField field, EntityDataField collectionItemField)
    {
        if (field == null || collectionItemField == null) 
            return false;
        
        return field.getAggregatedBy() == collectionItemField;
    }
    
    
    /**
     * Group-by variant of convertFields. A field derived from the grouping collection takes its
     * value from the bucket's item, not from the aggregated data, so each bucket shows its own
     * item.
     */
    public void convertFields (JSONObject json, Object configData, Object valueData, Object configGroupItem, Object valueGroupItem)
        throws JSONException
    {
        if (configData != null)
        {
            for (EntityDataField field : cfgFields)
            {
                if (isCollectionItemField (field, groupByCollectionItemCfgField))
                {
                    json.put (field.getId(), getCollectionItemString (field, configGroupItem));
                    continue;
                }
                
                field.put (json, configData);
            }
        }
        
        if (valueData != null)
        {
            for (EntityDataField field : statFields)
            {
                if (isCollectionItemField (field, groupByCollectionItemStatsField))
                {
                    json.put (field.getId(), getCollectionItemString (field, valueGroupItem));
                    continue;
                }

                field.put (json, valueData);
            }
        }
    }
    
    
    /**
     * Finds the config object through type.getObjectId. A null id or a missing entry leaves
     * cfgObject null, so that row carries only stats fields.
     */
    public JSONArray convertRows (List <Object> stats, Map<Long, ? extends EntityValue> cfg)
    {
        JSONArray result = new JSONArray ();
        
        for (Object stat : stats)
        {
            JSONObject row = new JSONObject ();
            Long id = type.getObjectId (stat);
    
            Object cfgObject = id == null ? null : cfg.get (id);
            
            try
            {
                convertFields (row, cfgObject, stat);
            }
            catch (JSONException e)
            {
                UserConnection.log.error ("Failed to convert fields to JSON: " + stat.toString(), e);
                continue;
            }
            
            result.put (row);
        }

        return result;
    }
    
    
    /**
     * Checks run in this order: null inputs, the id list, config where conditions, stats where
     * conditions, then the user Filter. An empty list imposes no restriction. stat is non-null by
     * the time verifyFilter runs, so it always goes to verifyStat.
     */
    boolean checkFilter (Object stat, Object cfg, Long id, Filter filter)
    {
        if (stat == null || cfg == null)
            return false;
        
        if (whereIdFilter.size () > 0) 
        {
            if (!whereIdFilter.contains(id))
                return false;
        }

        if (whereCfgList.size() > 0) {
            for (WhereConditionItem item : whereCfgList) {
                if (!item.check (cfg))
                    return false;
            }
        }

        if (whereStatList.size() > 0) {
            for (WhereConditionItem item : whereStatList) {
                if (!item.check (stat))
                    return false;
            }
        }
        
        if (!verifyFilter (stat, cfg, filter))
            return false;
        
        return true;
    }
     
    

    /**
     * Returns null when there is nothing to send. Otherwise it returns the full row set with the
     * subscription id.
     */
    @Override
    public JSONObject onDataChanged(EntityDataMap data, boolean forceUpdate, Filter filter)
    {
        ValueHolderMap<?> vhMap = data.get(type);
        
        // Only config entities the filter allows are included, so stats for any other id are
        // dropped by the lookups below.
        Map <Long, ? extends EntityValue> cfg = userConnection.getCustomerController().getFilteredMap(entityType, filter);
        
        if (justCreated)
        {
            UserConnection.log.debug ("SubscriptionData " + subscriptionId + " first onDataChanged after creation");
        }
        
        boolean changed = false;
        // The first pass only detects whether anything relevant changed, and it stops at the first
        // hit.
        for (Map.Entry<Long, ?> vhEntry : vhMap.getMap().entrySet())
        {
            ValueHolder<?> vh = (ValueHolder<?>) vhEntry.getValue();
            if (vh.deleted())
            {
                // A newly deleted entity must be removed from the rows, so it counts as a change.
                if (vh.changed())
                {
                    changed = true;
                    break;
                }
                continue;
            }
            
            Long id = vhEntry.getKey();
            // A null key is treated as id 0 for the config lookup. The three row-building loops
            // below do the same.
            if (id == null) 
                id = 0L;
            Object stat = vh.value();
            
            Object cfgObject = cfg.get (id);

            // An entity without visible config can't appear in the rows, so its changes are
            // ignored.
            if (cfgObject == null)
                continue;
            
            if (vh.changed() || justCreated)
            {
                if (checkFilter (stat, cfgObject, id, filter))
                {
                    changed = true;
                    break;
                }
            }
        }

        if (!changed && !forceUpdate && !justCreated)
            return null;
        
        // Cleared only after the early return check, so just the first call is treated as the
        // initial load.
        justCreated = false;
        
        JSONObject out = new JSONObject ();
        JSONArray rows = null;
        
        List <Object> stats = new ArrayList <Object> ();

        if (useAggregation)
        {
            if (useGroupBy)
            {
                GroupMap groupMap = new GroupMap ();
                
                for (Map.Entry<Long, ?> vhEntry : vhMap.getMap().entrySet())
                {
                    ValueHolder<?> vh = (ValueHolder<?>) vhEntry.getValue();
                    if (vh.deleted())
                        continue;
                    
                    Object stat = vh.value();
                    Long id = vhEntry.getKey();
                    if (id == null) 
                        id = 0L;
                    Object cfgObject = cfg.get (id);
                    
                    if (cfgObject == null || !checkFilter (stat, cfgObject, id, filter))
                        continue;
    
                    groupMap.aggregate (cfgObject, stat);
                }
                
                rows = groupMap.convertRows ();
            }
            else
            {
                // Single-row aggregate: every passing entity is folded into one empty data object.
                // A row is emitted even when no entity passes.
                Object s = type.getEmptyData ();
                for (Map.Entry<Long, ?> vhEntry : vhMap.getMap().entrySet())
                {
                    ValueHolder<?> vh = (ValueHolder<?>) vhEntry.getValue();
                    if (vh.deleted())
                        continue;
                    
                    Long id = vhEntry.getKey();
                    if (id == null) 
                        id = 0L;
                    Object stat = vh.value();
                    Object cfgObject = cfg.get (id);
                    
                    if (cfgObject == null || !checkFilter (stat, cfgObject, id, filter))
                        continue;
    
                    type.aggregate(s, stat);
                }
                
                stats.add(s);

                // The lone aggregate row is joined to config by whatever id type.getObjectId
                // returns for the aggregated object.
                rows = convertRows(stats, cfg);
            }
        }
        else
        {
            // Plain mode: one row per non-deleted entity that has visible config and passes
            // checkFilter.
            for (Map.Entry<Long, ?> vhEntry : vhMap.getMap().entrySet())
            {
                ValueHolder<?> vh = (ValueHolder<?>) vhEntry.getValue();
                if (vh.deleted())
                    continue;

                Long id = vhEntry.getKey();
                if (id == null) 
                    id = 0L;
                Object stat = vh.value();
                Object cfgObject = cfg.get (id);
                
                if (cfgObject == null || !checkFilter (stat, cfgObject, id, filter))
                    continue;
                
                stats.add (stat);
            }
            
            rows = convertRows (stats, cfg);
        }
        
        if (UserConnection.log.isTraceEnabled())
        {
            UserConnection.log.trace ("Result rows: " + (rows != null ? rows.length() : 0));
        }
        
        try
        {
            out.put("rows", rows);
            out.put(ReplyType.Params.SUBSCRIPTION_ID.getId(), subscriptionId);
        }
        catch (JSONException e)
        {
            // The error is only logged, and out is still returned, possibly without all of its
            // keys.
            UserConnection.log.error("Failed to generate JSON", e);
        }
 
        return out;
    }


    /**
     * Stats take precedence over config, and the config is checked only when stats are null. Both
     * null gives false.
     */
    boolean verifyFilter (Object stat, Object cfg, Filter filter) 
    {
        if (stat != null)
            return verifyStat (stat, filter);
        
        if (cfg != null)
            return verifyEntity (cfg, filter);
        
        return false;
    }


    /**
     * Each known stats type is resolved to its entity through the customer controller and checked
     * against the filter's groups or skills. For ACD stats, the user group id is checked as a
     * skill. A missing entity or an unknown type gives false, and an unknown type is also logged.
     */
    boolean verifyStat (Object stat, Filter filter)
    {
        if (stat instanceof ACDStatsValue) {
            if (filter.verifySkill (((ACDStatsValue) stat).getUserGroupId()))
                return true;
        }
        else if (stat instanceof AgentStatsValue) {
            AgentEntityValue aev = getUserConnection().getCustomerController().getUserEntity(((AgentStatsValue) stat).getUserId());
            if (aev != null && filter.verifyGroups(aev.getAgentGroups()) && filter.verifySkills(aev.getSkills()))
                return true;
        }
        else if (stat instanceof AgentStateValue) {
        	AgentEntityValue aev = getUserConnection().getCustomerController().getUserEntity(((AgentStateValue) stat).getId());
            if (aev != null && filter.verifyGroups(aev.getAgentGroups()) && filter.verifySkills(aev.getSkills()))
                return true;
        }
        else if (stat instanceof SkillGroupSnapshotValue) {
            SkillEntityValue sev = getUserConnection().getCustomerController().getSkillEntity(((SkillGroupSnapshotValue) stat).getSkillId());
            if (sev != null && filter.verifySkill(sev.getId()))
                return true;
        }
        else if (stat instanceof CampaignPerformanceStatsValue) {
            CampaignEntityValue cev = getUserConnection().getCustomerController().getCampaignEntity(((CampaignPerformanceStatsValue) stat).getCampaignId());
            if (cev != null && filter.verifySkills(cev.getSkills()))
                return true;
        } 
        else if (stat instanceof CampaignStatsValue) {
            CampaignEntityValue cev = getUserConnection().getCustomerController().getCampaignEntity(((CampaignStatsValue) stat).getCampaignId());
            if (cev != null && filter.verifySkills(cev.getSkills()))
                return true;
        }
        else 
        {
            log.warn("Unknown stats type: " + stat.toString());
        }
        
        return false;
    }
    
    
    /**
     * Config-side counterpart of verifyStat. Agents need both their groups and their skills to
     * pass. Skills and agent groups are checked by their own id, and campaigns by their skills.
     * Any other type is logged and rejected.
     */
    boolean verifyEntity (Object cfg, Filter filter)
    {
        if (cfg instanceof AgentEntityValue) {
            if (filter.verifyGroups(((AgentEntityValue) cfg).getAgentGroups()) && filter.verifySkills(((AgentEntityValue) cfg).getSkills()))
                return true;
        }
        else if (cfg instanceof SkillEntityValue) {
            if (filter.verifySkill(((SkillEntityValue) cfg).getId()))
                return true;
        }
        else if (cfg instanceof AgentGroupEntityValue) {
            if (filter.verifyGroup(((AgentGroupEntityValue) cfg).getId()))
                return true;
        }
        else if (cfg instanceof CampaignEntityValue) {
            if (filter.verifySkills(((CampaignEntityValue) cfg).getSkills()))
                return true;
        }
        else
        {
            log.warn("Unknown entity type: " + cfg.toString());
        }
        
        return false;
    }
    
    
    @Override
    public String toString ()
    {
        return "Subscription " + subscriptionId + " select: " + fields + ", whereIds: " + whereIdFilter +
                ", whereCfg: " + whereCfgList + ", whereStat: " + whereStatList +
                ", groupByFields: " + groupByCfgFields + ", groupByCfgFields: " + groupByCfgFields + 
                ", groupByStatsFields: " + groupByStatsFields + ", groupByCollectionItemCfgField: " + groupByCollectionItemCfgField +
                ", groupByCollectionItemStatsField: " + groupByCollectionItemStatsField +
                ", useAggregation: " + useAggregation + ", useGroupBy: " + useGroupBy;
    }
    
    
    /**
     * True when any selected field or stats field has the DURATION_SHIFTING field type.
     */
    @Override
    public boolean isShiftingFieldsUsed()
    {
        for (EntityDataField f : fields)
        {
            if (f.getFieldType().matchId(FieldType.DURATION_SHIFTING.getId()))
                return true;
        }
        
        for (EntityDataField f : statFields)
        {
            if (f.getFieldType().matchId(FieldType.DURATION_SHIFTING.getId()))
                return true;
        }

        return false;
    }
    

    public SubscriptionData (UserConnection userConnection)
    {
        super (userConnection);
    }
}
