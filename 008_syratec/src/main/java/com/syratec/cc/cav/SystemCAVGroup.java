/*
 * Declares the fixed CAV groups every domain has and their predefined CAVs as static constants,
 * and builds CAVs for contact fields on demand. Each CAV constant is made by cav(), which also
 * adds it to its group's CAV collection. This works only because the static initializer runs the
 * field declarations in source order: the group constants come before their CAVs, and
 * SYSTEM_GROUPS comes after all of them. getSystemGroups and getSystemCAVs read the filled groups.
 * createCrmCAV and createCRMSystemCAVs return new CAV objects that are never added to any group.
 */
package com.syratec.cc.cav;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupFullValue;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The predefined (system) CAV groups of every domain and their CAVs. A group and its CAVs are
 * identified by negative system ids; a system CAV definition carries its system id as its id
 * too, so {@code getId()}, {@code getCavId()} and {@code getSystemId()} agree. The Customer group
 * also holds one CAV per contact field, whose system id is the field id.
 */
public final class SystemCAVGroup {

    /**
     * Group system ids run from -1 to -5, and each group's CAVs take ids from the matching negated
     * hundred block, e.g. group -1 holds -101 to -128 and group -3 holds -301 to -306. All of them
     * are negative, so CAVValueUtils.isCRM, which needs a positive system id, never takes them for
     * contact fields.
     */
    public static final long CALL_GROUP_SYSTEM_ID = -1L;
    public static final long CUSTOMER_GROUP_SYSTEM_ID = -2L;
    public static final long AGENT_GROUP_SYSTEM_ID = -3L;
    public static final long IVR_GROUP_SYSTEM_ID = -4L;
    public static final long OMNI_GROUP_SYSTEM_ID = -5L;

    /**
     * cav() copies each group's getId() and name into its CAVs' group reference, and
     * CAVValueUtils.getCAVGroupSystemId returns that id. So a Call CAV yields CALL_GROUP's id.
     */
    public static final CAVGroupFullValue CALL_GROUP =
            group(CALL_GROUP_SYSTEM_ID, "Call", "Call information");
    public static final CAVGroupFullValue CUSTOMER_GROUP =
            group(CUSTOMER_GROUP_SYSTEM_ID, "Customer", "Customer contact fields");
    public static final CAVGroupFullValue AGENT_GROUP =
            group(AGENT_GROUP_SYSTEM_ID, "Agent", "Agent information");
    public static final CAVGroupFullValue IVR_GROUP =
            group(IVR_GROUP_SYSTEM_ID, "IVR", "IVR script state");
    public static final CAVGroupFullValue OMNI_GROUP =
            group(OMNI_GROUP_SYSTEM_ID, "Omni", "Omni-channel interaction information");

