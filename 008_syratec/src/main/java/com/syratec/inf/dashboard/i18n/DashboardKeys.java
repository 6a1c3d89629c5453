/*
 * Builds a fixed, in-memory catalogue of English display texts for a dashboard and serves it as
 * key-to-text tables or writes part of it to per-locale JSON files. The static initializer fills
 * one shared list through four helpers, each of which adds a key prefix such as "widget.name." or
 * "metadata.desc." to the short key it is given. The two package-level getters turn that list into
 * a new Hashtable on each call, either with the English texts or with texts prefixed "RU ". A
 * standalone main method takes only the widget, dashboard and label entries, prefixes their texts
 * with the upper-cased locale for every locale except en-US, and writes one JSON document per
 * locale.
 */
package com.syratec.inf.dashboard.i18n;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds no instance state; everything lives in the static list, so all callers share the same
 * catalogue and it is complete as soon as the class is initialised.
 */
public class DashboardKeys {
    /**
     * Registration order is kept: widgets first, then dashboards, labels and metadata, in the
     * order of the calls below. That order decides which text wins when a key repeats in the
     * Hashtable getters, and the order of resources in the JSON files. The field initializer sits
     * above the static block, and Java runs static initializers in source order, so the list
     * already exists when the block's first add call runs. Duplicate keys are allowed in the list;
     * nothing checks for them here.
     */
    private static ArrayList<KeyValue> values = new ArrayList<>();

