/*
 * Groups typed object storages into one cache. The constructor asks the inherited createStorage
 * method for one ObjectStorage per ObjectType, and each getter hands out that same instance. The
 * fields are final and set once, so every caller of a getter reaches the same shared storage, and
 * changes made through one reference are seen through all others. Four storages are created with
 * an extra argument: three with a string constant and one with a fresh LinkedHashMap. The rest use
 * the single-argument form, and the class adds no logic beyond this wiring.
 */
package com.syratec.cc.spi;

import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.AutoRuleValue;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupFullValue;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.IvrResourceLightValue;
import com.syratec.cc.interfaces.IvrScriptIconValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.ObjectOwnershipValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.ObjectsCache;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.scheduler.sum.SumAppClasses;

import java.util.LinkedHashMap;

/**
 * Extends ObjectsCache, whose createStorage builds each storage. This subclass only decides which
 * ObjectType keys exist and which Java value type each one holds.
 */
public class CCObjectsCache extends ObjectsCache {
    /**
     * There is one final field per object kind. The type argument passed to createStorage fixes
     * the value type, and the ObjectType is the key the storage is created under. Nothing in this
     * class ties the two together, so a field's type and its ObjectType in the constructor have to
     * be kept matching by hand.
     */
    private final ObjectStorage<CAVGroupFullValue> cavGroups;
    private final ObjectStorage<CAVFullValue> cavs;
    private final ObjectStorage<ConnectorLightValue> connectors;
    private final ObjectStorage<ConnectorValue> classicConnectors;
    private final ObjectStorage<IvrScriptValue> ivrScripts;
    private final ObjectStorage<IvrScriptIconValue> ivrScriptIcons;
    private final ObjectStorage<ObjectOwnershipValue> ownerships;
    private final ObjectStorage<PDDispositionFullValue> dispositions;
    private final ObjectStorage<PDListValue> lists;
    private final ObjectStorage<PromptValue> prompts;
    private final ObjectStorage<DialProfileFullValue> profiles;
    private final ObjectStorage<PDCampaignValue> campaigns;
    private final ObjectStorage<AgentGroupFullValue> agentGroups;
    private final ObjectStorage<UserGroupFullValue> skills;
    private final ObjectStorage<UserValue> users;
    private final ObjectStorage<UserProfileFullValue> userProfiles;
    /**
     * sumSchedules and schedules below are distinct storages, keyed by SUM_SCHEDULE and
     * IVR_DOMAIN_SCHEDULE and holding different value types.
     */
    private final ObjectStorage<SumAppClasses.SumSchedule> sumSchedules;
    private final ObjectStorage<TtsVoiceValue> ttsVoices;
    private final ObjectStorage<SpeedDialAdapter> speedDials;
    private final ObjectStorage<ReasonCodeLightValue> reasonCodes;
    private final ObjectStorage<PDEmailUploadedFileValue> emailUploadedFiles;
    private final ObjectStorage<AutoRuleValue> autoRules;
    private final ObjectStorage<CRMFieldInfoLight> crmFields;
    private final ObjectStorage<AuthProfileValue> authProfiles;
    private final ObjectStorage<IvrResourceLightValue> ivrResources;
    private final ObjectStorage<DomainScheduleValue> schedules;