    // Call
    public static final CAVFullValue CALL_SESSION_ID = cav(CALL_GROUP, -101, "session_id", "Call session ID", CRMFieldDataType.STRING);
    public static final CAVFullValue CALL_ID = cav(CALL_GROUP, -102, "call_id", "Call ID", CRMFieldDataType.NUMBER);
    public static final CAVFullValue CALL_TYPE = cav(CALL_GROUP, -103, "type", "Call type ID", CRMFieldDataType.NUMBER);
    public static final CAVFullValue CALL_TYPE_NAME = cav(CALL_GROUP, -104, "type_name", "Call type name", CRMFieldDataType.STRING);
    public static final CAVFullValue CALL_CAMPAIGN_NAME = cav(CALL_GROUP, -105, "campaign_name", "Campaign name", CRMFieldDataType.STRING);
    public static final CAVFullValue CALL_CAMPAIGN_ID = cav(CALL_GROUP, -106, "campaign_id", "Campaign ID", CRMFieldDataType.NUMBER);
    public static final CAVFullValue CALL_DOMAIN_NAME = cav(CALL_GROUP, -107, "domain_name", "Domain name", CRMFieldDataType.STRING);
    public static final CAVFullValue CALL_DOMAIN_ID = cav(CALL_GROUP, -108, "domain_id", "Domain ID", CRMFieldDataType.NUMBER);
    public static final CAVFullValue CALL_COMMENTS = cav(CALL_GROUP, -109, "comments", "Call comments", CRMFieldDataType.STRING);
    public static final CAVFullValue CALL_ANI = cav(CALL_GROUP, -110, "ANI", "Calling number", CRMFieldDataType.PHONE);
    public static final CAVFullValue CALL_DNIS = cav(CALL_GROUP, -111, "DNIS", "Called number", CRMFieldDataType.PHONE);
    public static final CAVFullValue CALL_DISPOSITION_ID = cav(CALL_GROUP, -112, "disposition_id", "Disposition ID", CRMFieldDataType.NUMBER);
    public static final CAVFullValue CALL_DISPOSITION_NAME = cav(CALL_GROUP, -113, "disposition_name", "Disposition name", CRMFieldDataType.STRING);
    public static final CAVFullValue CALL_START_TIMESTAMP = cav(CALL_GROUP, -114, "start_timestamp", "Call start time", CRMFieldDataType.DATE_TIME);
    public static final CAVFullValue CALL_END_TIMESTAMP = cav(CALL_GROUP, -115, "end_timestamp", "Call end time", CRMFieldDataType.DATE_TIME);
    public static final CAVFullValue CALL_LENGTH = cav(CALL_GROUP, -116, "length", "Call length", CRMFieldDataType.TIME_PERIOD);
    public static final CAVFullValue CALL_HANDLE_TIME = cav(CALL_GROUP, -117, "handle_time", "Call handle time", CRMFieldDataType.TIME_PERIOD);
    public static final CAVFullValue CALL_WRAPUP_TIME = cav(CALL_GROUP, -118, "wrapup_time", "Call wrap-up time", CRMFieldDataType.TIME_PERIOD);
    public static final CAVFullValue CALL_QUEUE_TIME = cav(CALL_GROUP, -119, "queue_time", "Call queue time", CRMFieldDataType.TIME_PERIOD);
    public static final CAVFullValue CALL_HOLD_TIME = cav(CALL_GROUP, -120, "hold_time", "Call hold time", CRMFieldDataType.TIME_PERIOD);
    public static final CAVFullValue CALL_PARK_TIME = cav(CALL_GROUP, -121, "park_time", "Call park time", CRMFieldDataType.TIME_PERIOD);
    public static final CAVFullValue CALL_BILL_TIME = cav(CALL_GROUP, -122, "bill_time", "Call bill time", CRMFieldDataType.TIME_PERIOD);
    public static final CAVFullValue CALL_SKILL_ID = cav(CALL_GROUP, -123, "skill_id", "Skill ID", CRMFieldDataType.NUMBER);
    public static final CAVFullValue CALL_SKILL_NAME = cav(CALL_GROUP, -124, "skill_name", "Skill name", CRMFieldDataType.STRING);
    public static final CAVFullValue CALL_NUMBER = cav(CALL_GROUP, -125, "number", "Dialed or calling customer number", CRMFieldDataType.PHONE);
    public static final CAVFullValue CALL_LANGUAGE = cav(CALL_GROUP, -126, "language", "Call language", CRMFieldDataType.STRING);
    public static final CAVFullValue CALL_MEDIATYPE = cav(CALL_GROUP, -127, "mediatype", "Media type of the interaction", CRMFieldDataType.STRING);
    public static final CAVFullValue CALL_TCPA_CONSENT_DATE = cav(CALL_GROUP, -128, "tcpa_consent_date", "Date of the TCPA consent", CRMFieldDataType.DATE_TIME);

    // Customer
    public static final CAVFullValue CUSTOMER_CRM_ID = cav(CUSTOMER_GROUP, -201, "contact_id", "Contact record ID", CRMFieldDataType.NUMBER);

    // Agent
    public static final CAVFullValue AGENT_ID = cav(AGENT_GROUP, -301, "id", "Agent ID", CRMFieldDataType.NUMBER);
    public static final CAVFullValue AGENT_USER_NAME = cav(AGENT_GROUP, -302, "user_name", "Agent user name", CRMFieldDataType.STRING);
    public static final CAVFullValue AGENT_FULL_NAME = cav(AGENT_GROUP, -303, "full_name", "Agent full name", CRMFieldDataType.STRING);
    public static final CAVFullValue AGENT_FIRST_AGENT = cav(AGENT_GROUP, -304, "first_agent", "ID of the first agent of the call", CRMFieldDataType.NUMBER);
    public static final CAVFullValue AGENT_STATION_ID = cav(AGENT_GROUP, -305, "station_id", "Agent station ID", CRMFieldDataType.STRING);
    public static final CAVFullValue AGENT_STATION_TYPE = cav(AGENT_GROUP, -306, "station_type", "Agent station type", CRMFieldDataType.STRING);