    // @formatter:off
    static {
        // widgets
        addWidgetKey("agentSLA",
                     "Agents SLA",
                     "This is a side-by-side Vertical Bar chart with three bars for each agent. The bars show Average Handle Time; Average Progress Time, and Max Handle time in absolute numbers. Clickable legend to control what SLAs in the graph are displayed. Also shows 'Fastest' and 'Slowest' SLAs by minute in the upper, right-hand corner of the graph.");
        // Each widget call adds two entries, name then description, so this call yields
        // "widget.name.agentsOutreached" = "Outreach Summary" and "widget.desc.agentsOutreached" =
        // the long text. The "<br><br>" inside the text is stored and exported as literal
        // characters.
        addWidgetKey("agentsOutreached",
                     "Outreach Summary",
                     "Stacked Vertical Bar Chart showing outreach by agent with sentiment break-down and totals over time period chosen. Shows trend icon at top of each bar and clickable legend for sentiment.<br><br>The Outreach Summary Dashboard gives you a view of each Agent's Outreach statistics broken-down by Positive sentiment, Negative sentiment, Neutral Sentiment, and also those posts identified as spam that were closed by the agent. This is a particularly useful view of agent activity because it gives the Supervisor an understanding of whether or not certain agents are 'avoiding' Negative sentiment posts, or spending a relatively large effort in dispositioning non-relevant items.");
        addWidgetKey("clustersSummary",
                     "Clusters Summary",
                     "Stacked Vertical Bar Chart showing each cluster with sentiment break-down and totals over time period chosen. Shows trend icon at top of each bar and clickable legend for sentiment.");
        addWidgetKey("groupSLA",
                     "Groups SLA",
                     "Side-By-Side Comparison of Group Averages and Group Maximum SLA metrics. Group SLA Averages are a Stacked Vertical Bar Chart with mouse-overs that show actual time and clickable legend on chosen metrics. Group SLA Maximums is also a Stacked Vertical Bar chart that works the same way but showing Max (worst case) SLAs.");
        addWidgetKey("spamSummary",
                     "Spam Summary",
                     "Combination Bar / Line Chart displaying total Spam count for each period broken down by items automatically marked as Spam versus manual tagged items and corrections.<br><br>The Spam Summary Dashboard provides an understanding of how well trained the Natural Language Understanding (NLU / NLP) engine is and how it is performing. The gray columns represent the total number of posts for each time period. The green line represents the posts over the same period that were automatically marked as 'Spam' by the system. The dark gray and red lines show how many of the posts were manually marked or corrected by agents.");
        // The formula quoted inside this description is only display text. Nothing in this class
        // parses or evaluates it, and it is exported word for word like any other description.
        addWidgetKey("influenceRelevency",
                     "Top Voices",
                     "Two Charts side by side: a) Scatter chart plotting relative volume of top author posts on the X Axis against public influence score (Klout) of authors on the Y Axis. Volume is relative to the volume of posts of the other authors; b) Horizontal Stacked Bar Chart. The calculation for 'Top Author' is based on an Influence Score from 0 to 100 and the number of posts from 1 to 100.  We double the post value in the calculation: 'if(lvTotalPosts > 100) lvTotalPosts = 100; return influenceScore + (lvTotalPosts * 2);'  The Top Voices Dashboard provides an understanding of which Authors have the most influence, and how prolific they are in creating posts in the last 15 days. The Reports Tab version of 'Top Voices' allows you to reach back further in time. The Dashboard has two parts: a) An Influence / Post Volume Map (left); and b) an Author Ranking Grid (right).");
        addWidgetKey("suggestedCluster",
                     "Trending Topics",
                     "Trending Topics are represented by unique 'Word Clouds' in which words and phrases are overlaid on close proximity to one another. The size and thickness of the font for each word or phrase indicates the relative weight of that word or phrase in the word cloud. Word clouds are automatically calculated by the Natural Language Processing Engine and updated automatically each day.<br><br>The Trending Topics Dashboard is related to the 'Conversation Topics' you see in the Post Detail pane in the Agent Console Main Screen. Here, the trending topics of the last 24 hours are automatically displayed as 'Word Clouds.' This is a particularly useful Dashboard because it allows managers to decide if they want to create rules on a certain Trending Topic so it can be automatically dispositioned as 'closed' or 'transferred' to a certain Agent Group. This is useful if the Trending Topic in question is either not actionable or can be set aside for specific agents.");
        addWidgetKey("topSources",
                     "Top Sources By Sentiment",
                     "Stacked horizontal bar chart showing breakdown of each data source (i.e. Twitter, Facebook, Blog, etc.) by sentiment with percentages. Mouse-over provides absolute number in each cluster segment. Clickable legend allows selection of specific sentiment.");
        addWidgetKey("volumeTrend",
                     "Volume Trend",
                     "The Volume Trend Dashboard is a Line Chart representing data for the last 24 hours. A trend arrow indicates the change from the previous 24 hours. Absolute numbers are shown as totals for each period adjacent to each line and a separate line for each sentiment.  (In the Reports Tab, the daily total at the top of the chart for each day and grand total of all time periods chosen at the top of the display). Here, the Dashboard version shows only hourly intervals. The Volume Trend Dashboard also shows a break-down of overall Post Volume by Sentiment. The legend provides the color-coding for Total, Positive, Neutral, and Negative Sentiment. You will also see a 'Trend Triangle' that indicates the overall volume trend compared to the previous periods.");
        addWidgetKey("outreachEngagement",
                     "Workload Summary",
                     "This is a side-by-side display. On the left is a horizontal bar chart general SLA data; On the right is a pie chart with dispositions displayed as percentages. Mouse-overs on pie chart provide absolute numbers.<br><br>The graph on the left provides horizontal bars depicting the break-down of post volume over the last 24 hours. The metrics are all based on SLA metrics including Not Reviewed Spam, Not Reviewed, Assigned, In Progress and Closed Last 24 Hours. The graph on the right shows the percentage distribution of all dispositions in the last 24 hours.");
        addWidgetKey("profileSummary",
                     "Profile Summary",
                     "Mash-up widget showing: a) Volume over last 24 hours with an arrow indicating trend, absolute numbers showing change from previous period; b) Sentiment, same as Volume but broken down by positive, negative, neutral; c) Gender based on known gender of author of posts during the last 24 hours broken down by male, female, unknown; d) Top Sources including absolute volume over last 24 hours and percentage of whole; e) Clusters, Volume of posts in each cluster over past 24 hours.");

        // The + joins of string literals form a single compile-time constant, so the spaces at the
        // start or end of each piece are the only separators. For example, "...handle times." + "
        // You can..." gives one space, and the two leading spaces on the later pieces give double
        // spaces in the stored text.
        addWidgetKey("agentGroupOnCallTime",
                     "Call Time by Agent Group",
                     "In this stacked bar chart by agent group, you can monitor for each agent group up to 5 groups the average handle times." +
                     " You can filter by three metrics that comprise the average handle time per agent group. You can also set a custom threshold for each metric." +
                     "  Each stacked column will be broken down with the following metrics:" +
                     "  Average Talk Time, Average Wrap Time and Average Hold/Park Time.");
        addWidgetKey("campaignHandledVsAbandonedCalls",
                     "Campaign Handled vs Abandoned Calls",
                     "In this chart, you can monitor for each campaign (max 5) the calls handled and calls abandoned. " +
                     "You can set thresholds for warning and high for each metric.");
        addWidgetKey("agentIdleNotReady",
                     "Agent Idle Time",
                     "In this chart, you can monitor for each agent group (max 5) the agents average idle and not ready times." +
                     " You can set warning and high threshold warnings for each metric.");
        addWidgetKey("agentGroupServiceLevel",
                     "Agent Metrics",
                     "You can monitor for an agent skill group a particular metric such as average handle time and set " +
                     "your custom thresholds to notify you when that agent skill metric has exceeded that threshold.  " +
                     "You will be able to choose one agent skill group and one metric to display in this gauge: Average " +
                     "Handle Time, Average Call Time, Average Wrap Time, Average Internal Call Time, Average Hold Time, " +
                     "Average Idle Time, Average Not Ready Time");
        addWidgetKey("agentStatisticsMultiGrid",
                     "Agent Statistics",
                     "In this chart, you can monitor statistics for each agent in a multi-grid view. " +
                     "You can choose the metrics you want to display from a list of 26 " +
                     "metrics and set warning and critical threshold levels for each metric.");
        addWidgetKey("ACDStatus",
                     "ACD Status",
                     "You can monitor for an agent skill group a particular metric such as average handle time and set " +
                     "your custom thresholds to notify you when that agent skill metric has exceeded that threshold.  " +
                     "You will be able to choose one agent skill group and one metric to display in this gauge: Agents " +
                     "Logged In, Agents Ready For Calls, Agents Not Ready For Calls, Agents On Call, Calls In Queue, " +
                     "Queue Call Backs, Longest Queue Time, Current Longest Queue Time, Voicemails In Queue, Voicemails " +
                     "In Progress, Total Voicemails, Agents Ready For Voicemails.");
        addWidgetKey("campaignInboundStatisticsMultiGrid",
                     "Inbound Campaign Statistics",
                     "In this chart, you can monitor key statistics for individual inbound campaign in a multi-grid view. " +
                     "You can choose the metrics you want to display from a list of 8 " +
                     "metrics and set warning and critical threshold levels for each metric.");
        addWidgetKey("agentStatusReasonCodeGrid",
                     "Agent Status Grid",
                     "The Not Ready Reason Duration widget allows you to monitor the duration that an agent spends in any " +
                     "particular Reason Code state.  If an agent transitions from one Not Ready Code, such as At Lunch, to" +
                     " another, such as In Training, the duration will reset and track the duration only in the most recent" +
                     " Not Ready Reason state.");

        // dashboards
        addDashboardNameKey("multiChannel", "Multichannel Supervisor");
        // Dashboard keys get a name entry and no description entry, so "voiceChannel" yields only
        // "dashboard.name.voiceChannel" = "Voice Channel Supervisor".
        addDashboardNameKey("voiceChannel", "Voice Channel Supervisor");
        addDashboardNameKey("textChannel", "Text Channel Supervisor");

        // labels
        addLabelNameKey("longestQueueTime", "Longest Queue Time");
        // Label keys, like dashboard keys, produce a single "label.name." entry.
        // "longestQueueTime" here does not clash with the metadata key of the same short name
        // because the prefixes differ.
        addLabelNameKey("longestQueueTimeForSkill", "Longest Queue Time for Skill Group");
        addLabelNameKey("callInQueue", "Calls In Queue for Skill Group");

        // metadata of entities
        addMetadataKey("acdStatistics", "ACD STATISTICS", "Acd statistics data");
        // Metadata entries are never written by main, because its filter accepts only widget,
        // dashboard and label prefixes. They reach callers only through getEnTranslations and
        // getRuTranslations, as pairs such as "metadata.name.agentStatistics" = "AGENT STATISTICS"
        // and "metadata.desc.agentStatistics" = "Agent statistics data".
        addMetadataKey("agentStatistics", "AGENT STATISTICS", "Agent statistics data");
        addMetadataKey("campaignState", "CAMPAIGN STATE", "Campaign state data");
        addMetadataKey("campaignStatistics", "CAMPAIGN STATISTICS", "Campaign statistics data");
        addMetadataKey("gamificationDispositionStatistics", "GAMIFICATION DISPOSITION STATISTICS", "Gamification disposition statistics data");
        addMetadataKey("gamificationStatistics", "GAMIFICATION STATISTICS", "Gamification statistics data");
        addMetadataKey("outboundCampaignManager", "CAMPAIGN MANAGER STATISTICS", "Campaign manager statistics data");
        addMetadataKey("campaign", "CAMPAIGN", "Campaign related data");
        addMetadataKey("agentGroup", "AGENT GROUP", "Agent group related data");
        addMetadataKey("skill", "SKILL", "Skill related data");
        addMetadataKey("agent", "AGENT", "Agent related data");
        addMetadataKey("disposition", "DISPOSITION", "Disposition related data");
        addMetadataKey("reasonCode", "REASON CODE", "Reason code related data");

        // metadata of field types
        addMetadataKey("float", "FLOAT", "Floating point numbers (float, double)");
        // "duration" and "duration_shifting" share both texts but have distinct keys. Both
        // therefore survive side by side in the translation tables.
        addMetadataKey("integer", "INTEGER", "Integer numbers (int, long)");
        addMetadataKey("duration", "DURATION", "Duration, integer number, in seconds (rounded to nearest second)");
        addMetadataKey("duration_shifting", "DURATION", "Duration, integer number, in seconds (rounded to nearest second)");
        addMetadataKey("timestamp", "TIMESTAMP", "UTC timestamp, integer number, in milliseconds");

        // metadata of enumerated types
        addMetadataKey("campaign_type", "CAMPAIGN TYPE", "Type of campaign");
        // The grouping under "campaign_type" exists only in the source layout. The key format has
        // no type part, so these enum values share one flat namespace with every other metadata
        // key.
        addMetadataKey("outbound", "Outbound", "Outbound campaign");
        addMetadataKey("inbound", "Inbound", "Inbound campaign");
        addMetadataKey("autodial", "Autodial", "Autodial campaign");

        addMetadataKey("campaign_state", "CAMPAIGN STATE", "State of campaign");
        addMetadataKey("notrunning", "Not Running", "Campaign Not Running");
        addMetadataKey("running", "Running", "Campaign Running");
        addMetadataKey("stopping", "Stopping", "Campaign Stopping");
        addMetadataKey("starting", "Starting", "Campaign Starting");
        addMetadataKey("resetting", "Resetting", "Campaign Resetting");

        addMetadataKey("campaign_mode", "CAMPAIGN MODE", "Mode of campaign");
        addMetadataKey("basic", "Basic", "Basic mode");
        addMetadataKey("advanced", "Advanced", "Advanced mode");

        addMetadataKey("agent_state", "AGENT STATE", "State of agent");
        addMetadataKey("loggedout", "Logged Out", "Agent Logged Out");
        addMetadataKey("ready", "Ready", "Agent Ready");
        addMetadataKey("notready", "Not Ready", "Agent Not Ready");
        addMetadataKey("ringing", "Ringing", "Agent Ringing");
        addMetadataKey("oncall", "On Call", "Agent On Call");
        addMetadataKey("acw", "After Call Work", "Agent on After Call Work");
        addMetadataKey("onpreview", "On Preview", "Agent On Preview");
        addMetadataKey("onvm", "On Voicemail", "Agent On Voicemail");
        addMetadataKey("default", "UNKNOWN", "Unknown state of Agent");

        addMetadataKey("call_type", "CALL TYPE", "Call type");
        // This short key repeats one already registered for campaign types. getEnTranslations puts
        // entries in list order, so "metadata.name.outbound" ends up as "Outbound Call" rather
        // than "Outbound", and likewise "inbound", "agent" and "autodial" take the call-type
        // texts. The list itself keeps both entries.
        addMetadataKey("outbound", "Outbound Call", "Outbound Call");
        addMetadataKey("inbound", "Inbound Call", "Inbound Call");
        addMetadataKey("test", "Test Call", "Test Call");
        addMetadataKey("agent", "Agent Call", "Agent Call");
        addMetadataKey("autodial", "Autodial Call", "Autodial Call");
        addMetadataKey("internal", "Internal Call", "Internal Call");
        addMetadataKey("queue_callback", "Queue Callback", "Agent On Preview");
        addMetadataKey("visual", "Visual", "Visual");

        addMetadataKey("current_action", "CURRENT ACTION", "Current action");
        addMetadataKey("none", "none", "none");
        addMetadataKey("dialing", "dialing", "dialing");
        addMetadataKey("waitingForNumbers", "waiting for numbers", "waiting for numbers");
        addMetadataKey("waitingForResources", "waiting for resources", "waiting for resources");
        addMetadataKey("waitingForAgents", "waiting for agents", "waiting for agents");
        addMetadataKey("notInCallsAllowedInterval", "not in calls allowed interval", "not in calls allowed interval");
        addMetadataKey("outOfNumbers", "out of numbers", "out of numbers");

        addMetadataKey("media_avail", "MEDIA AVAIL", "Ready for calls and/or VMs");

        addMetadataKey("agent_groups", "AGENT GROUPS", "Agent Groups");
        addMetadataKey("skills", "SKILLS", "Skills");
        addMetadataKey("skillNames", "SKILL_NAMES", "Skill Names");

        addMetadataKey("agent_group_names", "AGENT GROUP NAMES", "Agent Group Names");
        addMetadataKey("agents_list", "AGENTS LIST", "Agent List");

        // These configuration keys reuse the display names of the entity keys above ("AGENT
        // GROUP", "AGENT", ...), but their short keys differ. Both sets therefore stay distinct in
        // the tables.
        addMetadataKey("agentGroupProperties", "AGENT GROUP", "Agent group configuration data");
        addMetadataKey("agentProperties", "AGENT", "Agent configuration data");
        addMetadataKey("campaignProperties", "CAMPAIGN", "Campaign configuration data");
        addMetadataKey("dispositionProperties", "DISPOSITION", "Disposition configuration data");
        addMetadataKey("reasonCodeProperties", "REASON CODE", "Reason code data");
        addMetadataKey("skillProperties", "SKILL", "Skill configuration data");

        addMetadataKey("id", "Entity Id", "Id of entity");

        addMetadataKey("longestQueueTime", "Longest Queue Time", "Longest Queue Time");
        addMetadataKey("agentsLoggedIn", "Agents Logged in", "Agents Logged in");
        addMetadataKey("activeAgentCount", "Agents logged into this skill", "Agents logged into this skill");
        addMetadataKey("agentsReadyForCalls", "Agents Ready for Calls", "Agents Ready for Calls");
        addMetadataKey("agentsOnCall", "Agents on Call", "Agents on Call");
        addMetadataKey("agentsNotReadyForCalls", "Agents Not Ready for Calls", "Agents Not Ready for Calls");
        addMetadataKey("callsInQueue", "Calls in Queue", "Calls in Queue");
        addMetadataKey("queueCallbacks", "Queue Callbacks", "Queue Callbacks");
        addMetadataKey("currentLongestTime", "Current Longest Time", "Current Longest Time");
        addMetadataKey("voicemailsInQueue", "VMs in Queue", "VMs in Queue");
        addMetadataKey("voicemailsInProgress", "VMs in Progress", "VMs in Progress");
        addMetadataKey("totalVoicemails", "Total VMs", "Total VMs");
        addMetadataKey("agentsReadyForVoicemails", "Agents Ready for VMs", "Agents Ready for VMs");

        // "agentGroupId" and "agentGroupName" are registered again a few lines below. In the
        // Hashtable getters the later calls win, for example "metadata.name.agentGroupId" becomes
        // "Agent Groups" instead of "Entity Id".
        addMetadataKey("agentGroupId", "Entity Id", "Id of entity");
        addMetadataKey("agentGroupName", "Agent Group Name", "Name of agent group");
        addMetadataKey("agentList", "Agent List", "List of Agents belonging to the Group");

        addMetadataKey("agentId", "Entity Id", "Id of entity");
        addMetadataKey("agentName", "Login", "Login name of user");
        addMetadataKey("fullName", "Full Name", "Full name of user");
        addMetadataKey("extension", "Extension", "Extension");
        addMetadataKey("email", "Email", "Email of user");
        addMetadataKey("firstName", "First Name", "First name of user");
        addMetadataKey("lastName", "Last Name", "Last name of user");
        addMetadataKey("agentGroups", "Agent Groups", "Agent Groups which User belongs to");
        addMetadataKey("agentGroupEntity", "Agent Group Entities", "Agent Groups which User belongs to");
        addMetadataKey("agentGroupId", "Agent Groups", "Agent Groups which User belongs to");
        addMetadataKey("agentGroupName", "Agent Group Name", "Names of Agent Groups which User belongs to");
        addMetadataKey("skillEntity", "Skill Entities", "Skills User belongs to");
        addMetadataKey("skillName", "Skill Name", "Names of Skills which User belongs to");
        addMetadataKey("skills", "Skills", "Skills which User belongs to");
        addMetadataKey("userId", "Entity Id", "Id of entity");
        addMetadataKey("userName", "User Name", "User Name");
        addMetadataKey("state", "State", "Agent State");
        addMetadataKey("stateSince", "State Since", "State Since");
        addMetadataKey("reasonCodeDuration", "Reason Code Duration", "Reason Code Duration");
        addMetadataKey("callType", "Call Type", "Call Type");
        addMetadataKey("campaignId", "Campaign Id", "Campaign Id");
        addMetadataKey("customer", "Customer", "Customer Name");
        addMetadataKey("mediaAvailability", "Media Availability", "Media Availability");
        addMetadataKey("onHoldDuration", "On Hold Duration", "On Hold Duration");
        addMetadataKey("onParkDuration", "On Park Duration", "On Park Duration");
        addMetadataKey("parkedCalls", "Parked Calls", "Parked Calls");
        addMetadataKey("reasonCode", "Reason Code", "Reason Code");
        addMetadataKey("afterCallWorkStateDuration", "After Call Work State Duration", "After Call Work State Duration");
        addMetadataKey("loggedOutStateDuration", "Logged Out State Duration", "Logged Out State Duration");
        addMetadataKey("notReadyStateDuration", "Not Ready State Duration", "Not Ready State Duration");
        addMetadataKey("onCallStateDuration", "On Call State Duration", "On Call State Duration");
        addMetadataKey("readyStateDuration", "Ready State Duration", "Ready State Duration");
        addMetadataKey("stateDuration", "State Duration", "State Duration");
        // "totalCalls" is added four times across this block. The last call, "Total Calls" /
        // "Total calls made by agent", is the one the translation tables end up holding; the
        // earlier texts, including "My Total Calls", are overwritten.
        addMetadataKey("totalCalls", "Total Calls", "Total calls made by agent");
        addMetadataKey("callCharges", "Call Charges", "Total charges of all calls made by agent");
        addMetadataKey("averageNotReadyTime", "Average Not Ready Time", "Average agent ready state time before call");
        addMetadataKey("averageIdleTime", "Average Idle Time", "Average agent idle state time");
        addMetadataKey("averageCallTime", "Average Call Time", "Average Call Time for Agent");
        addMetadataKey("averageWrapTime", "Average Wrap Time", "Average Wrap-up Time for Agent");
        addMetadataKey("averageHandleTime", "Average Handle Time", "Average Handle Time (average Session Time) for Agent");
        addMetadataKey("averageTalkTime", "Average Talk Time", "Average Talk Time for Agent");
        addMetadataKey("averageInternalCallTime", "Average Internal Call Time", "Average Internal Time for Agent");
        addMetadataKey("averageHoldTime", "Average Hold Time", "Average on-hold time for Agent");
        addMetadataKey("occupancy", "Occupancy", "Occupancy of Agent");
        addMetadataKey("utilization", "Utilization", "Utilization for Agent");
        addMetadataKey("firstCallResolution", "First Call Resolution", "Percentage of issues resolved by 1st call");
        addMetadataKey("internalCalls", "Internal Calls", "Number of Internal Calls for Agent");
        addMetadataKey("totalManualCalls", "Total Manual Calls", "Total Manual Calls");
        addMetadataKey("totalInboundCalls", "Total Inbound Calls", "Total Inbound Calls");
        addMetadataKey("totalOutboundCalls", "Total Outbound Calls", "Total Outbound Calls");
        addMetadataKey("averagePreviewTime", "Average Preview Time", "Average Preview Time for agent");
        addMetadataKey("totalInternalCalls", "Total Internal Calls", "Total Internal Calls");
        addMetadataKey("skippedInPreview", "Skipped in Preview", "Number of Calls Skipped in Preview");
        addMetadataKey("previewTime", "Preview Time", "Total Preview Time for Agent");
        addMetadataKey("processedVoicemails", "Processed Voicemails", "Number of Voicemails processed by Agent");
        addMetadataKey("averageVoicemailProcessingTime", "Average Voicemail Processing Time", "Average Voicemail Processing Time by Agent");
        addMetadataKey("averageVoicemailReadyTime", "Average Voicemail Ready Time", "Average Voicemail Ready Time");
        addMetadataKey("vmReturned", "Voicemail Returned", "Percentage of Voicemails Returned by Agent");

        // "campaignId" was already added for the agent fields and is added once more further down.
        // With last-wins puts, the tables hold "Campaign Id" / "Id of campaign to count calls
        // for".
        addMetadataKey("campaignId", "Entity Id", "Id of entity");
        addMetadataKey("campaignName", "Campaign Name", "Name of campaign");
        addMetadataKey("campaignType", "Type of Campaign", "inbound, outbound, autodial");

        addMetadataKey("campaignStateId", "Entity Id", "Id of entity");
        addMetadataKey("campaignState", "Campaign State", "Campaign State");
        addMetadataKey("stateSince", "State Since", "State Since");
        addMetadataKey("campaignMode", "Campaign Mode", "Campaign Mode");
        addMetadataKey("campaignProfile", "Campaign Profile", "Campaign Profile");

        addMetadataKey("campaignStatsId", "Entity Id", "Id of entity");
        addMetadataKey("totalCalls", "Total Calls", "Total Calls");
        addMetadataKey("callCharges", "Call Charges", "Call Charges");
        addMetadataKey("droppedCallsPct", "Dropped Calls %", "Dropped Call Percentage");
        addMetadataKey("callsAbandoned", "Calls Abandoned", "Calls Abandoned");
        addMetadataKey("callsAbandonedPct", "Calls Abandoned %", "Calls Abandoned Percentage");
        addMetadataKey("noPartyContactSystem", "No Party Contact - System", "No Party Contact - System");
        addMetadataKey("noPartyContactAgent", "No Party Contact - Agent", "No Party Contact - Agent");
        addMetadataKey("averageHandleTime", "Average Handle Time", "Average Handle Time");
        addMetadataKey("averageAvailableTime", "Average Available Time", "Average Available Time");
        addMetadataKey("averageCallTime", "Average Call Time", "Average Call Time for campaign");
        addMetadataKey("averageSpeedOfAnswer", "Avg Speed of Answer", "Average Speed of Answer");
        addMetadataKey("averageWrapTime", "Average Wrap Time", "Average Wrap Time");
        addMetadataKey("callsConnected", "Calls Connected", "Calls Connected");
        addMetadataKey("firstCallResolution", "First Call Resolution", "Percentage of calls with First Call Resolution");
        addMetadataKey("handledCalls", "Handled Calls", "Handled Calls");
        addMetadataKey("longestHoldTime", "Longest Hold Time", "Longest Hold Time");
        addMetadataKey("longestQueueTime", "Longest Queue Time", "Longest Queue Time");
        addMetadataKey("serviceLevelQueue", "Service Level (Queue)", "Service Level (Queue)");
        addMetadataKey("serviceLevelTalk", "Service Level (Talk)", "Service Level (Talk)");
        addMetadataKey("skippedInPreview", "Skipped in Preview", "Skipped in Preview");
        addMetadataKey("completedInIVR", "Completed in IVR", "Completed in IVR");
        addMetadataKey("missedCalls", "Missed Calls", "Missed Calls");
        addMetadataKey("ivrErrors", "IVR Errors", "IVR Errors");

        // "dispositionId" is added here and twice more below. Only the final pair, "Disposition
        // Id" / "Id of disposition to count calls for", remains in the translation tables.
        addMetadataKey("dispositionId", "Entity Id", "Id of entity");
        addMetadataKey("dispositionName", "Disposition Name", "Name of disposition");
        addMetadataKey("description", "Disposition Description", "Description of disposition");
        addMetadataKey("flags", "Flags of Disposition", "Flags of Disposition");
        addMetadataKey("isVoicemailReturned", "Is Voicemail Returned", "Is Voicemail Returned");
        addMetadataKey("isFirstCallResolution", "is First Call Resolution", "is First Call Resolution");

        addMetadataKey("dispositionId", "Disposition Id", "Id of disposition to count calls for");
        addMetadataKey("dispositionName", "Disposition Name", "Name of disposition to count calls for");
        addMetadataKey("totalCalls", "My Total Calls", "Total calls made by agent");
        addMetadataKey("topAgentTotalCalls", "Top Agent Total Calls", "Total calls made by Top Agent");
        addMetadataKey("averageCalls", "Average Disposition Call Count", "Average Disposition Call Count for all agents");

        addMetadataKey("dispositionId", "Disposition Id", "Id of disposition to count calls for");
        addMetadataKey("campaignId", "Campaign Id", "Id of campaign to count calls for");
        addMetadataKey("totalCalls", "Total Calls", "Total calls made by agent");
        addMetadataKey("topAgentTotalCalls", "Top Agent Total Calls", "Total calls made by Top Agent");
        addMetadataKey("vmCallCount", "VM Count", "Total voicemails processed by agent");
        addMetadataKey("topAgentVmCallCount", "Top Agent VM Count", "Total voicemails processed by Top Agent");
        addMetadataKey("dispositionCallCount", "Disposition Calls", "Total calls dispositioned by agent with specified disposition");
        addMetadataKey("topAgentDispositionCallCount", "Top Agent Disposition Calls", "Total calls dispositioned by top agent with specified disposition");
        addMetadataKey("campaignCallCount", "Campaign Calls", "Total calls handled by agent for specified campaign");
        addMetadataKey("topAgentCampaignCallCount", "Top Agent Campaign Calls", "Total calls handled by top agent for specified campaign");
        addMetadataKey("averageVMHandleTime", "Average Voicemail Handle Time", "Average Voicemail Handle Time for Agent");
        addMetadataKey("averageHandleTime", "Average Handle Time", "Average Handle Time (average Session Time) for Agent");
        addMetadataKey("topAgentAverageHandleTime", "Top Agent Average Handle Time", "Average Handle Time (average Session Time) for Top Agent");
        addMetadataKey("longestQueueWaitTime", "Longest Queue Wait Time", "Longest Queue Wait Time for skills assigned on agent");
        addMetadataKey("callsInQueue", "Calls In Queue", "Calls In Queue for skills assigned on agent");
        addMetadataKey("voicemailsInQueue", "Voicemails In Queue", "Voicemails In Queue for skills assigned on agent");
        addMetadataKey("agentsReady", "Agents Ready", "Agents Ready");
        addMetadataKey("availableRecords", "Available Records", "Available Records");
        addMetadataKey("totalRecords", "Total Records", "Total Records");
        addMetadataKey("attempts", "Attempts", "Attempts");
        addMetadataKey("contacted", "Contacted", "Contacted");
        addMetadataKey("dispositioned", "Dispositioned", "Dispositioned");
        addMetadataKey("noPartyContact", "No Party Contact", "No Party Contact");
        addMetadataKey("unreachable", "Unreachable", "Unreachable");
        addMetadataKey("dialedASAP", "Dialed-ASAP", "Dialed-ASAP");
        addMetadataKey("dialedListCycle", "Dialed-list cycle", "Dialed-list cycle");
        addMetadataKey("redialedTimer", "Redialed-timer", "Redialed-timer");
        addMetadataKey("skippedInPreview", "Skipped in preview", "Skipped in preview");
        addMetadataKey("currentAction", "Current Action", "Current Action");

        addMetadataKey("reasonCodeId", "Entity Id", "Id of entity");
        addMetadataKey("reasonCodeName", "Reason Code Name", "Name of reason code");
        addMetadataKey("shortcut", "Shortcut", "Shortcut");

        addMetadataKey("skillId", "Entity Id", "Id of entity");
        addMetadataKey("skillName", "Skill Name", "Name of skill");
        addMetadataKey("skillDescription", "Skill Description", "Description of a skill");
        // This is the second registration of "agentList". Being later in the list, "Agents List" /
        // "List of Agents having this Skill" replaces the agent-group texts in both getters.
        addMetadataKey("agentList", "Agents List", "List of Agents having this Skill");
    }
    // @formatter:on