    /**
     * Creates every storage eagerly, in field order, so each one exists before any getter can be
     * called.
     */
    public CCObjectsCache() {
        this.cavGroups = this.<CAVGroupFullValue>createStorage(ObjectType.CAV_GROUP);
        this.cavs = this.<CAVFullValue>createStorage(ObjectType.CAV);
        this.connectors = this.<ConnectorLightValue>createStorage(ObjectType.CONNECTOR);
        // CONNECTOR and CLASSIC_CONNECTOR are separate storages with different value types,
        // ConnectorLightValue and ConnectorValue.
        this.classicConnectors = this.<ConnectorValue>createStorage(ObjectType.CLASSIC_CONNECTOR);
        this.ivrScripts = this.<IvrScriptValue>createStorage(ObjectType.IVRSCRIPT);
        this.ivrScriptIcons = this.<IvrScriptIconValue>createStorage(ObjectType.IVR_SCRIPT_ICON);
        this.ownerships = this.<ObjectOwnershipValue>createStorage(ObjectType.OWNERSHIP);
        this.dispositions = this.<PDDispositionFullValue>createStorage(ObjectType.DISPOSITION);
        this.lists = this.<PDListValue>createStorage(ObjectType.LIST);
        this.prompts = this.<PromptValue>createStorage(ObjectType.PROMPT);
        this.profiles = this.<DialProfileFullValue>createStorage(ObjectType.PROFILE);
        // Campaigns, like users below, get UserFormatConstants.NONE_STRING as a second argument,
        // while skills get the default-skill message string. What the storage does with that value
        // is decided inside createStorage.
        this.campaigns = this.<PDCampaignValue>createStorage(ObjectType.CAMPAIGN, UserFormatConstants.NONE_STRING);
        this.agentGroups = this.<AgentGroupFullValue>createStorage(ObjectType.AGENT_GROUP);
        this.skills = this.<UserGroupFullValue>createStorage(ObjectType.SKILL, UserFormatConstants.MSG_DEFAULT_SKILL_STRING);
        this.users = this.<UserValue>createStorage(ObjectType.USER, UserFormatConstants.NONE_STRING);
        this.userProfiles = this.<UserProfileFullValue>createStorage(ObjectType.USER_PROFILE);
        this.sumSchedules = this.<SumAppClasses.SumSchedule>createStorage(ObjectType.SUM_SCHEDULE);
        this.ttsVoices = this.<TtsVoiceValue>createStorage(ObjectType.TTSVOICE);
        this.speedDials = this.<SpeedDialAdapter>createStorage(ObjectType.SPEEDDIAL);
        this.reasonCodes = this.<ReasonCodeLightValue>createStorage(ObjectType.REASONCODE);
        this.emailUploadedFiles = this.<PDEmailUploadedFileValue>createStorage(ObjectType.EMAIL_UPLOADED);
        this.autoRules = this.<AutoRuleValue>createStorage(ObjectType.AUTO_RULE);
        // The CRM field storage instead receives a new LinkedHashMap, created per cache instance,
        // so no two caches share it.
        this.crmFields = this.<CRMFieldInfoLight>createStorage(ObjectType.CRM_FIELD, new LinkedHashMap<>());
        this.authProfiles = this.<AuthProfileValue>createStorage(ObjectType.AUTH_PROFILE);
        this.ivrResources = this.<IvrResourceLightValue>createStorage(ObjectType.IVR_RESOURCE);
        this.schedules = this.<DomainScheduleValue>createStorage(ObjectType.IVR_DOMAIN_SCHEDULE);
    }

    /**
     * Each getter returns the field reference itself, not a copy, so callers read and modify the
     * live storage.
     */
    public ObjectStorage<CAVGroupFullValue> getCavGroups() {
        return cavGroups;
    }

    public ObjectStorage<CAVFullValue> getCavs() {
        return cavs;
    }

    public ObjectStorage<ConnectorLightValue> getConnectors() {
        return connectors;
    }

    public ObjectStorage<ConnectorValue> getClassicConnectors() {
        return classicConnectors;
    }

    public ObjectStorage<IvrScriptValue> getIvrScripts() {
        return ivrScripts;
    }

    public ObjectStorage<IvrScriptIconValue> getIvrScriptIcons() {
        return ivrScriptIcons;
    }

    public ObjectStorage<ObjectOwnershipValue> getOwnerships() {
        return ownerships;
    }

    public ObjectStorage<PDDispositionFullValue> getDispositions() {
        return dispositions;
    }

    public ObjectStorage<PDListValue> getLists() {
        return lists;
    }

    public ObjectStorage<PromptValue> getPrompts() {
        return prompts;
    }

    public ObjectStorage<DialProfileFullValue> getProfiles() {
        return profiles;
    }

    public ObjectStorage<PDCampaignValue> getCampaigns() {
        return campaigns;
    }

    public ObjectStorage<AgentGroupFullValue> getAgentGroups() {
        return agentGroups;
    }

    public ObjectStorage<UserGroupFullValue> getSkills() {
        return skills;
    }

    public ObjectStorage<UserValue> getUsers() {
        return users;
    }

    public ObjectStorage<UserProfileFullValue> getUserProfiles() {
        return userProfiles;
    }

    public ObjectStorage<SumAppClasses.SumSchedule> getSumSchedules() {
        return sumSchedules;
    }

    public ObjectStorage<TtsVoiceValue> getTtsVoices() {
        return ttsVoices;
    }

    public ObjectStorage<SpeedDialAdapter> getSpeedDials() {
        return speedDials;
    }

    public ObjectStorage<ReasonCodeLightValue> getReasonCodes() {
        return reasonCodes;
    }

    public ObjectStorage<PDEmailUploadedFileValue> getEmailUploadedFiles() {
        return emailUploadedFiles;
    }

    public ObjectStorage<AutoRuleValue> getAutoRules() {
        return autoRules;
    }

    /**
     * The getter is spelled getCRMFields with capital CRM, unlike the camel-case names of the
     * other getters.
     */
    public ObjectStorage<CRMFieldInfoLight> getCRMFields() {
        return crmFields;
    }

    public ObjectStorage<AuthProfileValue> getAuthProfiles() {
        return authProfiles;
    }

    public ObjectStorage<IvrResourceLightValue> getIvrResources() {
        return ivrResources;
    }

    /**
     * Returns the IVR_DOMAIN_SCHEDULE storage, not the SUM_SCHEDULE one returned by
     * getSumSchedules.
     */
    public ObjectStorage<DomainScheduleValue> getSchedules() {
        return schedules;
    }
}
