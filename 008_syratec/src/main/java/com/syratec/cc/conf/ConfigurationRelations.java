/*
 * Links each ObjectType to the set of value classes of its child types, built once when the class
 * loads. The first static block registers a value class for each type in confClasses, with null
 * for types that have none. The second block walks Relations.getChildren for every ObjectType and
 * keeps only children that have a non-null class. of and isObjectChildOf read that precomputed
 * map. The textual order of the static blocks matters, because the second one reads confClasses.
 */
package com.syratec.cc.conf;

import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Relations;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.AutoRuleValue;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupValue;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.CustomResourceValue;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.ObjectOwnershipValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.interfaces.PDEmailUploadedFileFullValue;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.UserGroupValue;
import com.syratec.cc.interfaces.UserProfileKeyValue;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.google.common.annotations.VisibleForTesting;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A helper class that matches ObjectType with entity classes that owns.
 * 
 * When ObjectType mapping is added to one of the parents (for example
 * relations.put(DOMAIN_SETTINGS, of(AGENT_GROUP));) you need to supply
 * corresponding entity class to confClasses map. Otherwise that child type
 * is left out of the parent's related classes.
 */
public class ConfigurationRelations {

    /**
     * EnumMap allows null values, so types mapped to null and types never put both give null from
     * get. Both are skipped the same way when the relations are built.
     */
    private static final Map<ObjectType, Class<?>> confClasses = new EnumMap<>(ObjectType.class);

    static {
        confClasses.put(ObjectType.AUTO_RULE, AutoRuleValue.class);
        confClasses.put(ObjectType.CALLBACK, CallbackValue.class);
        confClasses.put(ObjectType.CAMPAIGN, PDCampaignValue.class);
        confClasses.put(ObjectType.CONNECTOR, ConnectorLightValue.class);
        confClasses.put(ObjectType.DIAL_LIST, PDListValue.class);
        confClasses.put(ObjectType.DIAL_PROFILE, DialProfileValue.class);
        confClasses.put(ObjectType.DISPOSITION, PDDispositionValue.class);
        confClasses.put(ObjectType.EMAIL_UPLOADED_FILE, PDEmailUploadedFileFullValue.class);
        confClasses.put(ObjectType.IVR, IvrScriptValue.class);
        confClasses.put(ObjectType.PROMPT, PromptValue.class);
        confClasses.put(ObjectType.REASON_CODE, ReasonCodeLightValue.class);
        confClasses.put(ObjectType.USER, UserKeyValue.class);
        confClasses.put(ObjectType.USER_GROUP, UserGroupValue.class);
        confClasses.put(ObjectType.AGENT_GROUP, AgentGroupFullValue.class);
        confClasses.put(ObjectType.USER_PROFILE, UserProfileKeyValue.class);
        confClasses.put(ObjectType.CUST_RESOURCE, CustomResourceValue.class);
        confClasses.put(ObjectType.CAV, CAVFullValue.class);
        confClasses.put(ObjectType.CAV_GROUP, CAVGroupValue.class);
        confClasses.put(ObjectType.OWNERSHIP, ObjectOwnershipValue.class);
        confClasses.put(ObjectType.AUTH_PROFILE, AuthProfileValue.class);
        confClasses.put(ObjectType.IVR_DOMAIN_SCHEDULE, DomainScheduleValue.class);
        // These null entries are still keys, so they appear in the view returned by
        // getConfiguredClasses.
        confClasses.put(ObjectType.CRM_FIELD, null);
        confClasses.put(ObjectType.DOMAIN_SETTINGS, null);
        confClasses.put(ObjectType.CCF, null);
        confClasses.put(ObjectType.WORKSHEET, null);
        confClasses.put(ObjectType.VOICE_MAIL, null);
        confClasses.put(ObjectType.TTS_VOICE, null);
        confClasses.put(ObjectType.SUM, null);
        confClasses.put(ObjectType.SPEED_DIAL, null);
        confClasses.put(ObjectType.RECORDING, null);
        confClasses.put(ObjectType.LEAD, null);
        confClasses.put(ObjectType.DNIS, null);
        confClasses.put(ObjectType.DIALING_RULE, null);
    }

    private ConfigurationRelations() {}
    
    /**
     * Holds an entry for every ObjectType, possibly an empty set, so of returns a set for any
     * non-null type.
     */
    private static final Map<ObjectType, HashSet<Class<?>>> allRelations;
    
    static {
        allRelations = new EnumMap<>(ObjectType.class);
        for (ObjectType type : ObjectType.values()) {
            HashSet<Class<?>> set = new HashSet<>();
            List<ObjectType> children = Relations.getChildren(type);
            // A type whose getChildren result is null still gets an empty set.
            if (children != null) {
                for (ObjectType child : children) {
                    Class<?> confClass = confClasses.get(child);
                    // For example, if DOMAIN_SETTINGS had children AGENT_GROUP and CRM_FIELD, its
                    // set would hold only AgentGroupFullValue.class, because CRM_FIELD maps to
                    // null.
                    if (confClass != null) {
                        set.add(confClass);
                    }
                }
            }
            allRelations.put(type, set);
        }
    }

    /**
     * Returns the stored set itself, not a copy, so any change a caller makes is seen by every
     * later lookup.
     */
    public static Set<Class<?>> of(ObjectType type) {
        return allRelations.get(type);
    }
    
    /**
     * True when entity is an instance of any child class of parentType, subclasses included
     * through isInstance. A null entity gives false, and so does a type with no mapped children.
     */
    public static boolean isObjectChildOf (ObjectType parentType, Object entity) {
        Set<Class<?>> relatedChildClasses = allRelations.get(parentType);
        for (Class<?> childClass : relatedChildClasses) {
            if (childClass.isInstance(entity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read-only view of confClasses, null values included, so tests can check that each type is
     * registered.
     */
    @VisibleForTesting
    static Map<ObjectType, Class<?>> getConfiguredClasses() {
        return Collections.unmodifiableMap(confClasses);
    }
}
