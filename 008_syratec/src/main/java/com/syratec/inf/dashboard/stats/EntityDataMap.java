/*
 * Bundles one value holder map per entity data type. Each map can be reached through a typed field
 * for direct use, or through a map keyed by type for generic lookup. The constructor fills both
 * views with the same instances. clearChangeFlags and configuration changes iterate the keyed map,
 * so only registered holder maps take part.
 */
package com.syratec.inf.dashboard.stats;

import com.syratec.inf.dashboard.metadata.EntityDataType;
import com.syratec.inf.dashboard.metadata.EntityType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class EntityDataMap {
	Map<EntityDataType<?>, ValueHolderMap<?>> stats = new HashMap<>();
	
	CampaignStatsValueHolderMap campaignStats;
	AgentStatsValueHolderMap agentStats;
	AgentStateValueHolderMap agentState;
	AcdStatusValueHolderMap acdStatus;
	AcdStatsValueHolderMap acdStats;
	CampaignStateValueHolderMap campaignState;
	
	public void clearChangeFlags(){
		for(ValueHolderMap<?> item : stats.values()){
			item.clearChangeFlags();
		}
	}
	
	/**
	 * Each typed field must also be put into stats, or get, clearChangeFlags and
	 * onConfigurationDataChange will not see it.
	 */
	public EntityDataMap() {
		campaignStats = new CampaignStatsValueHolderMap();
		stats.put(EntityDataType.CAMPAIGN_STATS, campaignStats);
		
		campaignState = new CampaignStateValueHolderMap();
		stats.put(EntityDataType.CAMPAIGN_STATE, campaignState);
		
		agentStats = new AgentStatsValueHolderMap();
		stats.put(EntityDataType.AGENT_STATS, agentStats);
		
		agentState = new AgentStateValueHolderMap();
		stats.put(EntityDataType.AGENT_STATE, agentState);
		
		acdStats = new AcdStatsValueHolderMap();
		stats.put(EntityDataType.ACD_STATS, acdStats);
		
		acdStatus = new AcdStatusValueHolderMap();
		stats.put(EntityDataType.ACD_STATUS, acdStatus);
		
	
	}
	
	/**
	 * Returns null for a data type that was never registered.
	 */
	public ValueHolderMap<?> get(EntityDataType<?> edt){
		return stats.get(edt);
	}

	/**
	 * Every holder map whose entity type equals a changed key receives that key's id set, so one
	 * entry can update several maps.
	 */
	public void onConfigurationDataChange(HashMap<EntityType, HashSet<Long>> changedTypes) {
		
		for(Map.Entry<EntityType, HashSet<Long>>entry : changedTypes.entrySet()){	
			EntityType t = entry.getKey();
			HashSet<Long> value = entry.getValue();
			
			for(ValueHolderMap<?> holderMap : stats.values()){
				if(holderMap.getEntityType().equals(t)){
					holderMap.updateExistingEntityList(value);
				}
			}
		}
		
		
	}
}
