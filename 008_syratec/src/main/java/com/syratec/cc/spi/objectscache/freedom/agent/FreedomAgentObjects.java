/*
 * Holds a fixed table from object type to the agent-side notifier that turns cache changes into
 * FreedomAgentMessenger calls. The table is filled once in a static initializer with twelve
 * entries, and the shown code does not change it afterwards. getNotifier returns null for any type
 * without an entry.
 */
package com.syratec.cc.spi.objectscache.freedom.agent;

import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;

import java.util.HashMap;
import java.util.Map;

public final class FreedomAgentObjects {
    /**
     * The map uses the raw notifier type, so callers must pair each type with values of the type
     * its notifier expects.
     */
    private static final Map<ObjectType, FreedomObjectNotifier> NOTIFIERS = new HashMap<>();

    static {
        NOTIFIERS.put(ObjectType.USER, new UserNotifier());
        NOTIFIERS.put(ObjectType.SKILL, new SkillNotifier());
        NOTIFIERS.put(ObjectType.CLASSIC_CONNECTOR, new ConnectorNotifier());
        NOTIFIERS.put(ObjectType.DISPOSITION, new DispositionNotifier());
        NOTIFIERS.put(ObjectType.PROFILE, new CampaignProfileNotifier());
        NOTIFIERS.put(ObjectType.SPEEDDIAL, new SpeedDialNotifier());
        NOTIFIERS.put(ObjectType.PROMPT, new PromptNotifier());
        NOTIFIERS.put(ObjectType.AGENT_GROUP, new AgentGroupNotifier());
        NOTIFIERS.put(ObjectType.CRM_FIELD, new ContactFieldNotifier());
        NOTIFIERS.put(ObjectType.CAMPAIGN, new CampaignNotifier());
        NOTIFIERS.put(ObjectType.REASONCODE, new ReasonCodeNotifier());
        NOTIFIERS.put(ObjectType.CAV, new CavNotifier());
    }

    public static FreedomObjectNotifier getNotifier(ObjectType objectType) {
        return NOTIFIERS.get(objectType);
    }

    private FreedomAgentObjects() {
    }
}
