/*
 * Builds named field descriptors for the Extents properties of an owning object, one public final
 * field per property except flags, which gets a list. The constructor appends ".Extents" to the
 * owner's full meta name and asks the root owner to create each descriptor under that path, with a
 * property name and a display label. This object takes its meta name and name from the root owner,
 * and the descriptors come from the root owner's factory methods rather than from this instance.
 * Every field is assigned once, in the constructor.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.FlagMetaField;
import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;
import com.syratec.logging.flags.ExtentsFlagsInfo;

import java.util.List;

/**
 * The type parameter T passes unchanged to MetaObject and to every MetaField, so each descriptor
 * carries the same T as the root owner given to the constructor.
 */
public class ExtentsBeanMetaObject<T> extends MetaObject<T> {
    /**
     * Descriptor for "entityVersion", which ExtentsLocal exposes only through a getter.
     */
    public final MetaField<T> ENTITYVERSION_META_FIELD;
    /**
     * Unlike the other properties, flags yield a list of FlagMetaField descriptors with a Long
     * value type, built from ExtentsFlagsInfo.FLAGS; ExtentsLocal holds the flags as a single
     * long.
     */
    public final List<FlagMetaField<T, Long>> FLAGS_META_FIELD;
    /**
     * Agent and supervisor counts; each property name, such as "numAgents", matches an
     * ExtentsLocal getter and setter pair such as getNumAgents and setNumAgents.
     */
    public final MetaField<T> NUMAGENTS_META_FIELD;
    public final MetaField<T> NUMSFAGENTS_META_FIELD;
    public final MetaField<T> NUMSUPERVISORS_META_FIELD;
    public final MetaField<T> NUMADTPLUSAGENTS_META_FIELD;
    public final MetaField<T> NUMNETSUITEPLUSAGENTS_META_FIELD;
    public final MetaField<T> NUMORACLEPLUSAGENTS_META_FIELD;
    public final MetaField<T> NUMMSDYNAMICSPLUSAGENTS_META_FIELD;
    public final MetaField<T> NUMZENDESKPLUSAGENTS_META_FIELD;
    public final MetaField<T> NUMSERVICENOWPLUSAGENTS_META_FIELD;
    public final MetaField<T> NUMWEBANALYTICSAGENTS_META_FIELD;
    public final MetaField<T> NUMVIDEOAGENTS_META_FIELD;
    public final MetaField<T> NUMMOBSUPERVISORS_META_FIELD;
    public final MetaField<T> NUMSUPERVISORSPLUS_META_FIELD;

    /**
     * Limits and add-ons; in ExtentsLocal agentDiscount is a double and maxRecordings has a getter
     * but no setter, while the rest are int with both.
     */
    public final MetaField<T> AGENTDISCOUNT_META_FIELD;
    public final MetaField<T> MAXAGENTS_META_FIELD;
    public final MetaField<T> MAXCONFERENCE_META_FIELD;
    public final MetaField<T> MAXRECORDINGS_META_FIELD;
    public final MetaField<T> ADDITIONALRECORDINGS_META_FIELD;
    public final MetaField<T> ADDITIONALOUTBOUNDLINES_META_FIELD;
    public final MetaField<T> ADDITIONALINBOUNDLINES_META_FIELD;
    public final MetaField<T> MAXUNIVERSALWFSESSIONS_META_FIELD;
    public final MetaField<T> MAXVIVRSESSIONS_META_FIELD;
    public final MetaField<T> MESSAGINGDEVELOPERUSERS_META_FIELD;
    public final MetaField<T> NUMINBOUNDLINES_META_FIELD;
    public final MetaField<T> NUMOUTBOUNDLINES_META_FIELD;
    public final MetaField<T> MAXUSERGROUPS_META_FIELD;
    public final MetaField<T> MAXRUNNINGCAMPAIGNS_META_FIELD;
    public final MetaField<T> MAXCRMCOLUMNS_META_FIELD;
    public final MetaField<T> MAXCCFFIELDS_META_FIELD;