    private static void addMetadataKey(String dataKey, String name, String desc) {
        // The name entry is added before the description entry, so the two always sit next to each
        // other in the list. Their prefixes differ, so the pair never collides with each other;
        // only a repeated dataKey produces duplicate keys.
        values.add(new KeyValue("metadata.name." + dataKey, name));
        values.add(new KeyValue("metadata.desc." + dataKey, desc));
    }

    private static void addWidgetKey(String dataKey, String name, String desc) {
        // This helper mirrors addMetadataKey but uses the "widget." prefix. That prefix is what
        // lets main pick these entries out for the JSON export.
        values.add(new KeyValue("widget.name." + dataKey, name));
        values.add(new KeyValue("widget.desc." + dataKey, desc));
    }

    private static void addDashboardNameKey(String key, String name) {
        // Only a name entry is produced; no "dashboard.desc." key exists for any dashboard.
        values.add(new KeyValue("dashboard.name." + key, name));
    }

    private static void addLabelNameKey(String key, String name) {
        // Only a name entry is produced; the "label." prefix is one of the three prefixes main
        // exports.
        values.add(new KeyValue("label.name." + key, name));
    }

    /**
     * A fresh table is built on every call from the shared list, so a caller that changes the
     * returned table does not alter the catalogue. Entries are put in list order, so when a key
     * repeats, the last registered text replaces earlier ones; for example "metadata.name.agent"
     * ends as "Agent Call". Hashtable rejects null keys and values, and every key and text passed
     * in this class is a non-null literal or a concatenation of them.
     */
    static Hashtable<String, String> getEnTranslations() {
        Hashtable<String, String> enValues = new Hashtable<>();
        for (KeyValue value : values) {
            enValues.put(value.getKey(), value.getEnValue());
        }
        return enValues;
    }