    // IVR
    public static final CAVFullValue IVR_ERROR_CODE = cav(IVR_GROUP, -401, "error_code", "Code of the last IVR error", CRMFieldDataType.NUMBER);
    public static final CAVFullValue IVR_ERROR_DESC = cav(IVR_GROUP, -402, "error_desc", "Description of the last IVR error", CRMFieldDataType.STRING);
    public static final CAVFullValue IVR_LAST_MODULE = cav(IVR_GROUP, -403, "last_module", "Last executed IVR module", CRMFieldDataType.STRING);
    public static final CAVFullValue IVR_LAST_STATE = cav(IVR_GROUP, -404, "last_state", "Last IVR state", CRMFieldDataType.STRING);
    public static final CAVFullValue IVR_QCB_ANI = cav(IVR_GROUP, -405, "qcb_ani", "Callback number of a queue callback", CRMFieldDataType.PHONE);

    // Omni
    public static final CAVFullValue OMNI_CAMPAIGN_SMS_NUMBER = cav(OMNI_GROUP, -501, "campaign_sms_number", "Campaign SMS number", CRMFieldDataType.PHONE);
    public static final CAVFullValue OMNI_CLIENT_SMS_NUMBER = cav(OMNI_GROUP, -502, "client_sms_number", "Client SMS number", CRMFieldDataType.PHONE);
    /**
     * Shares the name contact_id with CUSTOMER_CRM_ID but has type STRING rather than NUMBER.
     * Their full names, "Omni.contact_id" and "Customer.contact_id", keep them apart.
     */
    public static final CAVFullValue OMNI_CONTACT_ID = cav(OMNI_GROUP, -503, "contact_id", "Contact ID", CRMFieldDataType.STRING);
    public static final CAVFullValue OMNI_EMAIL = cav(OMNI_GROUP, -504, "email", "Email address", CRMFieldDataType.EMAIL);
    public static final CAVFullValue OMNI_EMAIL_HEADER = cav(OMNI_GROUP, -505, "email_header", "Email header", CRMFieldDataType.STRING);
    public static final CAVFullValue OMNI_EMAIL_PRIORITY = cav(OMNI_GROUP, -506, "email_priority", "Email priority", CRMFieldDataType.STRING);
    public static final CAVFullValue OMNI_EXTERNAL_ID = cav(OMNI_GROUP, -507, "external_id", "External ID", CRMFieldDataType.STRING);
    public static final CAVFullValue OMNI_INTERACTION_ID = cav(OMNI_GROUP, -508, "interaction_id", "Interaction ID", CRMFieldDataType.STRING);
    public static final CAVFullValue OMNI_LAST_AGENT_NAME = cav(OMNI_GROUP, -509, "last_agent_name", "Name of the last agent", CRMFieldDataType.STRING);
    public static final CAVFullValue OMNI_LAST_SKILL_NAME = cav(OMNI_GROUP, -510, "last_skill_name", "Name of the last skill", CRMFieldDataType.STRING);
    public static final CAVFullValue OMNI_MAIN_RECIPIENT = cav(OMNI_GROUP, -511, "main_recipient", "Main recipient", CRMFieldDataType.STRING);
    public static final CAVFullValue OMNI_NAME = cav(OMNI_GROUP, -512, "name", "Name", CRMFieldDataType.STRING);
    public static final CAVFullValue OMNI_PUBLISHED_TIME = cav(OMNI_GROUP, -513, "published_time", "Published time", CRMFieldDataType.DATE_TIME);
    public static final CAVFullValue OMNI_QUESTION = cav(OMNI_GROUP, -514, "question", "Question", CRMFieldDataType.STRING);
    public static final CAVFullValue OMNI_SOURCE = cav(OMNI_GROUP, -515, "source", "Source", CRMFieldDataType.STRING);
    public static final CAVFullValue OMNI_SUBJECT = cav(OMNI_GROUP, -516, "subject", "Subject", CRMFieldDataType.STRING);
    public static final CAVFullValue OMNI_TO = cav(OMNI_GROUP, -517, "to", "Recipients", CRMFieldDataType.STRING);
    public static final CAVFullValue OMNI_TOTAL_BODY_BYTES_SIZE = cav(OMNI_GROUP, -518, "total_body_bytes_size", "Body size in bytes", CRMFieldDataType.NUMBER);
    public static final CAVFullValue OMNI_TOTAL_BODY_CHARS_SIZE = cav(OMNI_GROUP, -519, "total_body_chars_size", "Body size in characters", CRMFieldDataType.NUMBER);

