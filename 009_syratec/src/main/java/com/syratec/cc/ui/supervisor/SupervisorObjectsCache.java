/*
 * Holds the client-side storages for supervisor configuration objects and puts translations into
 * their names as values are loaded. The constructor creates one storage per object type and
 * registers each with the base cache through putStorage. Most storages get a Transformer that
 * swaps names, and for dispositions also descriptions, for entries in cfgTranslations. Store runs
 * its transformer over every collection given to init or update before passing it to
 * ObjectStorageImpl. Translations are looked up only when values arrive, so values loaded before
 * initializeTranslations keep their original text until a later update.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.interfaces.AgentConfigTranslationValue;
import com.syratec.cc.interfaces.I18nObjectField;
import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.cc.interfaces.SpeedDialLightValue;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.supervisor.SupervisorAgentGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorCampaignValue;
import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;
import com.syratec.cc.interfaces.supervisor.SupervisorListValue;
import com.syratec.cc.interfaces.supervisor.SupervisorProfileValue;
import com.syratec.cc.interfaces.supervisor.SupervisorReasonCodeValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectStorageImpl;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.ObjectsCache;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Transformer;

public class SupervisorObjectsCache extends ObjectsCache {

    private final ObjectStorage<SupervisorDispositionValue> dispositions;
    private final ObjectStorage<SupervisorListValue> lists;
    private final ObjectStorage<SupervisorProfileValue> profiles;
    private final ObjectStorage<SupervisorCampaignValue> campaigns;
    private final ObjectStorage<SupervisorAgentGroupValue> agentGroups;
    private final ObjectStorage<SupervisorUserGroupValue> skills;
    private final ObjectStorage<SupervisorUserValue> users;
    private final ObjectStorage<SpeedDialLightValue> speedDials;
    private final ObjectStorage<SupervisorReasonCodeValue> reasonCodes;


    /**
     * Maps each I18nObjectType to a map from object id to its translation; it stays empty until
     * initializeTranslations runs.
     */
    private final Map<I18nObjectType, Map<Long, AgentConfigTranslationValue>> cfgTranslations;

    public SupervisorObjectsCache() {
        dispositions = createStorage(ObjectType.DISPOSITION,
                    new Transformer<SupervisorDispositionValue, SupervisorDispositionValue>() {
                        public SupervisorDispositionValue transform(SupervisorDispositionValue input) {
                            // Builds a new disposition with translated name and description and
                            // copies the id, flags and system result; the input object is left
                            // unchanged.
                            return new SupervisorDispositionValue(input.getId(),
                                    translateConfigItem(I18nObjectType.DISPOSITION, I18nObjectField.NAME, input.getId(), input.getName()),
                                    input.getFlags(),
                                    translateConfigItem(I18nObjectType.DISPOSITION, I18nObjectField.DESCRIPTION, input.getId(), input.getDescription()),
                                    input.getSystemResult());
                        }
                    }
        );
        lists = createStorage(ObjectType.LIST);

        profiles = createStorage(ObjectType.PROFILE);
        // Campaigns use the second Store constructor, which gives the name shown for a null id and
        // a TreeMap.
        campaigns = createStorage(ObjectType.CAMPAIGN, UserFormatConstants.NONE_STRING,
                new Transformer<SupervisorCampaignValue, SupervisorCampaignValue>() {
                    public SupervisorCampaignValue transform(SupervisorCampaignValue input) {
                        // Unlike dispositions, the campaign transformer changes the incoming
                        // object in place and returns that same object.
                        input.setName(translateConfigItem(I18nObjectType.CAMPAIGN, I18nObjectField.NAME, input.getId(), input.getName()));
                        return input;
                    }
                });

        agentGroups = createStorage(ObjectType.AGENT_GROUP);
        // Skills use the default-skill text as the name for a null id and translate skill names in
        // place.
        skills = createStorage(ObjectType.SKILL, UserFormatConstants.MSG_DEFAULT_SKILL_STRING,
                new Transformer<SupervisorUserGroupValue, SupervisorUserGroupValue>() {
                    public SupervisorUserGroupValue transform(SupervisorUserGroupValue input) {
                        input.setName(translateConfigItem(I18nObjectType.SKILL, I18nObjectField.NAME, input.getId(), input.getName()));
                        return input;
                    }
                });

        users = createStorage(ObjectType.USER, UserFormatConstants.NONE_STRING, new Transformer<SupervisorUserValue, SupervisorUserValue>() {
            public SupervisorUserValue transform(SupervisorUserValue input) {
                // User names are not translated; only the skill-group names inside each user's
                // skill levels are. A null skill collection is skipped.
                Collection<UserSkillLevelValue> userSkillLevels = input.getUserSkillLevels();
                if (userSkillLevels != null) {
                    for (UserSkillLevelValue skill : userSkillLevels) {
                        skill.setUserGroupName(
                                translateConfigItem(I18nObjectType.SKILL, I18nObjectField.NAME, skill.getUserGroupId(), skill.getUserGroupName()));
                    }
                }
                return input;
            }
        });
        speedDials = createStorage(ObjectType.SPEEDDIAL);
        reasonCodes = createStorage(ObjectType.REASONCODE, new Transformer<SupervisorReasonCodeValue, SupervisorReasonCodeValue>() {
            public SupervisorReasonCodeValue transform(SupervisorReasonCodeValue input) {
                // Builds a new reason code that carries only the id and the translated name.
                return new SupervisorReasonCodeValue(input.getId(), translateConfigItem(I18nObjectType.REASON_CODE, I18nObjectField.NAME, input.getId(), input.getName()));
            }
        });

        // The transformers above read this map only when they run, not when they are created, so
        // assigning it after them works.
        cfgTranslations = new HashMap<I18nObjectType, Map<Long, AgentConfigTranslationValue>>();
    }


    public void initializeTranslations(Collection<AgentConfigTranslationValue> configurationTranslations) {
        // Every type is reset to a fresh empty map, so calling this again drops earlier
        // translations, and types with no entries still get a map.
        for (I18nObjectType type : I18nObjectType.values()) {
            cfgTranslations.put(type, new HashMap<Long, AgentConfigTranslationValue>());
        }
        for (AgentConfigTranslationValue value : configurationTranslations) {
            Map<Long, AgentConfigTranslationValue> map = cfgTranslations.get(value.getObjectTextKey().getObjectType());
            // When two translations share a type and object id, the later one replaces the
            // earlier.
            map.put(value.getObjectTextKey().getObjectId(), value);
        }        
    }


    public ObjectStorage<SupervisorDispositionValue> getDispositions() {
        return dispositions;
    }

    public ObjectStorage<SupervisorListValue> getLists() {
        return lists;
    }

    public ObjectStorage<SupervisorProfileValue> getProfiles() {
        return profiles;
    }

    public ObjectStorage<SupervisorCampaignValue> getCampaigns() {
        return campaigns;
    }

    public ObjectStorage<SupervisorAgentGroupValue> getAgentGroups() {
        return agentGroups;
    }

    public ObjectStorage<SupervisorUserGroupValue> getSkills() {
        return skills;
    }

    public ObjectStorage<SupervisorUserValue> getUsers() {
        return users;
    }

    public ObjectStorage<SpeedDialLightValue> getSpeedDials() {
        return speedDials;
    }

    public ObjectStorage<SupervisorReasonCodeValue> getReasonCodes() {
        return reasonCodes;
    }

    public String translateConfigItem(
            I18nObjectType type, I18nObjectField field, Long objectId, String value) {
        Map<Long, AgentConfigTranslationValue> map = cfgTranslations.get(type);
        // Before initializeTranslations the map is null and the given value is returned;
        // afterwards, a campaign with id 7 and a stored translation returns that translation, and
        // any other id returns the input name.
        AgentConfigTranslationValue actValue = map == null ? null : map.get(objectId);
        return actValue == null ? value : actValue.getValue();
    }


    /**
     * Each storage is registered with the base cache through putStorage before it is returned to
     * the constructor.
     */
    protected <T extends NamedIdObject<Long>> ObjectStorage<T> createStorage(ObjectType objectType,
                                                                             Transformer<T, T> transformer) {
        ObjectStorage<T> storage = new Store<T>(objectType, transformer);
        putStorage(storage);
        return storage;
    }

    protected <T extends NamedIdObject<Long>> ObjectStorage<T> createStorage(ObjectType objectType, String nameForNullId,
                                                                             Transformer<T, T> transformer) {
        ObjectStorage<T> storage = new Store<T>(objectType, nameForNullId, transformer);
        putStorage(storage);
        return storage;
    }

    private final class Store<T extends NamedIdObject<Long>> extends ObjectStorageImpl<T> {

        private final Transformer<T, T> transformer;

        public Store(ObjectType objectType, Transformer<T, T> transformer) {
            super(objectType);
            this.transformer = transformer;
        }

        public Store(ObjectType objectType, String nameForNullId, Transformer<T, T> transformer) {
            // Passes the null-id name and a new TreeMap to ObjectStorageImpl; the first
            // constructor gives neither.
            super(objectType, nameForNullId, new TreeMap<Long, T>());
            this.transformer = transformer;
        }

        @Override
        public void init(Collection<T> values) {
            // CollectionUtils.collect gathers the transformer's outputs into a new collection,
            // leaving the caller's collection itself unchanged (though some transformers change
            // its elements).
            Collection<T> valuesToProceed = (transformer == null) ? values : CollectionUtils.collect(values, transformer);

            super.init(valuesToProceed);
        }

        @Override
        public void update(Collection<T> values, boolean copyInstances) {
            // Runs the same transformation before updates, and passes copyInstances through
            // unchanged.
            Collection<T> valuesToProceed = (transformer == null) ? values : CollectionUtils.collect(values, transformer);

            super.update(valuesToProceed, copyInstances);
        }
    }
}