    /**
     * This method uses the same keys and the same last-wins order as the English table, but each
     * text is prefixed. For example, "widget.name.volumeTrend" maps to "RU Volume Trend". No
     * separate Russian texts are stored anywhere in this class.
     */
    static Hashtable<String, String> getRuTranslations() {
        Hashtable<String, String> ruValues = new Hashtable<>();
        for (KeyValue value : values) {
            ruValues.put(value.getKey(), "RU " + value.getEnValue());
        }
        return ruValues;
    }

    /**
     * The class pairs one full key with one text. The constructor stores both as given, and no
     * setter exists, so an entry never changes after it is added. Outside main the text is
     * English; in main the same type carries the locale-prefixed text.
     */
    static class KeyValue {
        private String key;
        private String enValue;

        public KeyValue(String key, String enValue) {
            this.key = key;
            this.enValue = enValue;
        }

        public String getKey() {
            return key;
        }

        /**
         * In the lists that main builds, this returns the already prefixed text, such as "DE
         * Agents SLA". saveToFile writes whatever this returns.
         */
        public String getEnValue() {
            return enValue;
        }
    }


    /* Generates translation resource files for widget, dashboard and label keys */

    public static void main(String[] args) {
        // "en-US" is the only locale whose texts are exported unchanged. The check in the loop is
        // an exact equals, so a locale written as "en" or "en-us" would get a prefix.
        String[] langs = new String[]{"de", "en-US", "es", "fr", "fr-CA"};

        for (String lang : langs) {
            // A new list is built for each locale, so every file holds only its own entries and
            // none carry over from the previous locale.
            ArrayList<KeyValue> list = new ArrayList<>();

            for (KeyValue kv : values) {
                // Prefix matching uses the first letters of the full key. All widget, dashboard
                // and label keys start with "widget.", "dashboard." and "label." respectively,
                // while every metadata key starts with "metadata." and is skipped.
                if (kv.getKey().startsWith("widget") ||
                    kv.getKey().startsWith("dashboard") ||
                    kv.getKey().startsWith("label")) {

                    // For "fr-CA" the text "Volume Trend" becomes "FR-CA Volume Trend", and for
                    // "de" it becomes "DE Volume Trend". The key is copied unchanged, so all files
                    // share the same key set in the same order.
                    list.add(new KeyValue(kv.getKey(), lang.equals("en-US") ? kv.getEnValue() : lang.toUpperCase() + " " + kv.getEnValue()));
                }
            }

            // One call per locale gives five files, each named after its locale string.
            saveToFile(lang, list);
        }

        // This message prints after the last locale has been passed to saveToFile.
        System.out.println("Complete");
    }

