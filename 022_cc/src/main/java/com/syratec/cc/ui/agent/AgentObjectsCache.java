/*
 * Holds one typed ObjectStorage for each kind of configuration object the agent desktop uses, each
 * made by the inherited createStorage for its ObjectType. All fields are final and are created
 * once, when the cache is built. Every getter therefore returns the same storage instance for the
 * whole life of the cache. Callers read and update entries through that storage, not through the
 * cache itself.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.AgentCampaignValue;
import com.syratec.cc.interfaces.SpeedDialLightValue;
import com.syratec.cc.interfaces.agent.AgentCAVValue;
import com.syratec.cc.interfaces.agent.AgentCRMFieldInfoLight;
import com.syratec.cc.interfaces.agent.AgentDispositionValue;
import com.syratec.cc.interfaces.agent.AgentGroupValue;
import com.syratec.cc.interfaces.agent.AgentReasonCodeValue;
import com.syratec.cc.interfaces.agent.AgentUserGroupValue;
import com.syratec.cc.interfaces.agent.AgentUserValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.ObjectsCache;
import com.syratec.constants.client.UserFormatConstants;

/** The configuration objects the agent works with, as the server gave and updates them. */
public class AgentObjectsCache extends ObjectsCache {

    /**
     * Users, campaigns and skills get a second createStorage argument from UserFormatConstants,
     * which the other storages omit; ObjectsCache decides what that argument does.
     */
    private final ObjectStorage<AgentUserValue> users = createStorage(ObjectType.USER, UserFormatConstants.NONE_STRING);
    private final ObjectStorage<AgentCampaignValue> campaigns = createStorage(ObjectType.CAMPAIGN, UserFormatConstants.NONE_STRING);
    /**
     * Skills are held as AgentUserGroupValue entries under ObjectType.SKILL. Their second argument
     * differs from the one given to users and campaigns.
     */
    private final ObjectStorage<AgentUserGroupValue> skills = createStorage(ObjectType.SKILL, UserFormatConstants.MSG_DEFAULT_SKILL_STRING);
    private final ObjectStorage<AgentReasonCodeValue> reasonCodes = createStorage(ObjectType.REASONCODE);
    private final ObjectStorage<AgentDispositionValue> dispositions = createStorage(ObjectType.DISPOSITION);
    private final ObjectStorage<AgentCRMFieldInfoLight> crmFields = createStorage(ObjectType.CRM_FIELD);
    private final ObjectStorage<AgentGroupValue> agentGroups = createStorage(ObjectType.AGENT_GROUP);
    private final ObjectStorage<AgentCAVValue> cavs = createStorage(ObjectType.CAV);
    private final ObjectStorage<SpeedDialLightValue> speedDials = createStorage(ObjectType.SPEEDDIAL);

    public ObjectStorage<AgentUserValue> getUsers() {
        return users;
    }

    public ObjectStorage<AgentCampaignValue> getCampaigns() {
        return campaigns;
    }

    /**
     * OverdueCallbackDialog passes the users and skills storages together to
     * CallbackUtils.getAddressName to name the target of a callback.
     */
    public ObjectStorage<AgentUserGroupValue> getSkills() {
        return skills;
    }

    public ObjectStorage<AgentReasonCodeValue> getReasonCodes() {
        return reasonCodes;
    }

    public ObjectStorage<AgentDispositionValue> getDispositions() {
        return dispositions;
    }

    public ObjectStorage<AgentCRMFieldInfoLight> getCRMFields() {
        return crmFields;
    }

    public ObjectStorage<AgentGroupValue> getAgentGroups() {
        return agentGroups;
    }

    public ObjectStorage<AgentCAVValue> getCavs() {
        return cavs;
    }

    public ObjectStorage<SpeedDialLightValue> getSpeedDials() {
        return speedDials;
    }
}