    /**
     * This must be declared after every group and CAV constant. Declared earlier, it would capture
     * the group fields while they are still null. Its order also sets the order of getSystemCAVs.
     */
    private static final List<CAVGroupFullValue> SYSTEM_GROUPS = Collections.unmodifiableList(
            java.util.Arrays.asList(CALL_GROUP, CUSTOMER_GROUP, AGENT_GROUP, IVR_GROUP, OMNI_GROUP));

    /**
     * Holds only static constants and factories; it is never instantiated.
     */
    private SystemCAVGroup() {
    }

    /**
     * The group's system id is passed as both the first and the last constructor argument, so the
     * group constant carries its negative id in both places.
     */
    private static CAVGroupFullValue group(long systemId, String name, String description) {
        return new CAVGroupFullValue(systemId, name, description, systemId);
    }

    /**
     * Used only in the static initializer to declare one predefined CAV of a group.
     */
    private static CAVFullValue cav(CAVGroupFullValue group, long systemId, String name, String description,
                                    CRMFieldDataType type) {
        // The system id fills both the first and third arguments, which by the class rule makes
        // the CAV's id and system id agree. The group is referenced by an id and name pair built
        // from the group, not by the group object itself.
        CAVFullValue cav = new CAVFullValue(systemId, name, systemId, description, type, null, false,
                NamedIdObject.Factory.create(group.getId(), group.getName()));
        // This registration is what puts the CAV into its group. A constant built without it would
        // be missing from getSystemCAVs and from ObsoleteCav's replacements.
        group.getCavs().add(cav);
        return cav;
    }

    /**
     * @return the system groups, each holding its predefined CAVs
     */
    public static Collection<CAVGroupFullValue> getSystemGroups() {
        // The list itself cannot be changed, but it holds the same group objects whose CAV
        // collections cav() filled.
        return SYSTEM_GROUPS;
    }

    /**
     * @return the predefined CAVs of every system group
     */
    public static Collection<CAVFullValue> getSystemCAVs() {
        // Builds a new list on each call, group by group in SYSTEM_GROUPS order: 28 Call, 1
        // Customer, 6 Agent, 5 IVR and 19 Omni CAVs, 59 in all. Contact-field CAVs are not
        // included, since createCrmCAV never adds to a group.
        List<CAVFullValue> result = new ArrayList<>();
        for (CAVGroupFullValue group : SYSTEM_GROUPS) {
            result.addAll(group.getCavs().getValues());
        }
        return result;
    }

    /**
     * The CAV of a contact field: named like the field, of its type and restrictions, with the
     * field id as system id.
     *
     * @param group the Customer group of the domain; null for the system definition
     */
    public static CAVFullValue createCrmCAV(CRMFieldInfoLight field, NamedIdObject<Long> group) {
        // With a null group the CAV points at the system Customer group (its id and name). Passing
        // a domain's Customer group makes the CAV point at that group instead.
        NamedIdObject<Long> cavGroup = group != null
                ? group
                : NamedIdObject.Factory.create(CUSTOMER_GROUP.getId(), CUSTOMER_GROUP.getName());
        // The id slot is null and the field id becomes the system id. For a field with id 7, isCRM
        // is true (7 > 0), so CAVFieldKeeper reads the value from the contact record by field
        // name. The field name is also used as the description.
        CAVFullValue cav = new CAVFullValue(null, field.getName(), field.getId(), field.getName(),
                field.getDataType(), null, false, cavGroup);
        // Each restriction passes through CRMFieldRestrictionValue.createCopy before it is added.
        // A field whose restrictions are null gets an empty list set on the CAV, not null.
        Collection<CRMFieldRestrictionValue> restrictions = new ArrayList<>();
        if (field.getRestrictions() != null) {
            for (CRMFieldRestrictionValue restriction : field.getRestrictions()) {
                restrictions.add(CRMFieldRestrictionValue.createCopy(restriction));
            }
        }
        cav.getFieldRestrictions().set(restrictions);
        return cav;
    }

    /**
     * One CAV per contact field, see {@link #createCrmCAV}.
     */
    public static Collection<CAVFullValue> createCRMSystemCAVs(Collection<? extends CRMFieldInfoLight> fields,
                                                               NamedIdObject<Long> group) {
        // A null fields collection throws NullPointerException here. Results follow the fields'
        // iteration order, and with a null group each CAV gets its own reference to the system
        // Customer group.
        List<CAVFullValue> result = new ArrayList<>(fields.size());
        for (CRMFieldInfoLight field : fields) {
            result.add(createCrmCAV(field, group));
        }
        return result;
    }
}