    private static void saveToFile(String localeName, ArrayList<KeyValue> list) {
        // The JSON text is assembled by hand with fixed indentation: a root object with
        // "application", "locale" and a "resources" array of {key, value} objects.
        StringBuilder buf = new StringBuilder();
        buf.append("{\n");
        buf.append("  \"application\": \"DASHBOARD\",\n");
        buf.append("  \"locale\": \"" + localeName + "\",\n");
        buf.append("  \"resources\": [\n");
        // The flag puts a comma before every object except the first, so no comma follows the last
        // one. With three entries the output is obj, ",\n" obj, ",\n" obj. With an empty list the
        // loop adds nothing, and the array prints as "[" followed by a blank line and "]", which
        // is still an empty array.
        boolean firstValue = true;
        for (KeyValue value : list) {
            if (!firstValue) {
                buf.append(",\n");
            }

            buf.append("    {\n");
            buf.append("      \"key\": \"" + value.getKey() + "\",\n");
            buf.append("      \"value\": \"" + value.getEnValue() + "\"\n");
            buf.append("    }");

            firstValue = false;
        }
        // This newline ends the line of the last object, or of the opening bracket when the list
        // is empty, before the array and root object are closed.
        buf.append("\n");
        buf.append("  ]\n");
        buf.append("}\n");

        // The file name is built from a fixed prefix plus the locale, for example
        // "dashboard_fr-CA.json" for "fr-CA". A second run overwrites the files of the first.
        write("D:\\dashboard_" + localeName + ".json", buf.toString());
    }

    private static void write(String fileName, String text) {
        // try-with-resources closes the PrintWriter on exit, which flushes its buffered text to
        // the file. getAbsoluteFile resolves a relative name against the process working
        // directory.
        try (PrintWriter out = new PrintWriter(new File(fileName).getAbsoluteFile())) {
            out.print(text);
        } catch (IOException e) {
        }
    }
}