    /**
     * Speech licence counts, split into free and paid for text-to-speech and for recognizers.
     */
    public final MetaField<T> FREETTSLICENCES_META_FIELD;
    public final MetaField<T> PAIDTTSLICENCES_META_FIELD;
    public final MetaField<T> FREERECOGNIZERLICENCES_META_FIELD;
    public final MetaField<T> PAIDRECOGNIZERLICENCES_META_FIELD;

    public final MetaField<T> MAXSCHEDULEDREPORTS_META_FIELD;
    public final MetaField<T> MAXCUSTOMREPORTS_META_FIELD;

    /**
     * Play and conference settings; maxPlayConferenceResourceUsage is the only float property in
     * ExtentsLocal.
     */
    public final MetaField<T> PLAYPAUSECONFERENCEWAIT_META_FIELD;
    public final MetaField<T> MAXPLAYFILESPERSKILL_META_FIELD;
    public final MetaField<T> MAXPLAYCONFERENCERESOURCEUSAGE_META_FIELD;

    public final MetaField<T> NICENAMEDAGENTLICENSES_META_FIELD;
    public final MetaField<T> NICESCREENRECORDINGLICENSES_META_FIELD;
    public final MetaField<T> NICEIEXLICENSES_META_FIELD;

    /**
     * Two descriptors for country data: "countryCodeFK" is a String with a setter in ExtentsLocal,
     * while "countryCode" returns a CountryCodeLocal with no setter.
     */
    public final MetaField<T> COUNTRYCODEFK_META_FIELD;
    public final MetaField<T> COUNTRYCODE_META_FIELD;

    /**
     * Dashboard, SMS and social agent counts, following the same pattern as the agent counts
     * above.
     */
    public final MetaField<T> NUMCLEARVIEWDASHBOARDAGENTS_META_FIELD;
    public final MetaField<T> NUMSMSAGENTS_META_FIELD;
    public final MetaField<T> NUMSOCIALAGENTS_META_FIELD;

