package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.storage.GaugeAgent;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.supervisor.storage.StorageItem;

import java.util.Set;

public class CallSkillStorageItemFilter implements StorageItemFilter {

    private final Storage storage;
    private final Set<Long> mySkills;
    
    /**
     * The supervisor's skills are read once here and are not refreshed later.
     */
    public CallSkillStorageItemFilter(Storage storage, Long supervisorId) {
        this.storage = storage;
        this.mySkills = storage.getUserAssignedSkills(supervisorId);
    }
    
    /**
     * Для agent/state/parkedCalls пересчитывает число припаркованных звонков агента только по скиллам супервайзера.
     * Для agent/state/callType, agent/state/customer и agent/state/campaign скрывает значение (null),
     * если скилл звонка агента не входит в скиллы супервайзера и агент в состоянии 4 или 5.
     * Во всех остальных случаях возвращает исходное значение.
     */
    @Override
    public StorageItem filter(StorageItem value, Gauge gauge, GaugeOwner owner) {
        // Only agent-state gauges are filtered, and for those the owner is cast to GaugeAgent.
        if(gauge.getGaugeGroup() != GaugeGroup.AGENT_STATE) {
            return value;
        }
        String gaugeName = gauge.getID();
        Long agentId = ((GaugeAgent)owner).getId();
        if(agentId == null) {
            return value;
        }
        
        if("agent/state/parkedCalls".equals(gaugeName)) {
            // The stored value is ignored; the count is recomputed for the supervisor's skills
            // only.
            Integer parkedCallsCount = storage.getAgentParkedCallsCount(agentId, mySkills);
            return new StorageItem(gauge, owner, parkedCallsCount);
        }
        
        if("agent/state/callType".equals(gaugeName) ||
            "agent/state/customer".equals(gaugeName) ||
            "agent/state/campaign".equals(gaugeName)    )
        {
            Long skillId = storage.getAgentCallSkillId(agentId);
            Integer state = storage.getAgentState(agentId);
            
            // A call in one of the supervisor's skills is always shown, whatever the agent state.
            if(skillId != null && mySkills.contains(skillId)) {
                return value;
            }
            
            if(state == null) return value; //фильтровать нельзя
            
            //filter only in states 4 and 5
            if(state == 4 || state == 5) {
                // Hidden as a null value, while the item is still returned for this gauge and
                // owner.
                return new StorageItem(gauge, owner, null);
            } else {
                return value;
            }
        }
        
        return value;
    }
}
