/*
 * Lists the kinds of objects kept in object storages, each with a readable label and a
 * duplicatable flag read through isDuplicatebale. ObjectsCache keys its storages by these values.
 * ObjectStorageImpl sorts only DISPOSITION storages with a caller's comparator.
 */
package com.syratec.cc.objects;

public enum ObjectType
{
    CAV_GROUP("Call Attached Values group"),
    CAV("Call Attached Value"),
    CONFIG("Configuration"),
    CONNECTOR("Connector", true),
    CLASSIC_CONNECTOR("Classic Connector"),
    IVRSCRIPT("IVR script", true),
    DISPOSITION("Disposition", true),
    LIST("Dial list"),
    PROMPT("Prompt"),
    PROFILE("Campaign profile", true),
    CAMPAIGN("Campaign", true),
    AGENT_GROUP("Agent group", true),
    SKILL("Skill", true),
    USER("User", true),
    USER_PROFILE("User profile", true),
    SUM_SCHEDULE("SUM schedule"),
    TTSVOICE("TTS voice prompt"),
    CRM("Contact field type"),
    SPEEDDIAL("Speed dial"),
    REASONCODE("Reason code"),
    EMAIL_UPLOADED("Email uploaded file"),
    AUTO_RULE("Workflow rule"),
    CRM_FIELD("Contact field"),
    CAV_DISPOSITION("CCF entry"),
    LOCALE("Locale Value"),
    IVR_SCRIPT_ICON("IVR script icon"),
    OWNERSHIP("Object ownership"),
    AUTH_PROFILE("Auth profile"),
    IVR_RESOURCE("IVR resources", true),
    IVR_DOMAIN_SCHEDULE("IVR domain schedule");

    private final String name;

    private final boolean duplicatable;

    ObjectType(String name, boolean duplicatable)
    {
        this.name = name;
        this.duplicatable = duplicatable;
    }
    ObjectType(String name)
    {
        // Kinds given only a label are not duplicatable.
        this(name, false);
    }
    
    public String getName()
    {
        return name;
    }

    public boolean isDuplicatebale()
    {
        return this.duplicatable;
    }
}