    /**
     * rootOwner must be non-null, because its getMetaName and getName are called first; a null
     * directOwnerFullMetaName does not fail here, since Java string concatenation turns it into
     * "null.Extents".
     */
    public ExtentsBeanMetaObject(MetaObject<T> rootOwner, String directOwnerFullMetaName) {
        // The super call has to come first, so the identity is read straight from rootOwner; this
        // object shares the root owner's meta name and name instead of carrying the Extents path.
        super(rootOwner.getMetaName(), rootOwner.getName());
        // Alias for the root owner, so every descriptor below comes from the root owner's factory
        // methods and not from this instance.
        MetaObject<T> metaObject = rootOwner;
        // For example, an owner path of "Account" gives "Account.Extents", and every descriptor is
        // created under that one path.
        String fullMetaName = directOwnerFullMetaName + ".Extents";
        // The prefix stays null for every call below, so each label is generated from a null
        // prefix and the literal text alone.
        String labelPrefix = null;
        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion",
                generateFieldName(labelPrefix, "Entity Version"));
        // All flag descriptors come from one call on the shared ExtentsFlagsInfo.FLAGS definition
        // under the property name "flags", rather than being created one by one.
        FLAGS_META_FIELD = metaObject.createFlagMetaFields(fullMetaName,
                "flags",
                ExtentsFlagsInfo.FLAGS);
        NUMAGENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "numAgents",
                generateFieldName(labelPrefix, "Agents"));
        NUMSFAGENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "numSFAgents",
                generateFieldName(labelPrefix, "SF Agents"));
        NUMSUPERVISORS_META_FIELD = metaObject.createMetaField(fullMetaName, "numSupervisors",
                generateFieldName(labelPrefix, "Supervisors"));
        NUMADTPLUSAGENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "numADTPlusAgents",
                generateFieldName(labelPrefix, "ADT Plus Agents"));
        NUMNETSUITEPLUSAGENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "numNetsuitePlusAgents",
                generateFieldName(labelPrefix, "Netsuite Plus Agents"));
        NUMORACLEPLUSAGENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "numOraclePlusAgents",
                generateFieldName(labelPrefix, "Oracle Plus Agents"));
        NUMMSDYNAMICSPLUSAGENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "numMsDynamicsPlusAgents",
                generateFieldName(labelPrefix, "Ms Dynamics Plus Agents"));
        NUMZENDESKPLUSAGENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "numZendeskPlusAgents",
                generateFieldName(labelPrefix, "Zendesk Plus Agents"));
        NUMSERVICENOWPLUSAGENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "numServiceNowPlusAgents",
                generateFieldName(labelPrefix, "ServiceNow Plus Agents"));
        NUMWEBANALYTICSAGENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "numWebAnalyticsAgents",
                generateFieldName(labelPrefix, "Web Analytics Agents"));
        NUMVIDEOAGENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "numVideoAgents",
                generateFieldName(labelPrefix, "Video Agents"));
        NUMMOBSUPERVISORS_META_FIELD = metaObject.createMetaField(fullMetaName, "numMobSupervisors",
                generateFieldName(labelPrefix, "Mobile Supervisors"));
        NUMSUPERVISORSPLUS_META_FIELD = metaObject.createMetaField(fullMetaName, "numSupervisorsPlus",
                generateFieldName(labelPrefix, "Supervisors Plus"));
        // agentDiscount is a double in ExtentsLocal, yet it goes through the same createMetaField
        // call as the int counts.
        AGENTDISCOUNT_META_FIELD = metaObject.createMetaField(fullMetaName, "agentDiscount",
                generateFieldName(labelPrefix, "Agent Discount"));
        MAXAGENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "maxAgents",
                generateFieldName(labelPrefix, "Max Agents"));
        MAXCONFERENCE_META_FIELD = metaObject.createMetaField(fullMetaName, "maxConference",
                generateFieldName(labelPrefix, "Max Conference"));
        MAXRECORDINGS_META_FIELD = metaObject.createMetaField(fullMetaName, "maxRecordings",
                generateFieldName(labelPrefix, "Max Recordings"));
        // The label says "Recording Ports" while the property name is "additionalRecordings", so a
        // search by label and a search by property name need different terms.
        ADDITIONALRECORDINGS_META_FIELD = metaObject.createMetaField(fullMetaName, "additionalRecordings",
                generateFieldName(labelPrefix, "Additional Recording Ports"));
        ADDITIONALOUTBOUNDLINES_META_FIELD = metaObject.createMetaField(fullMetaName, "additionalOutboundLines",
                generateFieldName(labelPrefix, "Additional Outbound Lines"));
        ADDITIONALINBOUNDLINES_META_FIELD = metaObject.createMetaField(fullMetaName, "additionalInboundLines",
                generateFieldName(labelPrefix, "Additional Inbound Lines"));
        MAXUNIVERSALWFSESSIONS_META_FIELD = metaObject.createMetaField(fullMetaName, "maxUniversalWfSessions",
                generateFieldName(labelPrefix, "Max Universal Wf Sessions"));
        MAXVIVRSESSIONS_META_FIELD = metaObject.createMetaField(fullMetaName, "maxVivrSessions",
                generateFieldName(labelPrefix, "Max Vivr Sessions"));
        MESSAGINGDEVELOPERUSERS_META_FIELD = metaObject.createMetaField(fullMetaName, "messagingDeveloperUsers",
                generateFieldName(labelPrefix, "Messaging Developer Users"));
        NUMINBOUNDLINES_META_FIELD = metaObject.createMetaField(fullMetaName, "numInboundLines",
                generateFieldName(labelPrefix, "Num Inbound Lines"));
        NUMOUTBOUNDLINES_META_FIELD = metaObject.createMetaField(fullMetaName, "numOutboundLines",
                generateFieldName(labelPrefix, "Num Outbound Lines"));
        // Property "maxUserGroups" is labelled "Max Skill Groups", so the label and the property
        // name use different words.
        MAXUSERGROUPS_META_FIELD = metaObject.createMetaField(fullMetaName, "maxUserGroups",
                generateFieldName(labelPrefix, "Max Skill Groups"));
        MAXRUNNINGCAMPAIGNS_META_FIELD = metaObject.createMetaField(fullMetaName, "maxRunningCampaigns",
                generateFieldName(labelPrefix, "Max Running Campaigns"));
        // Property "maxCRMColumns" is labelled "Max CRM Fields".
        MAXCRMCOLUMNS_META_FIELD = metaObject.createMetaField(fullMetaName, "maxCRMColumns",
                generateFieldName(labelPrefix, "Max CRM Fields"));
        MAXCCFFIELDS_META_FIELD = metaObject.createMetaField(fullMetaName, "maxCCFFields",
                generateFieldName(labelPrefix, "Max Custom Call Fields"));
        FREETTSLICENCES_META_FIELD = metaObject.createMetaField(fullMetaName, "freeTtsLicences",
                generateFieldName(labelPrefix, "Free TTS Licenses"));
        PAIDTTSLICENCES_META_FIELD = metaObject.createMetaField(fullMetaName, "paidTtsLicences",
                generateFieldName(labelPrefix, "Paid TTS Licences"));
        FREERECOGNIZERLICENCES_META_FIELD = metaObject.createMetaField(fullMetaName, "freeRecognizerLicences",
                generateFieldName(labelPrefix, "Free Recognizer Licences"));
        PAIDRECOGNIZERLICENCES_META_FIELD = metaObject.createMetaField(fullMetaName, "paidRecognizerLicences",
                generateFieldName(labelPrefix, "Paid Recognizer Licences"));
        MAXSCHEDULEDREPORTS_META_FIELD = metaObject.createMetaField(fullMetaName, "maxScheduledReports",
                generateFieldName(labelPrefix, "Max Scheduled Reports"));
        MAXCUSTOMREPORTS_META_FIELD = metaObject.createMetaField(fullMetaName, "maxCustomReports",
                generateFieldName(labelPrefix, "Max Custom Reports"));
        // The label spells out what the short name "playPauseConferenceWait" holds; ExtentsLocal's
        // setter calls its argument timerInterval.
        PLAYPAUSECONFERENCEWAIT_META_FIELD = metaObject.createMetaField(fullMetaName, "playPauseConferenceWait",
                generateFieldName(labelPrefix, "Play Pause Wait Before Conference Release"));
        MAXPLAYFILESPERSKILL_META_FIELD = metaObject.createMetaField(fullMetaName, "maxPlayFilesPerSkill",
                generateFieldName(labelPrefix, "Max Play Files Per Skill"));
        MAXPLAYCONFERENCERESOURCEUSAGE_META_FIELD = metaObject.createMetaField(fullMetaName, "maxPlayConferenceResourceUsage",
                generateFieldName(labelPrefix, "Play Conference Resource Usage Limit"));
        NICENAMEDAGENTLICENSES_META_FIELD = metaObject.createMetaField(fullMetaName, "niceNamedAgentLicenses",
                generateFieldName(labelPrefix, "NICE Named Agent Licenses"));
        NICESCREENRECORDINGLICENSES_META_FIELD = metaObject.createMetaField(fullMetaName, "niceScreenRecordingLicenses",
                generateFieldName(labelPrefix, "NICE Screen Recording Licenses"));
        NICEIEXLICENSES_META_FIELD = metaObject.createMetaField(fullMetaName, "niceIexLicenses",
                generateFieldName(labelPrefix, "NICE IEX Licenses"));
        // Both country descriptors share the label "Country Code", so only the property name tells
        // them apart.
        COUNTRYCODEFK_META_FIELD = metaObject.createMetaField(fullMetaName, "countryCodeFK",
                generateFieldName(labelPrefix, "Country Code"));
        COUNTRYCODE_META_FIELD = metaObject.createMetaField(fullMetaName, "countryCode",
                generateFieldName(labelPrefix, "Country Code"));
        NUMCLEARVIEWDASHBOARDAGENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "numClearViewDashboardAgents",
                generateFieldName(labelPrefix, "ClearView Dashboard Agents"));
        NUMSMSAGENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "numSMSAgents",
                generateFieldName(labelPrefix, "SMS Agents"));
        NUMSOCIALAGENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "numSocialAgents",
                generateFieldName(labelPrefix, "Social Agents"));
    }

}
