package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.agent.CampaignDispositionSetting;
import com.syratec.cc.interfaces.agent.AgentDispositionValue;
import com.syratec.cc.interfaces.agent.CampaignDispositionsInfo;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.util.Getter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/** The dispositions of a campaign the agent may set, and how to get a disposition by its id. */
public class CampaignDispositionHolder {

    private final CampaignDispositionsInfo info;
    private final ObjectStorage<AgentDispositionValue> dispositions;

    /**
     * info may be null. The getters then return empty collections.
     */
    CampaignDispositionHolder(CampaignDispositionsInfo info, ObjectStorage<AgentDispositionValue> dispositions) {
        this.info = info;
        this.dispositions = dispositions;
    }

    /** The ids of the dispositions of the campaign the agent may set. */
    public Collection<Long> getActiveDispositionIds() {
        // A read-only view over the info's own collection, so later changes to info show through
        // it.
        return info == null || info.dispositions == null ? Collections.<Long>emptyList()
                : Collections.unmodifiableCollection(info.dispositions);
    }

    /** The settings of the campaign for its dispositions. */
    public Collection<CampaignDispositionSetting> getDispositionSettings() {
        // Unlike the ids, the settings are copied, so the caller may change the returned list.
        return info == null || info.dispositionsSettings == null ? Collections.<CampaignDispositionSetting>emptyList()
                : new ArrayList<CampaignDispositionSetting>(info.dispositionsSettings);
    }

    public Getter<Long, AgentDispositionValue> getDispositionGetter() {
        return new Getter<Long, AgentDispositionValue>() {
            // Looks the id up in the storage each time get is called, not when the getter is made.
            public AgentDispositionValue get(Long id) {
                return dispositions.findById(id);
            }
        };
    }
}
