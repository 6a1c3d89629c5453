/*
 * Holds the whole configuration of one campaign as a mutable value object: scalar settings,
 * file-transfer credentials, single references to prompts, scripts and wrap-up values, and several
 * child collections. The DNIS, IVR script, skill group, list state, disposition attribute and
 * question collections each carry hand-kept tracking lists. Their add, remove and update methods
 * adjust those lists, so a caller can read what changed since the matching clean call. Connectors
 * and dispositions leave that bookkeeping to DiffCollection. equals needs a non-null id and then
 * compares the other fields through isIdentical, and hashCode mixes the id with those fields.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.acd.SkillTransferAlgorithmTimeWindow;
import com.syratec.cc.acd.SkillTransferAlgorithmType;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.util.DiffCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * getId, getName and setName override inherited declarations. canEqual further down overrides a
 * protected method inherited through NamedValue, which equals relies on.
 */
public class PDCampaignValue
extends NamedValue
implements NamedIdObject<Long>
{
    // fields
    private Long id;
    private String name;
    private String description;
    /**
     * Nullable. While it is null, the deprecated Ftp host, user and password getters return null.
     * Their setters first create an all-null instance through getNotNullFtCredentials and then
     * write one part into it.
     */
    private FTCredentials ftCredentials;
    private Long sysMsgTime;
    private String sysMsg;
    private int state;
    private Long stateSinceTime;
    private int mode;
    private Long profileId;
    private long flags;
    private long flags2;
    private double line2Agent;
    private int analyzeLevel;
    private float monitorLevel;
    private String lastAni;
    private int numLines;
    private String backupMsg;
    private String greeting;
    private long queueTimeout;
    private long maxPreviewTime;
    private long CRRT;
    private String ivrSchedule;
    private String dialerOpts;
    private int answMachineWaitTime;
    private String extension;
    private int callWrapupTimeout;
    /**
     * Backing list for getDNISs and setDNISs. The copy constructor and copyDNISsFrom replace this
     * reference with another campaign's list, after which both objects read and write one shared
     * list.
     */
    private Collection<DNISValue> DNISs = new ArrayList<DNISValue>();
    /**
     * Final, so it is only ever refilled in place. The copy constructor copies its elements,
     * clearDNISs empties it and getMissedDNISs hands out the live set. It takes no part in
     * isIdentical or hashCode.
     */
    private final Set<Long> missedDNISs = new HashSet<Long>();
    private PromptValue Prompt = null;
    /**
     * Connector changes are tracked inside this DiffCollection. Unlike the DNIS or script
     * collections, this class keeps no added or removed lists of its own for connectors.
     */
    private DiffCollection<ConnectorLightValue> Connectors = new DiffCollection<ConnectorLightValue>();
    private Collection<IvrScriptLightValue> IvrScripts = new ArrayList<IvrScriptLightValue>();
    private PromptValue PromptForAnswerMachine;
    private PromptValue PromptForQueueTimeout;
    private PromptValue PromptForWhispering;
    private IvrScriptLightValue IvrScriptForQueueTimeout;
    private IvrScriptLightValue IvrScriptForAnswerMachine;
    private PDDispositionValue CallWrapupDisposition;
    private ReasonCodeLightValue CallWrapupReasonCode;
    private Collection<SkillGroupValue> SkillGroups = new ArrayList<SkillGroupValue>();
    private Collection<PDListStateValue> PDListStates = new ArrayList<PDListStateValue>();
    private Collection<PDCampaignDispositionAttributeValue> PDCampaignDispositionAttributes = new ArrayList<PDCampaignDispositionAttributeValue>();
    private Collection<PDQuestionValue> PDQuestions = new ArrayList<PDQuestionValue>();
    /**
     * Dispositions follow the connector pattern: a single DiffCollection that setPDDispositions
     * refills through set and cleanPDDisposition resets through clearDiff.
     */
    private DiffCollection<PDDispositionFullValue> PDDispositions = new DiffCollection<PDDispositionFullValue>();
    /**
     * These two defaults hold only for objects built with the no-argument constructor. The full
     * constructor decodes both from codes through ofDbValue, and the copy constructor takes the
     * source's values. hashCode calls hashCode on both without a null check, so they must be
     * non-null whenever a hash is taken.
     */
    private SkillTransferAlgorithmType distributionAlgorithm = SkillTransferAlgorithmType.LongestReadyTime;
    private SkillTransferAlgorithmTimeWindow timeFrame = SkillTransferAlgorithmTimeWindow.E15minutes;
    private Long surveyCampaignId;
    private Long surveyCavId;
    private String surveyName;
    private String surveyDescription;
    private String noticeEmails;
    private int inboundLineUtilizationThreshold;
    private int vivrSessionUtilizationThreshold;
    private int universalWfSessionUtilizationThreshold;
    private String inboundLineUtilizationEmails;
    private int maxNumVivrSessions;
    private int maxNumUniversalWfSessions;
    private String strategies;
    private int dialingPriority;
    private int dialingRatio;
    private TimeZoneAssignment timeZoneAssignment;
    private StateDialingRule stateDialingRule;
    private Long smsDnisId;
    private String smsDnisE164;
    /**
     * Starts as an empty set of this object's own. The full constructor and setDomainSchedules
     * store the caller's set itself, so later changes to that set show up here. The copy
     * constructor instead copies the elements into this object's own set.
     */
    private Set<Long> domainSchedules = new HashSet<>();

    /**
     * Kept apart from ftCredentials and never touched by the deprecated Ftp accessors. It is
     * compared in isIdentical, hashed and printed by toString.
     */
    private FTCredentials transcriptsCredentials;

    /**
     * Lazily creates a credentials object with host, user and password all null, so a deprecated
     * per-part setter always has something to write into. After the first such call,
     * getFtCredentials no longer returns null.
     */
    private FTCredentials getNotNullFtCredentials() {
        if (ftCredentials == null) {
            ftCredentials = new FTCredentials(null, null, null);
        }

        return ftCredentials;
    }


    /**
     * Every child collection and tracking list starts empty, and distributionAlgorithm and
     * timeFrame keep their field defaults. All other object fields stay null and numeric fields
     * stay zero.
     */
    public PDCampaignValue () {
    }

    /**
     * Sets scalar settings only: every child collection keeps its empty initial instance and every
     * tracking list starts empty. smsDnisE164 is not a parameter, so it stays null until
     * setSmsDnisE164 is called. distributionAlgorythm and timeFrame arrive as raw codes and are
     * turned into enum values with ofDbValue. ftCredentials, transcriptsCredentials and
     * domainSchedules are stored as the very objects passed in.
     */
    public PDCampaignValue (Long id, String name, String description, FTCredentials ftCredentials, Long sysMsgTime, String sysMsg, int state, Long stateSinceTime, int mode, Long profileId, long flags, long flags2, double line2Agent, int analyzeLevel, float monitorLevel, String lastAni, int numLines, String backupMsg, String greeting, long queueTimeout, long maxPreviewTime, long CRRT, String ivrSchedule, String dialerOpts, int answMachineWaitTime, String extension, int callWrapupTimeout, byte distributionAlgorythm, long  timeFrame, Long surveyCampaignId, Long surveyCavId, String surveyName, String surveyDescription, String noticeEmails, int inboundLineUtilizationThreshold, int vivrSessionUtilizationThreshold, int universalWfSessionUtilizationThreshold, String inboundLineUtilizationEmails, int maxNumVivrSessions, int maxNumUniversalWfSessions, String strategies, int dialingPriority, int dialingRatio, TimeZoneAssignment timeZoneAssignment, StateDialingRule stateDialingRule, Long smsDnisId, FTCredentials transcriptsCredentials, Set<Long> domainSchedules) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.ftCredentials = ftCredentials;
        this.sysMsgTime = sysMsgTime;
        this.sysMsg = sysMsg;
        this.state = state;
        this.stateSinceTime = stateSinceTime;
        this.mode = mode;
        this.profileId = profileId;
        this.flags = flags;
        this.flags2 = flags2;
        this.line2Agent = line2Agent;
        this.analyzeLevel = analyzeLevel;
        this.monitorLevel = monitorLevel;
        this.lastAni = lastAni;
        this.numLines = numLines;
        this.backupMsg = backupMsg;
        this.greeting = greeting;
        this.queueTimeout = queueTimeout;
        this.maxPreviewTime = maxPreviewTime;
        this.CRRT = CRRT;
        this.ivrSchedule = ivrSchedule;
        this.dialerOpts = dialerOpts;
        this.answMachineWaitTime = answMachineWaitTime;
        this.extension = extension;
        this.callWrapupTimeout = callWrapupTimeout;
        this.distributionAlgorithm = SkillTransferAlgorithmType.ofDbValue(distributionAlgorythm);
        this.timeFrame = SkillTransferAlgorithmTimeWindow.ofDbValue(timeFrame);
        this.surveyCampaignId = surveyCampaignId;
        this.surveyCavId = surveyCavId;
        this.surveyName = surveyName;
        this.surveyDescription = surveyDescription;
        this.noticeEmails = noticeEmails;
        this.inboundLineUtilizationThreshold = inboundLineUtilizationThreshold;
        this.vivrSessionUtilizationThreshold = vivrSessionUtilizationThreshold;
        this.universalWfSessionUtilizationThreshold = universalWfSessionUtilizationThreshold;
        this.inboundLineUtilizationEmails = inboundLineUtilizationEmails;
        this.maxNumVivrSessions = maxNumVivrSessions;
        this.maxNumUniversalWfSessions = maxNumUniversalWfSessions;
        this.strategies = strategies;
        this.dialingPriority = dialingPriority;
        this.dialingRatio = dialingRatio;
        this.timeZoneAssignment = timeZoneAssignment;
        this.stateDialingRule = stateDialingRule;
        this.smsDnisId = smsDnisId;
        this.transcriptsCredentials = transcriptsCredentials;
        this.domainSchedules = domainSchedules;
    }

    /**
     * Makes a shallow copy. Scalars and single references are copied, and missedDNISs and
     * domainSchedules get their own element copies. Every other child collection, including the
     * two DiffCollections with their change state, is shared with otherValue by reference.
     * Tracking lists such as addedSkillGroups are not copied, so they start empty here. For
     * example, calling addSkillGroup on the copy also puts the group into otherValue's
     * SkillGroups, yet only the copy's addedSkillGroups records it.
     */
    public PDCampaignValue (PDCampaignValue otherValue) {
        this.id = otherValue.id;
        this.name = otherValue.name;
        this.description = otherValue.description;
        this.ftCredentials = otherValue.ftCredentials;
        this.sysMsgTime = otherValue.sysMsgTime;
        this.sysMsg = otherValue.sysMsg;
        this.state = otherValue.state;
        this.stateSinceTime = otherValue.stateSinceTime;
        this.mode = otherValue.mode;
        this.profileId = otherValue.profileId;
        this.flags = otherValue.flags;
        this.flags2 = otherValue.flags2;
        this.line2Agent = otherValue.line2Agent;
        this.analyzeLevel = otherValue.analyzeLevel;
        this.monitorLevel = otherValue.monitorLevel;
        this.lastAni = otherValue.lastAni;
        this.numLines = otherValue.numLines;
        this.backupMsg = otherValue.backupMsg;
        this.greeting = otherValue.greeting;
        this.queueTimeout = otherValue.queueTimeout;
        this.maxPreviewTime = otherValue.maxPreviewTime;
        this.CRRT = otherValue.CRRT;
        this.ivrSchedule = otherValue.ivrSchedule;
        this.dialerOpts = otherValue.dialerOpts;
        this.answMachineWaitTime = otherValue.answMachineWaitTime;
        this.extension = otherValue.extension;
        this.callWrapupTimeout = otherValue.callWrapupTimeout;
        // From here on, the two objects hold the same DNIS, connector, script, skill group, list
        // state, attribute, question and disposition collection objects.
        this.DNISs = otherValue.DNISs;
        // missedDNISs is final and cannot be reassigned, so it is refilled in place with the
        // source's ids, giving the copy a set of its own.
        this.missedDNISs.clear();
        this.missedDNISs.addAll(otherValue.missedDNISs);
        this.Prompt = otherValue.Prompt;
        this.Connectors = otherValue.Connectors;
        this.IvrScripts = otherValue.IvrScripts;
        this.PromptForAnswerMachine = otherValue.PromptForAnswerMachine;
        this.PromptForQueueTimeout = otherValue.PromptForQueueTimeout;
        this.PromptForWhispering = otherValue.PromptForWhispering;
        this.IvrScriptForQueueTimeout = otherValue.IvrScriptForQueueTimeout;
        this.IvrScriptForAnswerMachine = otherValue.IvrScriptForAnswerMachine;
        this.CallWrapupDisposition = otherValue.CallWrapupDisposition;
        this.CallWrapupReasonCode = otherValue.CallWrapupReasonCode;
        this.SkillGroups = otherValue.SkillGroups;
        this.PDListStates=otherValue.PDListStates;
        this.PDCampaignDispositionAttributes = otherValue.PDCampaignDispositionAttributes;
        this.PDQuestions = otherValue.PDQuestions;
        this.PDDispositions = otherValue.PDDispositions;
        this.distributionAlgorithm = otherValue.distributionAlgorithm;
        this.timeFrame = otherValue.timeFrame;
        this.surveyCampaignId = otherValue.surveyCampaignId;
        this.surveyCavId = otherValue.surveyCavId;
        this.surveyName = otherValue.surveyName;
        this.surveyDescription = otherValue.surveyDescription;
        this.noticeEmails = otherValue.noticeEmails;
        this.inboundLineUtilizationThreshold = otherValue.inboundLineUtilizationThreshold;
        this.vivrSessionUtilizationThreshold = otherValue.vivrSessionUtilizationThreshold;
        this.universalWfSessionUtilizationThreshold = otherValue.universalWfSessionUtilizationThreshold;
        this.inboundLineUtilizationEmails = otherValue.inboundLineUtilizationEmails;
        this.maxNumVivrSessions = otherValue.maxNumVivrSessions;
        this.maxNumUniversalWfSessions = otherValue.maxNumUniversalWfSessions;
        this.strategies = otherValue.strategies;
        this.dialingPriority = otherValue.dialingPriority;
        this.dialingRatio = otherValue.dialingRatio;
        this.timeZoneAssignment = otherValue.timeZoneAssignment;
        this.stateDialingRule = otherValue.stateDialingRule;
        this.smsDnisId = otherValue.smsDnisId;
        // smsDnisE164 is copied here even though the full constructor takes no parameter for it.
        this.smsDnisE164 = otherValue.smsDnisE164;
        this.transcriptsCredentials = otherValue.transcriptsCredentials;
        // Refills this object's own freshly created set rather than sharing the source's. If the
        // source's domainSchedules is null, addAll throws NullPointerException.
        this.domainSchedules.clear();
        this.domainSchedules.addAll(otherValue.domainSchedules);
    }

    //  id
    @Override
    public Long getId () {
        return id;
    }
    public void setId (Long Id) {
        this.id = Id;
    }

    //  name
    @Override
    public String getName () {
        return name;
    }
    @Override
    public void setName (String Name) {
        this.name = Name;
    }

    //  description
    public String getDescription () {
        return description;
    }
    public void setDescription (String Description) {
        this.description = Description;
    }

    /**
     * Reads the host through ftCredentials and returns null, rather than throwing, while no
     * credentials object exists. The username and password getters below follow the same rule.
     */
    @Deprecated
    public String getFtpHostname () {
        return ftCredentials == null ? null : ftCredentials.getHost();
    }
    /**
     * Writes the host into the credentials object, creating one first if needed. A campaign that
     * only ever gets this call ends up with credentials whose user and password are null. The
     * username and password setters work the same way on their own part.
     */
    @Deprecated
    public void setFtpHostname (String ftpHostname) {
        this.getNotNullFtCredentials().setHost(ftpHostname);
    }

    @Deprecated
    public String getFtpUsername () {
        return ftCredentials == null ? null : ftCredentials.getUser();
    }
    @Deprecated
    public void setFtpUsername (String ftpUsername) {
        this.getNotNullFtCredentials().setUser(ftpUsername);
    }

    @Deprecated
    public String getFtpPassword () {
        return ftCredentials == null ? null : ftCredentials.getPassword();
    }
    @Deprecated
    public void setFtpPassword (String ftpPassword) {
        this.getNotNullFtCredentials().setPassword(ftpPassword);
    }

    /**
     * @return the ftCredentials
     */
    public FTCredentials getFtCredentials () {
        return ftCredentials;
    }
    /**
     * @param ftCredentials the ftCredentials to set
     */
    public void setFtCredentials (FTCredentials ftCredentials) {
        this.ftCredentials = ftCredentials;
    }

    //  sysMsgTime
    public Long getSysMsgTime () {
        return sysMsgTime;
    }
    public void setSysMsgTime (Long SysMsgTime) {
        this.sysMsgTime = SysMsgTime;
    }

    //  sysMsg
    public String getSysMsg () {
        return sysMsg;
    }
    public void setSysMsg (String SysMsg) {
        this.sysMsg = SysMsg;
    }

    //  state
    public int getState () {
        return state;
    }
    public void setState (int State) {
        this.state = State;
    }

    //  stateSinceTime
    public Long getStateSinceTime () {
        return stateSinceTime;
    }
    public void setStateSinceTime (Long StateSinceTime) {
        this.stateSinceTime = StateSinceTime;
    }

    //  mode
    public int getMode () {
        return mode;
    }
    public void setMode (int Mode) {
        this.mode = Mode;
    }

    //  profileId
    public Long getProfileId () {
        return profileId;
    }
    public void setProfileId (Long ProfileId) {
        this.profileId = ProfileId;
    }

    //  flags
    public long getFlags () {
        return flags;
    }
    public void setFlags (long Flags) {
        this.flags = Flags;
    }

    //  flags2
    public long getFlags2 () {
        return flags2;
    }
    public void setFlags2 (long flags) {
        this.flags2 = flags;
    }

    //  line2Agent
    public double getLine2Agent () {
        return line2Agent;
    }
    public void setLine2Agent (double Line2Agent) {
        this.line2Agent = Line2Agent;
    }

    //  analyzeLevel
    public int getAnalyzeLevel () {
        return analyzeLevel;
    }
    public void setAnalyzeLevel (int AnalyzeLevel) {
        this.analyzeLevel = AnalyzeLevel;
    }

    //  monitorLevel
    public float getMonitorLevel () {
        return monitorLevel;
    }
    public void setMonitorLevel (float MonitorLevel) {
        this.monitorLevel = MonitorLevel;
    }

    //  lastAni
    public String getLastAni () {
        return lastAni;
    }
    public void setLastAni (String LastAni) {
        this.lastAni = LastAni;
    }

    //  numLines
    public int getNumLines () {
        return numLines;
    }
    public void setNumLines (int NumLines) {
        this.numLines = NumLines;
    }

    //  backupMsg
    public String getBackupMsg () {
        return backupMsg;
    }
    public void setBackupMsg (String BackupMsg) {
        this.backupMsg = BackupMsg;
    }

    //  greeting
    public String getGreeting () {
        return greeting;
    }
    public void setGreeting (String Greeting) {
        this.greeting = Greeting;
    }

    //  queueTimeout
    public long getQueueTimeout () {
        return queueTimeout;
    }
    public void setQueueTimeout (long QueueTimeout) {
        this.queueTimeout = QueueTimeout;
    }

    //  maxPreviewTime
    public long getMaxPreviewTime () {
        return maxPreviewTime;
    }
    public void setMaxPreviewTime (long MaxPreviewTime) {
        this.maxPreviewTime = MaxPreviewTime;
    }

    //  CRRT
    public long getCRRT () {
        return CRRT;
    }
    public void setCRRT (long CRRT) {
        this.CRRT = CRRT;
    }

    //  ivrSchedule
    public String getIvrSchedule () {
        return ivrSchedule;
    }
    public void setIvrSchedule (String IvrSchedule) {
        this.ivrSchedule = IvrSchedule;
    }

    //  dialerOpts
    public String getDialerOpts () {
        return dialerOpts;
    }
    public void setDialerOpts (String DialerOpts) {
        this.dialerOpts = DialerOpts;
    }

    //  answMachineWaitTime
    public int getAnswMachineWaitTime () {
        return answMachineWaitTime;
    }
    public void setAnswMachineWaitTime (int AnswMachineWaitTime) {
        this.answMachineWaitTime = AnswMachineWaitTime;
    }

    //  extension
    public String getExtension () {
        return extension;
    }
    public void setExtension (String Extension) {
        this.extension = Extension;
    }

    //  callWrapupTimeout
    public int getCallWrapupTimeout () {
        return callWrapupTimeout;
    }
    public void setCallWrapupTimeout (int CallWrapupTimeout) {
        this.callWrapupTimeout = CallWrapupTimeout;
    }

    public SkillTransferAlgorithmType getDistributionAlgorithm() {
        return distributionAlgorithm;
    }
    public void setDistributionAlgorithm(SkillTransferAlgorithmType distributionAlgorithm) {
        this.distributionAlgorithm = distributionAlgorithm;
    }

    public SkillTransferAlgorithmTimeWindow getTimeFrame() {
        return timeFrame;
    }
    public void setTimeFrame(SkillTransferAlgorithmTimeWindow timeFrame) {
        this.timeFrame = timeFrame;
    }

    //  DNISs
    protected Collection<DNISValue> addedDNISs = new ArrayList<DNISValue>();
    /**
     * Together with addedDNISs above, these lists record DNIS changes since the last cleanDNISs.
     * addedDNISs holds DNISs added as new that are still present. onceAddedDNISs keeps every DNIS
     * recorded as new, even after it is removed again. removedDNISs holds DNISs taken out that
     * were not pending as new at the time.
     */
    protected Collection<DNISValue> onceAddedDNISs = new ArrayList<DNISValue>();
    protected Collection<DNISValue> removedDNISs = new ArrayList<DNISValue>();

    /**
     * Returns the live list, not a copy. cleanDNISs later assigns a new list to the field, so a
     * reference obtained here before the clean keeps the old entries and no longer sees new
     * changes. The same holds for the other two getters below.
     */
    public Collection<DNISValue> getAddedDNISs () {
        return addedDNISs;
    }

    public Collection<DNISValue> getOnceAddedDNISs () {
        return onceAddedDNISs;
    }

    public Collection<DNISValue> getRemovedDNISs () {
        return removedDNISs;
    }

    /**
     * Copies the elements into the existing list instead of keeping the caller's collection, so
     * later changes to the argument do not affect this campaign. A null argument makes addAll
     * throw NullPointerException. The other tracking setters in this class follow the same
     * pattern.
     */
    public void setAddedDNISs (Collection<DNISValue> addedDNISs) {
        this.addedDNISs.clear();
        this.addedDNISs.addAll(addedDNISs);
    }

    public void setOnceAddedDNISs (Collection<DNISValue> onceAddedDNISs) {
        this.onceAddedDNISs.clear();
        this.onceAddedDNISs.addAll(onceAddedDNISs);
    }

    public void setRemovedDNISs (Collection<DNISValue> removedDNISs) {
        this.removedDNISs.clear();
        this.removedDNISs.addAll(removedDNISs);
    }

    /**
     * Builds a new array on each call, so writing into the returned array does not change the
     * campaign. isIdentical compares these arrays element by element, so the order of DNISs
     * matters for equality.
     */
    public DNISValue[] getDNISs () {
        return DNISs.toArray(new DNISValue[DNISs.size()]);
    }

    /**
     * Replaces the list contents directly and leaves addedDNISs, onceAddedDNISs and removedDNISs
     * untouched, so nothing is recorded as a change. A null array throws NullPointerException in
     * the loop, and null elements are stored as given.
     */
    public void setDNISs (DNISValue[] DNISs) {
        this.DNISs.clear();
        for (DNISValue dnis : DNISs) {
            this.DNISs.add(dnis);
        }
    }

    /**
     * Empties both the DNIS list and missedDNISs but not the tracking lists, so cleared DNISs are
     * not reported as removed.
     */
    public void clearDNISs () {
        DNISs.clear();
        missedDNISs.clear();
    }
    
    /**
     * Always appends to the DNIS list, even when an equal DNIS is already there, then adjusts the
     * tracking lists through equals-based lookups. A DNIS that is not pending removal is recorded
     * at most once in each of onceAddedDNISs and addedDNISs. For example, adding D to a freshly
     * cleaned campaign leaves onceAddedDNISs as [D] and addedDNISs as [D].
     */
    public void addDNIS (DNISValue added) {
        DNISs.add(added);

        // A DNIS that was pending removal is taken out of removedDNISs instead of being recorded
        // as new. So for a DNIS never recorded as new, removing and then re-adding it leaves no
        // trace in the tracking lists.
        if (removedDNISs.contains(added)) {
            removedDNISs.remove(added);
            if (onceAddedDNISs.contains(added) && addedDNISs.contains(added)) {
                addedDNISs.add(added);
            }
        } else {
        if (!onceAddedDNISs.contains(added))
            onceAddedDNISs.add(added);

        if (!addedDNISs.contains(added))
            addedDNISs.add(added);
        }
    }

    /**
     * ArrayList.remove drops only the first equal element. A DNIS still pending as new just loses
     * that pending addition, and any other DNIS is recorded once in removedDNISs. For example,
     * adding D and then removing it leaves addedDNISs and removedDNISs empty, while onceAddedDNISs
     * still holds D. There is no updated list to clean up here.
     */
    public void removeDNIS (DNISValue removed) {
        DNISs.remove(removed);

        if (addedDNISs.contains(removed)) {
            addedDNISs.remove(removed);
        } else {
            if (!removedDNISs.contains(removed))
            removedDNISs.add(removed);
        }
    }
    
    /**
     * Starts a new change window by assigning fresh lists rather than clearing the old ones, so
     * lists handed out earlier by the getters keep their contents. The DNIS list itself is not
     * touched.
     */
    public void cleanDNISs () {
        addedDNISs = new ArrayList<DNISValue>();
        onceAddedDNISs = new ArrayList<DNISValue>();
        removedDNISs = new ArrayList<DNISValue>();
    }

    /**
     * Shares from's list object instead of copying it, so DNISs added or removed through either
     * campaign appear in both. Tracking lists and missedDNISs are not copied.
     */
    public void copyDNISsFrom (PDCampaignValue from) {
        DNISs = from.DNISs;
    }

    /**
     * Returns the live set. With no setter, this reference is the only way to change the set from
     * outside, and changes made through it take effect at once.
     */
    public Collection<Long> getMissedDNISs () {
        return missedDNISs;
    }
    
    //  Prompt
    public PromptValue getPrompt () {
        return Prompt;
    }
    public void setPrompt (PromptValue Prompt) {
        this.Prompt = Prompt;
    }
    
    //  Connectors
    public DiffCollection<ConnectorLightValue> getConnectors () {
        // Returns the DiffCollection itself rather than an array snapshot, so callers get the same
        // object that holds the connector change state.
        return Connectors;
    }
    

    /**
     * Hands the collection to DiffCollection.set instead of replacing the field. The same
     * DiffCollection instance stays in place, so any reference to it already handed out stays
     * valid.
     */
    public void setConnectors (Collection<ConnectorLightValue> Connectors) {
        this.Connectors.set(Connectors);
    }

    /**
     * clearConnectors, addConnector, removeConnector and updateConnector each forward to the
     * DiffCollection method of the matching name. This class adds no checks of its own around
     * them.
     */
    public void clearConnectors () {
        Connectors.clear();
    }
    
    public void addConnector (ConnectorLightValue added) {
        Connectors.add(added);
    }

    public void removeConnector (ConnectorLightValue removed) {
        Connectors.remove(removed);
    }

    public void updateConnector (ConnectorLightValue updated) {
        Connectors.update(updated);
    }

    /**
     * Calls clearDiff on the DiffCollection, which plays the part that cleanDNISs and the other
     * clean methods play for their hand-kept lists.
     */
    public void cleanConnector () {
        Connectors.clearDiff();
    }

    /**
     * Shares from's DiffCollection, with whatever state it holds, so afterwards both campaigns
     * change the same connector collection.
     */
    public void copyConnectorsFrom (PDCampaignValue from) {
        Connectors = from.Connectors;
    }
    

    //  IvrScripts
    protected Collection<IvrScriptLightValue> addedIvrScripts = new ArrayList<IvrScriptLightValue>();
    /**
     * Together with addedIvrScripts above, these four lists record script changes since the last
     * cleanIvrScript. They hold, in turn: scripts added as new and still present; every script
     * ever recorded as new; scripts removed while not pending as new; and scripts updated, or
     * removed and added back, while not pending as new.
     */
    protected Collection<IvrScriptLightValue> onceAddedIvrScripts = new ArrayList<IvrScriptLightValue>();
    protected Collection<IvrScriptLightValue> removedIvrScripts = new ArrayList<IvrScriptLightValue>();
    protected Collection<IvrScriptLightValue> updatedIvrScripts = new ArrayList<IvrScriptLightValue>();

    /**
     * Like the DNIS getters, these return the live lists, which cleanIvrScript later swaps for new
     * ones rather than emptying.
     */
    public Collection<IvrScriptLightValue> getAddedIvrScripts () {
        return addedIvrScripts;
    }

    public Collection<IvrScriptLightValue> getOnceAddedIvrScripts () {
        return onceAddedIvrScripts;
    }

    public Collection<IvrScriptLightValue> getRemovedIvrScripts () {
        return removedIvrScripts;
    }

    public Collection<IvrScriptLightValue> getUpdatedIvrScripts () {
        return updatedIvrScripts;
    }

    public void setAddedIvrScripts (Collection<IvrScriptLightValue> addedIvrScripts) {
        this.addedIvrScripts.clear();
        this.addedIvrScripts.addAll(addedIvrScripts);
    }

    public void setOnceAddedIvrScripts (Collection<IvrScriptLightValue> onceAddedIvrScripts) {
        this.onceAddedIvrScripts.clear();
        this.onceAddedIvrScripts.addAll(onceAddedIvrScripts);
    }

    public void setRemovedIvrScripts (Collection<IvrScriptLightValue> removedIvrScripts) {
        this.removedIvrScripts.clear();
        this.removedIvrScripts.addAll(removedIvrScripts);
    }
    
    /**
     * Copies into the existing list, so the caller's collection is not retained and a null
     * argument throws NullPointerException.
     */
    public void setUpdatedIvrScripts (Collection<IvrScriptLightValue> updatedIvrScripts) {
        this.updatedIvrScripts.clear();
        this.updatedIvrScripts.addAll(updatedIvrScripts);
    }

    /**
     * A fresh array in list order, which is the order isIdentical compares.
     */
    public IvrScriptLightValue[] getIvrScripts () {
        return IvrScripts.toArray(new IvrScriptLightValue[IvrScripts.size()]);
    }

    /**
     * Refills the list directly without touching any tracking list, so the scripts set here are
     * not reported as added. A null array throws NullPointerException.
     */
    public void setIvrScripts (IvrScriptLightValue[] IvrScripts) {
        this.IvrScripts.clear();
        for (IvrScriptLightValue ivrScript : IvrScripts) {
            this.IvrScripts.add(ivrScript);
        }
    }

    /**
     * Empties only the script list; no tracking list records the cleared scripts as removed.
     */
    public void clearIvrScripts () {
        IvrScripts.clear();
    }

    /**
     * Appends without a duplicate check, then classifies the script for the tracking lists. A
     * script pending removal leaves removedIvrScripts. It goes to addedIvrScripts if it had been
     * recorded as new, or to updatedIvrScripts if it had not, so re-adding an existing script is
     * stored as a change rather than an insert. Example: an existing script S removed and then
     * added again ends with removedIvrScripts empty and updatedIvrScripts holding S.
     */
    public void addIvrScript (IvrScriptLightValue added) {
        IvrScripts.add(added);

        if (removedIvrScripts.contains(added)) {
            removedIvrScripts.remove(added);
            if (onceAddedIvrScripts.contains(added)) {
                if (!addedIvrScripts.contains(added))
            addedIvrScripts.add(added);
            } else {
            if (!updatedIvrScripts.contains(added))
                updatedIvrScripts.add(added);
            }
        } else {
        // Any other script is recorded as new, at most once in each of onceAddedIvrScripts and
        // addedIvrScripts.
        if (!onceAddedIvrScripts.contains(added))
            onceAddedIvrScripts.add(added);

        if (!addedIvrScripts.contains(added))
            addedIvrScripts.add(added);
        }
    }
    
    /**
     * A script still pending as new only loses that pending addition; any other script is recorded
     * once in removedIvrScripts. Either way, only the first equal element comes out of the script
     * list.
     */
    public void removeIvrScript (IvrScriptLightValue removed) {
        IvrScripts.remove(removed);

        if (addedIvrScripts.contains(removed)) {
            addedIvrScripts.remove(removed);
        } else {
            if (!removedIvrScripts.contains(removed))
            removedIvrScripts.add(removed);
        }

        // A removed script no longer needs an update, so any pending update is dropped whether or
        // not the script was new.
        if (updatedIvrScripts.contains(removed))
            updatedIvrScripts.remove(removed);
    }

    /**
     * A script pending as new is not also recorded as updated, and no script is recorded twice in
     * updatedIvrScripts.
     */
    public void updateIvrScript (IvrScriptLightValue updated) {
        if (!updatedIvrScripts.contains(updated) && !addedIvrScripts.contains(updated))
            updatedIvrScripts.add(updated);
        // Updating a script that is pending removal takes it off removedIvrScripts, so it is then
        // tracked as updated instead. This method does not put the script back into the script
        // list.
        if (removedIvrScripts.contains(updated))
            removedIvrScripts.remove(updated);
    }

    /**
     * Assigns fresh lists as cleanDNISs does, all four at once; the script list itself stays as it
     * is.
     */
    public void cleanIvrScript () {
        addedIvrScripts = new ArrayList<IvrScriptLightValue>();
        onceAddedIvrScripts = new ArrayList<IvrScriptLightValue>();
        removedIvrScripts = new ArrayList<IvrScriptLightValue>();
        updatedIvrScripts = new ArrayList<IvrScriptLightValue>();
    }

    /**
     * Shares from's script list by reference, so later changes through either campaign reach both.
     * The tracking lists stay separate.
     */
    public void copyIvrScriptsFrom (PDCampaignValue from) {
        IvrScripts = from.IvrScripts;
    }

    //  PromptForAnswerMachine
    public PromptValue getPromptForAnswerMachine () {
        return PromptForAnswerMachine;
    }
    public void setPromptForAnswerMachine (PromptValue PromptForAnswerMachine) {
        this.PromptForAnswerMachine = PromptForAnswerMachine;
    }

    //  PromptForQueueTimeout
    public PromptValue getPromptForQueueTimeout () {
        return PromptForQueueTimeout;
    }
    public void setPromptForQueueTimeout (PromptValue PromptForQueueTimeout) {
        this.PromptForQueueTimeout = PromptForQueueTimeout;
    }

    //  PromptForWhispering
    public PromptValue getPromptForWhispering () {
        return PromptForWhispering;
    }
    public void setPromptForWhispering (PromptValue PromptForWhispering) {
        this.PromptForWhispering = PromptForWhispering;
    }

    //  IvrScriptForQueueTimeout
    public IvrScriptLightValue getIvrScriptForQueueTimeout () {
        return IvrScriptForQueueTimeout;
    }
    public void setIvrScriptForQueueTimeout (IvrScriptLightValue IvrScriptForQueueTimeout) {
        this.IvrScriptForQueueTimeout = IvrScriptForQueueTimeout;
    }

    //  IvrScriptForAnswerMachine
    public IvrScriptLightValue getIvrScriptForAnswerMachine () {
        return IvrScriptForAnswerMachine;
    }
    public void setIvrScriptForAnswerMachine (IvrScriptLightValue IvrScriptForAnswerMachine) {
        this.IvrScriptForAnswerMachine = IvrScriptForAnswerMachine;
    }

    //  CallWrapupDisposition
    public PDDispositionValue getCallWrapupDisposition () {
        return CallWrapupDisposition;
    }
    public void setCallWrapupDisposition (PDDispositionValue CallWrapupDisposition) {
        this.CallWrapupDisposition = CallWrapupDisposition;
    }

    //  CallWrapupReasonCode
    public ReasonCodeLightValue getCallWrapupReasonCode () {
        return CallWrapupReasonCode;
    }
    public void setCallWrapupReasonCode (ReasonCodeLightValue CallWrapupReasonCode) {
        this.CallWrapupReasonCode = CallWrapupReasonCode;
    }

    //  SkillGroups
    protected Collection<SkillGroupValue> addedSkillGroups = new ArrayList<SkillGroupValue>();
    /**
     * The skill group tracking lists follow the same rules as the script lists. They hold groups
     * added since the last cleanSkillGroup and still present, groups ever recorded as new, groups
     * removed while not pending as new, and groups updated or re-added while not new.
     */
    protected Collection<SkillGroupValue> onceAddedSkillGroups = new ArrayList<SkillGroupValue>();
    protected Collection<SkillGroupValue> removedSkillGroups = new ArrayList<SkillGroupValue>();
    protected Collection<SkillGroupValue> updatedSkillGroups = new ArrayList<SkillGroupValue>();

    public Collection<SkillGroupValue> getAddedSkillGroups () {
        return addedSkillGroups;
    }

    public Collection<SkillGroupValue> getOnceAddedSkillGroups () {
        return onceAddedSkillGroups;
    }

    public Collection<SkillGroupValue> getRemovedSkillGroups () {
        return removedSkillGroups;
    }

    public Collection<SkillGroupValue> getUpdatedSkillGroups () {
        return updatedSkillGroups;
    }

    public void setAddedSkillGroups (Collection<SkillGroupValue> addedSkillGroups) {
        this.addedSkillGroups.clear();
        this.addedSkillGroups.addAll(addedSkillGroups);
    }

    public void setOnceAddedSkillGroups (Collection<SkillGroupValue> onceAddedSkillGroups) {
        this.onceAddedSkillGroups.clear();
        this.onceAddedSkillGroups.addAll(onceAddedSkillGroups);
    }

    public void setRemovedSkillGroups (Collection<SkillGroupValue> removedSkillGroups) {
        this.removedSkillGroups.clear();
        this.removedSkillGroups.addAll(removedSkillGroups);
    }
    
    public void setUpdatedSkillGroups (Collection<SkillGroupValue> updatedSkillGroups) {
        this.updatedSkillGroups.clear();
        this.updatedSkillGroups.addAll(updatedSkillGroups);
    }

    /**
     * Array snapshot in list order, which is the order isIdentical compares.
     */
    public SkillGroupValue[] getSkillGroups () {
        return SkillGroups.toArray(new SkillGroupValue[SkillGroups.size()]);
    }

    /**
     * Direct refill that records nothing in the tracking lists. A null array throws
     * NullPointerException.
     */
    public void setSkillGroups (SkillGroupValue[] SkillGroups) {
        this.SkillGroups.clear();
        for (SkillGroupValue skillGroup : SkillGroups) {
            this.SkillGroups.add(skillGroup);
        }
    }

    /**
     * Clears the group list only; the tracking lists keep their entries, so nothing is reported as
     * removed.
     */
    public void clearSkillGroups () {
        SkillGroups.clear();
    }

    /**
     * Same classification as addIvrScript. A group G never recorded as new, once removed and then
     * added again, leaves removedSkillGroups and addedSkillGroups empty and updatedSkillGroups
     * holding G. A brand-new group H lands in both onceAddedSkillGroups and addedSkillGroups.
     */
    public void addSkillGroup (SkillGroupValue added) {
        SkillGroups.add(added);

        if (removedSkillGroups.contains(added)) {
            removedSkillGroups.remove(added);
            if (onceAddedSkillGroups.contains(added)) {
                if (!addedSkillGroups.contains(added))
            addedSkillGroups.add(added);
            } else {
            if (!updatedSkillGroups.contains(added))
                updatedSkillGroups.add(added);
            }
        } else {
        if (!onceAddedSkillGroups.contains(added))
            onceAddedSkillGroups.add(added);

        if (!addedSkillGroups.contains(added))
            addedSkillGroups.add(added);
        }
    }
    
    /**
     * Cancels the pending addition of a new group, or otherwise records the group once as removed,
     * and in both cases drops any pending update. Only the first equal group leaves the list.
     */
    public void removeSkillGroup (SkillGroupValue removed) {
        SkillGroups.remove(removed);

        if (addedSkillGroups.contains(removed)) {
            addedSkillGroups.remove(removed);
        } else {
            if (!removedSkillGroups.contains(removed))
            removedSkillGroups.add(removed);
        }

        if (updatedSkillGroups.contains(removed))
            updatedSkillGroups.remove(removed);
    }

    /**
     * A group pending as new is not marked updated, and no group is marked twice. A group pending
     * removal is taken off removedSkillGroups without being put back into the group list.
     */
    public void updateSkillGroup (SkillGroupValue updated) {
        if (!updatedSkillGroups.contains(updated) && !addedSkillGroups.contains(updated))
            updatedSkillGroups.add(updated);
        if (removedSkillGroups.contains(updated))
            removedSkillGroups.remove(updated);
    }

    /**
     * Assigns four new lists, so references taken earlier through the getters keep the previous
     * entries; the groups themselves are kept.
     */
    public void cleanSkillGroup () {
        addedSkillGroups = new ArrayList<SkillGroupValue>();
        onceAddedSkillGroups = new ArrayList<SkillGroupValue>();
        removedSkillGroups = new ArrayList<SkillGroupValue>();
        updatedSkillGroups = new ArrayList<SkillGroupValue>();
    }

    /**
     * Shares from's list, so adding a group through either campaign then changes both.
     */
    public void copySkillGroupsFrom (PDCampaignValue from) {
        SkillGroups = from.SkillGroups;
    }

    //  PDListStates
    protected Collection<PDListStateValue> addedPDListStates = new ArrayList<PDListStateValue>();
    /**
     * Tracking lists for list states, kept by the same rules as those for scripts and skill groups
     * and reset by cleanPDListState.
     */
    protected Collection<PDListStateValue> onceAddedPDListStates = new ArrayList<PDListStateValue>();
    protected Collection<PDListStateValue> removedPDListStates = new ArrayList<PDListStateValue>();
    protected Collection<PDListStateValue> updatedPDListStates = new ArrayList<PDListStateValue>();
    
    public Collection<PDListStateValue> getAddedPDListStates () {
        return addedPDListStates;
    }
    
    public Collection<PDListStateValue> getOnceAddedPDListStates () {
        return onceAddedPDListStates;
    }
    
    public Collection<PDListStateValue> getRemovedPDListStates () {
        return removedPDListStates;
    }
    
    public Collection<PDListStateValue> getUpdatedPDListStates () {
        return updatedPDListStates;
    }
    
    public void setAddedPDListStates (Collection<PDListStateValue> addedPDListStates) {
        this.addedPDListStates.clear();
        this.addedPDListStates.addAll(addedPDListStates);
    }
    
    public void setOnceAddedPDListStates (Collection<PDListStateValue> onceAddedPDListStates) {
        this.onceAddedPDListStates.clear();
        this.onceAddedPDListStates.addAll(onceAddedPDListStates);
    }
    
    public void setRemovedPDListStates (Collection<PDListStateValue> removedPDListStates) {
        this.removedPDListStates.clear();
        this.removedPDListStates.addAll(removedPDListStates);
    }
    
    public void setUpdatedPDListStates (Collection<PDListStateValue> updatedPDListStates) {
        this.updatedPDListStates.clear();
        this.updatedPDListStates.addAll(updatedPDListStates);
    }
    
    /**
     * Scans the list states in order and stops at the first whose getPDListId equals listId; an
     * empty collection returns false. listId must be non-null whenever at least one state exists,
     * because equals is called on it. A state with a null list id simply does not match.
     */
    public boolean containsPDList(Long listId){
        for (PDListStateValue list : PDListStates) {
            if (listId.equals(list.getPDListId())) {
                return true;
            }
        }
        return false;
    }
    
    public PDListStateValue[] getPDListStates () {
        return PDListStates.toArray(new PDListStateValue[PDListStates.size()]);
    }
    
    /**
     * Refills the states directly, leaving all four tracking lists as they were; a null array
     * throws NullPointerException.
     */
    public void setPDListStates (PDListStateValue[] PDListStates) {
        this.PDListStates.clear();
        for (PDListStateValue pdListState : PDListStates) {
            this.PDListStates.add(pdListState);
        }
    }
    
    /**
     * Clears only the states, recording no removals.
     */
    public void clearPDListStates () {
        PDListStates.clear();
    }
    
    /**
     * Same rules as addSkillGroup, written with braces. An existing state that was removed comes
     * back as updated, a state recorded as new in this window comes back as added, and any other
     * state is recorded as new once.
     */
    public void addPDListState (PDListStateValue added) {
        PDListStates.add(added);
        
        if (removedPDListStates.contains(added)) {
            removedPDListStates.remove(added);
            if (onceAddedPDListStates.contains(added)) {
                if (!addedPDListStates.contains(added)) {
                    addedPDListStates.add(added);
                }
            } else {
                if (!updatedPDListStates.contains(added)) {
                    updatedPDListStates.add(added);
                }
            }
        } else {
            if (!onceAddedPDListStates.contains(added)) {
                onceAddedPDListStates.add(added);
            }
            
            if (!addedPDListStates.contains(added)) {
                addedPDListStates.add(added);
            }
        }
    }
    
    /**
     * Cancels the pending addition of a new state or records any other state once as removed, then
     * drops any pending update for it.
     */
    public void removePDListState (PDListStateValue removed) {
        PDListStates.remove(removed);
        
        if (addedPDListStates.contains(removed)) {
            addedPDListStates.remove(removed);
        } else {
            if (!removedPDListStates.contains(removed)) {
                removedPDListStates.add(removed);
            }
        }
        
        if (updatedPDListStates.contains(removed)) {
            updatedPDListStates.remove(removed);
        }
    }
    
    /**
     * Marks a state updated unless it is pending as new or already marked. It also takes the state
     * off the removed list, without adding it back to the states.
     */
    public void updatePDListState (PDListStateValue updated) {
        if (!updatedPDListStates.contains(updated) && !addedPDListStates.contains(updated)) {
            updatedPDListStates.add(updated);
        }
        if (removedPDListStates.contains(updated)) {
            removedPDListStates.remove(updated);
        }
    }
    
    /**
     * Replaces the four lists with new ones; the states themselves remain.
     */
    public void cleanPDListState () {
        addedPDListStates = new ArrayList<PDListStateValue>();
        onceAddedPDListStates = new ArrayList<PDListStateValue>();
        removedPDListStates = new ArrayList<PDListStateValue>();
        updatedPDListStates = new ArrayList<PDListStateValue>();
    }
    
    /**
     * Shares from's collection by reference, so containsPDList on either campaign sees states
     * added through the other.
     */
    public void copyPDListStatesFrom (PDCampaignValue from) {
        PDListStates = from.PDListStates;
    }
    
    //  PDCampaignDispositionAttributes
    protected Collection<PDCampaignDispositionAttributeValue> addedPDCampaignDispositionAttributes = new ArrayList<PDCampaignDispositionAttributeValue>();
    /**
     * Attribute tracking lists, following the same add, remove and update rules as the other
     * four-list collections and reset by cleanPDCampaignDispositionAttribute.
     */
    protected Collection<PDCampaignDispositionAttributeValue> onceAddedPDCampaignDispositionAttributes = new ArrayList<PDCampaignDispositionAttributeValue>();
    protected Collection<PDCampaignDispositionAttributeValue> removedPDCampaignDispositionAttributes = new ArrayList<PDCampaignDispositionAttributeValue>();
    protected Collection<PDCampaignDispositionAttributeValue> updatedPDCampaignDispositionAttributes = new ArrayList<PDCampaignDispositionAttributeValue>();

    public Collection<PDCampaignDispositionAttributeValue> getAddedPDCampaignDispositionAttributes () {
        return addedPDCampaignDispositionAttributes;
    }

    public Collection<PDCampaignDispositionAttributeValue> getOnceAddedPDCampaignDispositionAttributes () {
        return onceAddedPDCampaignDispositionAttributes;
    }

    public Collection<PDCampaignDispositionAttributeValue> getRemovedPDCampaignDispositionAttributes () {
        return removedPDCampaignDispositionAttributes;
    }

    public Collection<PDCampaignDispositionAttributeValue> getUpdatedPDCampaignDispositionAttributes () {
        return updatedPDCampaignDispositionAttributes;
    }

    public void setAddedPDCampaignDispositionAttributes (Collection<PDCampaignDispositionAttributeValue> addedPDCampaignDispositionAttributes) {
        this.addedPDCampaignDispositionAttributes.clear();
        this.addedPDCampaignDispositionAttributes.addAll(addedPDCampaignDispositionAttributes);
    }

    public void setOnceAddedPDCampaignDispositionAttributes (Collection<PDCampaignDispositionAttributeValue> onceAddedPDCampaignDispositionAttributes) {
        this.onceAddedPDCampaignDispositionAttributes.clear();
        this.onceAddedPDCampaignDispositionAttributes.addAll(onceAddedPDCampaignDispositionAttributes);
    }

    public void setRemovedPDCampaignDispositionAttributes (Collection<PDCampaignDispositionAttributeValue> removedPDCampaignDispositionAttributes) {
        this.removedPDCampaignDispositionAttributes.clear();
        this.removedPDCampaignDispositionAttributes.addAll(removedPDCampaignDispositionAttributes);
    }
    
    public void setUpdatedPDCampaignDispositionAttributes (Collection<PDCampaignDispositionAttributeValue> updatedPDCampaignDispositionAttributes) {
        this.updatedPDCampaignDispositionAttributes.clear();
        this.updatedPDCampaignDispositionAttributes.addAll(updatedPDCampaignDispositionAttributes);
    }

    /**
     * Array in list order, as compared by isIdentical.
     */
    public PDCampaignDispositionAttributeValue[] getPDCampaignDispositionAttributes () {
        return PDCampaignDispositionAttributes.toArray(new PDCampaignDispositionAttributeValue[PDCampaignDispositionAttributes.size()]);
    }

    /**
     * Refills directly and records nothing in the tracking lists; a null array throws
     * NullPointerException.
     */
    public void setPDCampaignDispositionAttributes (PDCampaignDispositionAttributeValue[] PDCampaignDispositionAttributes) {
        this.PDCampaignDispositionAttributes.clear();
        for (PDCampaignDispositionAttributeValue pdCampaignDispositionAttribute : PDCampaignDispositionAttributes) {
            this.PDCampaignDispositionAttributes.add(pdCampaignDispositionAttribute);
        }
    }

    /**
     * Clears only the attribute list, so no attribute is reported as removed.
     */
    public void clearPDCampaignDispositionAttributes () {
        PDCampaignDispositionAttributes.clear();
    }

    /**
     * Appends even if an equal attribute is present. An attribute pending removal moves back to
     * added or to updated, depending on whether it was recorded as new. Any other attribute is
     * recorded as new, once in each list.
     */
    public void addPDCampaignDispositionAttribute (PDCampaignDispositionAttributeValue added) {
        PDCampaignDispositionAttributes.add(added);

        if (removedPDCampaignDispositionAttributes.contains(added)) {
            removedPDCampaignDispositionAttributes.remove(added);
            if (onceAddedPDCampaignDispositionAttributes.contains(added)) {
                if (!addedPDCampaignDispositionAttributes.contains(added))
            addedPDCampaignDispositionAttributes.add(added);
            } else {
            if (!updatedPDCampaignDispositionAttributes.contains(added))
                updatedPDCampaignDispositionAttributes.add(added);
            }
        } else {
        if (!onceAddedPDCampaignDispositionAttributes.contains(added))
            onceAddedPDCampaignDispositionAttributes.add(added);

        if (!addedPDCampaignDispositionAttributes.contains(added))
            addedPDCampaignDispositionAttributes.add(added);
        }
    }
    
    /**
     * Removing an attribute pending as new only undoes its addition; any other attribute is
     * recorded as removed. Its pending update is dropped either way.
     */
    public void removePDCampaignDispositionAttribute (PDCampaignDispositionAttributeValue removed) {
        PDCampaignDispositionAttributes.remove(removed);

        if (addedPDCampaignDispositionAttributes.contains(removed)) {
            addedPDCampaignDispositionAttributes.remove(removed);
        } else {
            if (!removedPDCampaignDispositionAttributes.contains(removed))
            removedPDCampaignDispositionAttributes.add(removed);
        }

        if (updatedPDCampaignDispositionAttributes.contains(removed))
            updatedPDCampaignDispositionAttributes.remove(removed);
    }

    /**
     * Not recorded as updated while pending as new or already updated. Clears any pending removal
     * without reinserting the attribute into the list.
     */
    public void updatePDCampaignDispositionAttribute (PDCampaignDispositionAttributeValue updated) {
        if (!updatedPDCampaignDispositionAttributes.contains(updated) && !addedPDCampaignDispositionAttributes.contains(updated))
            updatedPDCampaignDispositionAttributes.add(updated);
        if (removedPDCampaignDispositionAttributes.contains(updated))
            removedPDCampaignDispositionAttributes.remove(updated);
    }

    /**
     * Swaps in four new lists, leaving references taken earlier from the getters with their old
     * entries.
     */
    public void cleanPDCampaignDispositionAttribute () {
        addedPDCampaignDispositionAttributes = new ArrayList<PDCampaignDispositionAttributeValue>();
        onceAddedPDCampaignDispositionAttributes = new ArrayList<PDCampaignDispositionAttributeValue>();
        removedPDCampaignDispositionAttributes = new ArrayList<PDCampaignDispositionAttributeValue>();
        updatedPDCampaignDispositionAttributes = new ArrayList<PDCampaignDispositionAttributeValue>();
    }

    /**
     * Shares from's list object, so the two campaigns then change one attribute list.
     */
    public void copyPDCampaignDispositionAttributesFrom (PDCampaignValue from) {
        PDCampaignDispositionAttributes = from.PDCampaignDispositionAttributes;
    }

    //  PDQuestions
    protected Collection<PDQuestionValue> addedPDQuestions = new ArrayList<PDQuestionValue>();
    /**
     * Question tracking lists, kept by the same rules as the other four-list collections and reset
     * by cleanPDQuestion.
     */
    protected Collection<PDQuestionValue> onceAddedPDQuestions = new ArrayList<PDQuestionValue>();
    protected Collection<PDQuestionValue> removedPDQuestions = new ArrayList<PDQuestionValue>();
    protected Collection<PDQuestionValue> updatedPDQuestions = new ArrayList<PDQuestionValue>();

    public Collection<PDQuestionValue> getAddedPDQuestions () {
        return addedPDQuestions;
    }

    public Collection<PDQuestionValue> getOnceAddedPDQuestions () {
        return onceAddedPDQuestions;
    }

    public Collection<PDQuestionValue> getRemovedPDQuestions () {
        return removedPDQuestions;
    }

    public Collection<PDQuestionValue> getUpdatedPDQuestions () {
        return updatedPDQuestions;
    }

    public void setAddedPDQuestions (Collection<PDQuestionValue> addedPDQuestions) {
        this.addedPDQuestions.clear();
        this.addedPDQuestions.addAll(addedPDQuestions);
    }

    public void setOnceAddedPDQuestions (Collection<PDQuestionValue> onceAddedPDQuestions) {
        this.onceAddedPDQuestions.clear();
        this.onceAddedPDQuestions.addAll(onceAddedPDQuestions);
    }

    public void setRemovedPDQuestions (Collection<PDQuestionValue> removedPDQuestions) {
        this.removedPDQuestions.clear();
        this.removedPDQuestions.addAll(removedPDQuestions);
    }
    
    public void setUpdatedPDQuestions (Collection<PDQuestionValue> updatedPDQuestions) {
        this.updatedPDQuestions.clear();
        this.updatedPDQuestions.addAll(updatedPDQuestions);
    }

    /**
     * Array in list order, as compared by isIdentical.
     */
    public PDQuestionValue[] getPDQuestions () {
        return PDQuestions.toArray(new PDQuestionValue[PDQuestions.size()]);
    }

    // appends to the existing questions without clearing them first
    public void setPDQuestions (Collection<PDQuestionValue> PDQuestions) {
        // A null argument makes addAll throw NullPointerException. Unlike the other child setters
        // it takes a Collection rather than an array, and it records nothing in the question
        // tracking lists.
        this.PDQuestions.addAll(PDQuestions);
    }

    /**
     * Clears only the questions, so cleared questions are not reported as removed.
     */
    public void clearPDQuestions () {
        PDQuestions.clear();
    }

    /**
     * Applies the same classification as the other add methods. For example, add a new question Q,
     * then remove it twice. The first removal empties addedPDQuestions, and the second puts Q into
     * removedPDQuestions, since Q is no longer pending as new. Adding Q afterwards finds it in
     * both removedPDQuestions and onceAddedPDQuestions, so it is recorded as added again.
     */
    public void addPDQuestion (PDQuestionValue added) {
        PDQuestions.add(added);

        if (removedPDQuestions.contains(added)) {
            removedPDQuestions.remove(added);
            if (onceAddedPDQuestions.contains(added)) {
                if (!addedPDQuestions.contains(added))
            addedPDQuestions.add(added);
            } else {
            if (!updatedPDQuestions.contains(added))
                updatedPDQuestions.add(added);
            }
        } else {
        if (!onceAddedPDQuestions.contains(added))
            onceAddedPDQuestions.add(added);

        if (!addedPDQuestions.contains(added))
            addedPDQuestions.add(added);
        }
    }
    
    /**
     * Cancels the pending addition of a new question or records any other question once as
     * removed, and drops any pending update. Only the first equal question leaves the list.
     */
    public void removePDQuestion (PDQuestionValue removed) {
        PDQuestions.remove(removed);

        if (addedPDQuestions.contains(removed)) {
            addedPDQuestions.remove(removed);
        } else {
            if (!removedPDQuestions.contains(removed))
            removedPDQuestions.add(removed);
        }

        if (updatedPDQuestions.contains(removed))
            updatedPDQuestions.remove(removed);
    }

    /**
     * Marks a question updated unless it is pending as new or already marked. It also takes the
     * question off the removed list, without adding it back to the questions.
     */
    public void updatePDQuestion (PDQuestionValue updated) {
        if (!updatedPDQuestions.contains(updated) && !addedPDQuestions.contains(updated))
            updatedPDQuestions.add(updated);
        if (removedPDQuestions.contains(updated))
            removedPDQuestions.remove(updated);
    }

    /**
     * Four new lists; references taken earlier from the getters keep their contents.
     */
    public void cleanPDQuestion () {
        addedPDQuestions = new ArrayList<PDQuestionValue>();
        onceAddedPDQuestions = new ArrayList<PDQuestionValue>();
        removedPDQuestions = new ArrayList<PDQuestionValue>();
        updatedPDQuestions = new ArrayList<PDQuestionValue>();
    }

    /**
     * Shares from's question list by reference.
     */
    public void copyPDQuestionsFrom (PDCampaignValue from) {
        PDQuestions = from.PDQuestions;
    }

    //  PDDispositions
    
    public DiffCollection<PDDispositionFullValue> getPDDispositions () {
        // Returns the DiffCollection itself, the same object that holds the disposition change
        // state.
        return PDDispositions;
    }
    
    /**
     * Refills the existing DiffCollection through set rather than replacing it, so references
     * already handed out stay valid.
     */
    public void setPDDispositions (Collection<PDDispositionFullValue> PDDispositions) {
        this.PDDispositions.set(PDDispositions);
    }

    /**
     * clearPDDispositions, addPDDisposition, removePDDisposition and updatePDDisposition forward
     * to the DiffCollection method of the matching name.
     */
    public void clearPDDispositions () {
        PDDispositions.clear();
    }

    public void addPDDisposition (PDDispositionFullValue added) {
        PDDispositions.add(added);
    }
    
    public void removePDDisposition (PDDispositionFullValue removed) {
        PDDispositions.remove(removed);
    }

    public void updatePDDisposition (PDDispositionFullValue updated) {
        PDDispositions.update(updated);
    }

    /**
     * Calls clearDiff, the disposition counterpart of the clean methods kept for the hand-tracked
     * collections.
     */
    public void cleanPDDisposition () {
        PDDispositions.clearDiff();
    }

    /**
     * Shares from's DiffCollection, along with whatever state it holds.
     */
    public void copyPDDispositionsFrom (PDCampaignValue from) {
        PDDispositions = from.PDDispositions;
    }

    public Long getSurveyCampaignId() {
        return surveyCampaignId;
    }
    public void setSurveyCampaignId(Long surveyCampaignId) {
        this.surveyCampaignId = surveyCampaignId;
    }

    public Long getSurveyCavId() {
        return surveyCavId;
    }
    public void setSurveyCavId(Long surveyCavId) {
        this.surveyCavId = surveyCavId;
    }

    public String getSurveyName() {
        return surveyName;
    }
    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public String getSurveyDescription() {
        return surveyDescription;
    }
    public void setSurveyDescription(String surveyDescription) {
        this.surveyDescription = surveyDescription;
    }

    public String getNoticeEmails() {
        return noticeEmails;
    }
    public void setNoticeEmails(String noticeEmails) {
        this.noticeEmails = noticeEmails;
    }

    public int getInboundLineUtilizationThreshold() {
        return inboundLineUtilizationThreshold;
    }
    public void setInboundLineUtilizationThreshold(int inboundLineUtilizationThreshold) {
        this.inboundLineUtilizationThreshold = inboundLineUtilizationThreshold;
    }

    public int getVivrSessionUtilizationThreshold() {
        return vivrSessionUtilizationThreshold;
    }
    public void setVivrSessionUtilizationThreshold(int vivrSessionUtilizationThreshold) {
        this.vivrSessionUtilizationThreshold = vivrSessionUtilizationThreshold;
    }

    public int getUniversalWfSessionUtilizationThreshold() {
        return universalWfSessionUtilizationThreshold;
    }
    public void setUniversalWfSessionUtilizationThreshold(int universalWfSessionUtilizationThreshold) {
        this.universalWfSessionUtilizationThreshold = universalWfSessionUtilizationThreshold;
    }

    public int getMaxNumVivrSessions() {
        return maxNumVivrSessions;
    }
    public void setMaxNumVivrSessions(int maxNumVivrSessions) {
        this.maxNumVivrSessions = maxNumVivrSessions;
    }

    public int getMaxNumUniversalWfSessions() {
        return maxNumUniversalWfSessions;
    }
    public void setMaxNumUniversalWfSessions(int maxNumUniversalWfSessions) {
        this.maxNumUniversalWfSessions = maxNumUniversalWfSessions;
    }

    public String getInboundLineUtilizationEmails() {
        return inboundLineUtilizationEmails;
    }
    public void setInboundLineUtilizationEmails(String inboundLineUtilizationEmailsList) {
        this.inboundLineUtilizationEmails = inboundLineUtilizationEmailsList;
    }

    public String getStrategies() {
        return strategies;
    }
    public void setStrategies(String strategies) {
        this.strategies = strategies;
    }

    public int getDialingPriority() {
        return dialingPriority;
    }
    public void setDialingPriority(int dialingPriority) {
        this.dialingPriority = dialingPriority;
    }

    public int getDialingRatio() {
        return dialingRatio;
    }
    public void setDialingRatio(int dialingRatio) {
        this.dialingRatio = dialingRatio;
    }

    public TimeZoneAssignment getTimeZoneAssignment() {
        return timeZoneAssignment;
    }
    public void setTimeZoneAssignment(TimeZoneAssignment timeZoneAssignment) {
        this.timeZoneAssignment = timeZoneAssignment;
    }

     public StateDialingRule getStateDialingRule() {
         return stateDialingRule;
     }
     public void setStateDialingRule(StateDialingRule stateDialingRule) {
         this.stateDialingRule = stateDialingRule;
     }

    public Long getSmsDnisId() {
        return smsDnisId;
    }
    public void setSmsDnisId(Long smsDnisId) {
        this.smsDnisId = smsDnisId;
    }

    public String getSmsDnisE164() {
        return smsDnisE164;
    }
    public void setSmsDnisE164(String smsDnisE164) {
        this.smsDnisE164 = smsDnisE164;
    }

    /**
     * Returns the live set; changes through it affect this campaign and, since the set is hashed,
     * change hashCode.
     */
    public Set<Long> getDomainSchedules() {
        return domainSchedules;
    }

    /**
     * Stores the caller's set itself. A null set is accepted here and handled by isIdentical and
     * hashCode, but a copy constructor given this campaign as its source would then throw
     * NullPointerException.
     */
    public void setDomainSchedules(Set<Long> domainSchedules) {
        this.domainSchedules = domainSchedules;
    }

    public FTCredentials getTranscriptsCredentials () {
        return transcriptsCredentials;
    }

    public void setTranscriptsCredentials (FTCredentials transcriptsCredentials) {
        this.transcriptsCredentials = transcriptsCredentials;
    }

    // --- Object methods ------

    @Override
    public String toString () {
        // Builds a single-line, brace-wrapped dump of the scalar fields and both credentials
        // objects, relying on their own toString. Child collections, prompts, scripts, wrap-up
        // values, missedDNISs and domainSchedules are left out. The initial capacity of 256 only
        // sizes the buffer, which grows as needed.
        StringBuilder out = new StringBuilder(256);
        out.append('{');
        out.append("id="); out.append(getId()); out.append(" ");
        out.append("name="); out.append(getName()); out.append(" ");
        out.append("description="); out.append(getDescription()); out.append(" ");
        // The credentials are wrapped in an extra pair of braces, and a null object prints as null
        // inside them.
        out.append("ftCredentials={"); out.append(getFtCredentials()).append("}"); out.append(" ");
        out.append("sysMsgTime="); out.append(getSysMsgTime()); out.append(" ");
        out.append("sysMsg="); out.append(getSysMsg()); out.append(" ");
        out.append("state="); out.append(getState()); out.append(" ");
        out.append("stateSinceTime="); out.append(getStateSinceTime()); out.append(" ");
        out.append("mode="); out.append(getMode()); out.append(" ");
        out.append("profileId="); out.append(getProfileId()); out.append(" ");
        out.append("flags="); out.append(getFlags()); out.append(" ");
        out.append("flags2="); out.append(getFlags2()); out.append(" ");
        out.append("line2Agent="); out.append(getLine2Agent()); out.append(" ");
        out.append("analyzeLevel="); out.append(getAnalyzeLevel()); out.append(" ");
        out.append("monitorLevel="); out.append(getMonitorLevel()); out.append(" ");
        out.append("lastAni="); out.append(getLastAni()); out.append(" ");
        out.append("numLines="); out.append(getNumLines()); out.append(" ");
        out.append("backupMsg="); out.append(getBackupMsg()); out.append(" ");
        out.append("greeting="); out.append(getGreeting()); out.append(" ");
        out.append("queueTimeout="); out.append(getQueueTimeout()); out.append(" ");
        out.append("maxPreviewTime="); out.append(getMaxPreviewTime()); out.append(" ");
        out.append("CRRT="); out.append(getCRRT()); out.append(" ");
        out.append("ivrSchedule="); out.append(getIvrSchedule()); out.append(" ");
        out.append("dialerOpts="); out.append(getDialerOpts()); out.append(" ");
        out.append("answMachineWaitTime="); out.append(getAnswMachineWaitTime()); out.append(" ");
        out.append("extension="); out.append(getExtension()); out.append(" ");
        out.append("callWrapupTimeout="); out.append(getCallWrapupTimeout()); out.append(" ");
        out.append("distributionAlgorythm="); out.append(getDistributionAlgorithm()); out.append(" ");
        out.append("timeFrame="); out.append(getTimeFrame()); out.append(" ");
        out.append("surveyCampaignId="); out.append(getSurveyCampaignId()); out.append(" ");
        out.append("surveyCavId="); out.append(getSurveyCavId()); out.append(" ");
        out.append("surveyName="); out.append(getSurveyName()); out.append(" ");
        out.append("surveyDescription="); out.append(getSurveyDescription()); out.append(" ");
        out.append("noticeEmails="); out.append(getNoticeEmails()); out.append(" ");
        out.append("inboundLineUtilizationThreshold="); out.append(getInboundLineUtilizationThreshold()); out.append(" ");
        out.append("vivrSessionUtilizationThreshold="); out.append(getVivrSessionUtilizationThreshold()); out.append(" ");
        out.append("universalWfSessionUtilizationThreshold="); out.append(getUniversalWfSessionUtilizationThreshold()); out.append(" ");
        out.append("inboundLineUtilizationEmails="); out.append(getInboundLineUtilizationEmails()); out.append(" ");
        out.append("maxNumVivrSessions="); out.append(getMaxNumVivrSessions()); out.append(" ");
        out.append("maxNumUniversalWfSessions="); out.append(getMaxNumUniversalWfSessions()); out.append(" ");
        // From here on, the separating space is written before each key rather than after each
        // value. This gives the same spacing and leaves no space before the closing brace.
        out.append("strategies="); out.append(getStrategies());
        out.append(" dialingPriority="); out.append(getDialingPriority());
        out.append(" dialingRatio="); out.append(getDialingRatio());
        out.append(" timeZoneAssignment="); out.append(getTimeZoneAssignment());
        out.append(" stateDialingRule="); out.append(getStateDialingRule());
        out.append(" smsDnisId="); out.append(getSmsDnisId());
        out.append(" smsDnisE164="); out.append(getSmsDnisE164());
        out.append(" transcriptsCredentials="); out.append(getTranscriptsCredentials());
        out.append('}');
        return out.toString();
    }

    /**
     * Two distinct objects are equal only when both are PDCampaignValue instances, this one has a
     * non-null id, the ids match, the other side's canEqual accepts this object, and isIdentical
     * finds every other field equal. An object is always equal to itself, even without an id.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        
        // A null id rules out equality with any other object, so two campaigns without ids but
        // with identical settings still compare unequal.
        if ((id == null) || (!(other instanceof PDCampaignValue))) {
            return false;
        }

        final PDCampaignValue that = (PDCampaignValue) other;

        // Asking the other object's canEqual lets a subclass that overrides it refuse equality
        // with a plain PDCampaignValue, which keeps equals symmetric. The id check runs before the
        // longer field-by-field comparison.
        return that.canEqual(this) && Objects.equals(id, that.id) && isIdentical(that);
    }

    /**
     * Accepts any PDCampaignValue, including subclasses that do not override it.
     */
    @Override
    protected boolean canEqual (final Object other) {
        return other instanceof PDCampaignValue;
    }
    
    /**
     * Compares every field except id, missedDNISs and the tracking lists, so two campaigns with
     * different ids can still be identical. A non-PDCampaignValue argument, including null,
     * returns false.
     */
    public boolean isIdentical (Object other) {
        if (other instanceof PDCampaignValue) {
            PDCampaignValue that = (PDCampaignValue)other;
            // The flag starts true and each later statement ANDs one field's comparison into it.
            // Once it turns false, && skips evaluating the remaining comparisons, though every
            // statement is still visited.
            boolean lEquals = true;
            if (this.name == null) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && this.name.equals(that.name);
            }
            if (this.description == null) {
                lEquals = lEquals && (that.description == null);
            } else {
                lEquals = lEquals && this.description.equals(that.description);
            }
            if (this.ftCredentials == null) {
                lEquals = lEquals && (that.ftCredentials == null);
            } else {
                lEquals = lEquals && this.ftCredentials.equals(that.ftCredentials);
            }
            if (this.sysMsgTime == null) {
                lEquals = lEquals && (that.sysMsgTime == null);
            } else {
                lEquals = lEquals && this.sysMsgTime.equals(that.sysMsgTime);
            }
            if (this.sysMsg == null) {
                lEquals = lEquals && (that.sysMsg == null);
            } else {
                lEquals = lEquals && this.sysMsg.equals(that.sysMsg);
            }
            lEquals = lEquals && (this.state == that.state);
            if (this.stateSinceTime == null) {
                lEquals = lEquals && (that.stateSinceTime == null);
            } else {
                lEquals = lEquals && this.stateSinceTime.equals(that.stateSinceTime);
            }
            lEquals = lEquals && (this.mode == that.mode);
            if (this.profileId == null) {
                lEquals = lEquals && (that.profileId == null);
            } else {
                lEquals = lEquals && this.profileId.equals(that.profileId);
            }
            lEquals = lEquals && (this.flags == that.flags);
            lEquals = lEquals && (this.flags2 == that.flags2);
            // Double.compare and Float.compare treat NaN as equal to NaN and 0.0 as different from
            // -0.0, matching the bit patterns that hashCode uses for these two fields.
            lEquals = lEquals && (Double.compare(this.line2Agent, that.line2Agent) == 0);
            lEquals = lEquals && (this.analyzeLevel == that.analyzeLevel);
            lEquals = lEquals && (Float.compare(this.monitorLevel, that.monitorLevel) == 0);
            if (this.lastAni == null) {
                lEquals = lEquals && (that.lastAni == null);
            } else {
                lEquals = lEquals && this.lastAni.equals(that.lastAni);
            }
            lEquals = lEquals && (this.numLines == that.numLines);
            if (this.backupMsg == null) {
                lEquals = lEquals && (that.backupMsg == null);
            } else {
                lEquals = lEquals && this.backupMsg.equals(that.backupMsg);
            }
            if (this.greeting == null) {
                lEquals = lEquals && (that.greeting == null);
            } else {
                lEquals = lEquals && this.greeting.equals(that.greeting);
            }
            lEquals = lEquals && (this.queueTimeout == that.queueTimeout);
            lEquals = lEquals && (this.maxPreviewTime == that.maxPreviewTime);
            lEquals = lEquals && (this.CRRT == that.CRRT);
            if (this.ivrSchedule == null) {
                lEquals = lEquals && (that.ivrSchedule == null);
            } else {
                lEquals = lEquals && this.ivrSchedule.equals(that.ivrSchedule);
            }
            if (this.dialerOpts == null) {
                lEquals = lEquals && (that.dialerOpts == null);
            } else {
                lEquals = lEquals && this.dialerOpts.equals(that.dialerOpts);
            }
            lEquals = lEquals && (this.answMachineWaitTime == that.answMachineWaitTime);
            if (this.extension == null) {
                lEquals = lEquals && (that.extension == null);
            } else {
                lEquals = lEquals && this.extension.equals(that.extension);
            }
            lEquals = lEquals && (this.callWrapupTimeout == that.callWrapupTimeout);
            // Child collections are compared as the arrays returned by the getters, in order.
            // Connectors and dispositions further down use their DiffCollection's own equals
            // instead.
            if (this.getDNISs() == null) {
                lEquals = lEquals && (that.getDNISs() == null);
            } else {
                lEquals = lEquals && Arrays.equals(this.getDNISs(), that.getDNISs());
            }
            if (this.Prompt == null) {
                lEquals = lEquals && (that.Prompt == null);
            } else {
                lEquals = lEquals && this.Prompt.equals(that.Prompt);
            }
            if (this.getConnectors() == null) {
                lEquals = lEquals && (that.getConnectors() == null);
            } else {
                lEquals = lEquals && this.getConnectors().equals(that.getConnectors());
            }
            if (this.getIvrScripts() == null) {
                lEquals = lEquals && (that.getIvrScripts() == null);
            } else {
                lEquals = lEquals && Arrays.equals(this.getIvrScripts(), that.getIvrScripts());
            }
            if (this.PromptForAnswerMachine == null) {
                lEquals = lEquals && (that.PromptForAnswerMachine == null);
            } else {
                lEquals = lEquals && this.PromptForAnswerMachine.equals(that.PromptForAnswerMachine);
            }
            if (this.PromptForQueueTimeout == null) {
                lEquals = lEquals && (that.PromptForQueueTimeout == null);
            } else {
                lEquals = lEquals && this.PromptForQueueTimeout.equals(that.PromptForQueueTimeout);
            }
            if (this.PromptForWhispering == null) {
                lEquals = lEquals && (that.PromptForWhispering == null);
            } else {
                lEquals = lEquals && this.PromptForWhispering.equals(that.PromptForWhispering);
            }
            if (this.IvrScriptForQueueTimeout == null) {
                lEquals = lEquals && (that.IvrScriptForQueueTimeout == null);
            } else {
                lEquals = lEquals && this.IvrScriptForQueueTimeout.equals(that.IvrScriptForQueueTimeout);
            }
            if (this.IvrScriptForAnswerMachine == null) {
                lEquals = lEquals && (that.IvrScriptForAnswerMachine == null);
            } else {
                lEquals = lEquals && this.IvrScriptForAnswerMachine.equals(that.IvrScriptForAnswerMachine);
            }
            if (this.CallWrapupDisposition == null) {
                lEquals = lEquals && (that.CallWrapupDisposition == null);
            } else {
                lEquals = lEquals && this.CallWrapupDisposition.equals(that.CallWrapupDisposition);
            }
            if (this.CallWrapupReasonCode == null) {
                lEquals = lEquals && (that.CallWrapupReasonCode == null);
            } else {
                lEquals = lEquals && this.CallWrapupReasonCode.equals(that.CallWrapupReasonCode);
            }
            if (this.getSkillGroups() == null) {
                lEquals = lEquals && (that.getSkillGroups() == null);
            } else {
                lEquals = lEquals && Arrays.equals(this.getSkillGroups(), that.getSkillGroups());
            }
            if (this.getPDListStates() == null) {
                lEquals = lEquals && (that.getPDListStates() == null);
            } else {
                lEquals = lEquals && Arrays.equals(this.getPDListStates(),that.getPDListStates());
            }
            if (this.getPDCampaignDispositionAttributes() == null) {
                lEquals = lEquals && (that.getPDCampaignDispositionAttributes() == null);
            } else {
                lEquals = lEquals && Arrays.equals(this.getPDCampaignDispositionAttributes(), that.getPDCampaignDispositionAttributes());
            }
            if (this.getPDQuestions() == null) {
                lEquals = lEquals && (that.getPDQuestions() == null);
            } else {
                lEquals = lEquals && Arrays.equals(this.getPDQuestions(), that.getPDQuestions());
            }
            if (this.getPDDispositions() == null) {
                lEquals = lEquals && (that.getPDDispositions() == null);
            } else {
                lEquals = lEquals && this.getPDDispositions().equals(that.getPDDispositions());
            }
            // distributionAlgorithm, timeFrame, timeZoneAssignment and stateDialingRule are
            // compared with ==, that is by reference identity.
            lEquals = lEquals && (this.distributionAlgorithm == that.distributionAlgorithm);
            lEquals = lEquals && (this.timeFrame == that.timeFrame);
            if (this.surveyCampaignId == null) {
                lEquals = lEquals && (that.surveyCampaignId == null);
            } else {
                lEquals = lEquals && this.surveyCampaignId.equals(that.surveyCampaignId);
            }
            if (this.surveyCavId == null) {
                lEquals = lEquals && (that.surveyCavId == null);
            } else {
                lEquals = lEquals && this.surveyCavId.equals(that.surveyCavId);
            }
            if (this.surveyName == null) {
                lEquals = lEquals && (that.surveyName == null);
            } else {
                lEquals = lEquals && this.surveyName.equals(that.surveyName);
            }
            if (this.surveyDescription == null) {
                lEquals = lEquals && (that.surveyDescription == null);
            } else {
                lEquals = lEquals && this.surveyDescription.equals(that.surveyDescription);
            }
            if (this.noticeEmails == null) {
                lEquals = lEquals && (that.noticeEmails == null);
            } else {
                lEquals = lEquals && this.noticeEmails.equals(that.noticeEmails);
            }
            lEquals = lEquals && (this.inboundLineUtilizationThreshold == that.inboundLineUtilizationThreshold);
            lEquals = lEquals && (this.vivrSessionUtilizationThreshold == that.vivrSessionUtilizationThreshold);
            lEquals = lEquals && (this.universalWfSessionUtilizationThreshold == that.universalWfSessionUtilizationThreshold);
            if (this.inboundLineUtilizationEmails == null) {
                lEquals = lEquals && (that.inboundLineUtilizationEmails == null);
            } else {
                lEquals = lEquals && this.inboundLineUtilizationEmails.equals(that.inboundLineUtilizationEmails);
            }
            lEquals = lEquals && (this.maxNumVivrSessions == that.maxNumVivrSessions);
            lEquals = lEquals && (this.maxNumUniversalWfSessions == that.maxNumUniversalWfSessions);
            if (this.strategies == null) {
                lEquals = lEquals && (that.strategies == null);
            } else {
                lEquals = lEquals && this.strategies.equals(that.strategies);
            }
            lEquals = lEquals && (this.dialingPriority == that.dialingPriority);
            lEquals = lEquals && (this.dialingRatio == that.dialingRatio);
            lEquals = lEquals && (this.timeZoneAssignment == that.timeZoneAssignment);
            lEquals = lEquals && (this.stateDialingRule == that.stateDialingRule);
            if (this.smsDnisId == null) {
                lEquals = lEquals && (that.smsDnisId == null);
            } else {
                lEquals = lEquals && this.smsDnisId.equals(that.smsDnisId);
            }
            if (this.smsDnisE164 == null) {
                lEquals = lEquals && (that.smsDnisE164 == null);
            } else {
                lEquals = lEquals && this.smsDnisE164.equals(that.smsDnisE164);
            }
            if (this.transcriptsCredentials == null) {
                lEquals = lEquals && (that.transcriptsCredentials == null);
            } else {
                lEquals = lEquals && this.transcriptsCredentials.equals(that.transcriptsCredentials);
            }
            // domainSchedules uses Set equality, so the order of the schedule ids does not matter,
            // unlike the array-based collection checks above.
            if (this.domainSchedules == null) {
                lEquals = lEquals && (that.domainSchedules == null);
            } else {
                lEquals = lEquals && this.domainSchedules.equals(that.domainSchedules);
            }
            return lEquals;
        } else
        return false;
    }
    
    
    /**
     * Combines the id and the fields with the multiply-by-37 scheme starting from 17, using 0 for
     * null references. Because the id and many mutable fields take part, changing a campaign after
     * it has been placed in a hash-based set or map changes its hash.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + ((null == this.id) ? 0 : this.id.hashCode());
        result = 37 * result + ((null == this.name) ? 0 : this.name.hashCode());
        result = 37 * result + ((null == this.description) ? 0 : this.description.hashCode());
        result = 37 * result + ((null == this.ftCredentials) ? 0 : this.ftCredentials.hashCode());
        result = 37 * result + ((null == this.sysMsgTime) ? 0 : this.sysMsgTime.hashCode());
        result = 37 * result + ((null == this.sysMsg) ? 0 : this.sysMsg.hashCode());
        result = 37 * result + this.state;
        result = 37 * result + ((null == this.stateSinceTime) ? 0 : this.stateSinceTime.hashCode());
        result = 37 * result + this.mode;
        result = 37 * result + ((null == this.profileId) ? 0 : this.profileId.hashCode());
        // Each long is folded into an int by XOR-ing its high half onto its low half. For example,
        // flags equal to 1L << 32 gives (1L << 32) ^ 1, whose low 32 bits are 1.
        result = 37 * result + (int) (this.flags ^ (this.flags >>> 32));
        result = 37 * result + (int) (this.flags2 ^ (this.flags2 >>> 32));
        // line2Agent is hashed through its raw bit pattern, which follows the same NaN and
        // signed-zero rules as Double.compare in isIdentical.
        long line2AgentBits = Double.doubleToLongBits(this.line2Agent);
        result = 37 * result + (int) (line2AgentBits ^ (line2AgentBits >>> 32));
        result = 37 * result + this.analyzeLevel;
        result = 37 * result + Float.floatToIntBits(this.monitorLevel);
        result = 37 * result + ((null == this.lastAni) ? 0 : this.lastAni.hashCode());
        result = 37 * result + this.numLines;
        result = 37 * result + ((null == this.backupMsg) ? 0 : this.backupMsg.hashCode());
        result = 37 * result + ((null == this.greeting) ? 0 : this.greeting.hashCode());
        result = 37 * result + (int) (this.queueTimeout ^ (this.queueTimeout >>> 32));
        result = 37 * result + (int) (this.maxPreviewTime ^ (this.maxPreviewTime >>> 32));
        result = 37 * result + (int) (this.CRRT ^ (this.CRRT >>> 32));
        result = 37 * result + ((null == this.ivrSchedule) ? 0 : this.ivrSchedule.hashCode());
        result = 37 * result + ((null == this.dialerOpts) ? 0 : this.dialerOpts.hashCode());
        result = 37 * result + this.answMachineWaitTime;
        result = 37 * result + ((null == this.extension) ? 0 : this.extension.hashCode());
        result = 37 * result + this.callWrapupTimeout;
        result = 37 * result + ((null == this.DNISs) ? 0 : this.DNISs.hashCode());
        result = 37 * result + ((null == this.Prompt) ? 0 : this.Prompt.hashCode());
        result = 37 * result + ((null == this.Connectors) ? 0 : this.Connectors.hashCode());
        result = 37 * result + ((null == this.IvrScripts) ? 0 : this.IvrScripts.hashCode());
        result = 37 * result + ((null == this.PromptForAnswerMachine) ? 0 : this.PromptForAnswerMachine.hashCode());
        result = 37 * result + ((null == this.PromptForQueueTimeout) ? 0 : this.PromptForQueueTimeout.hashCode());
        result = 37 * result + ((null == this.PromptForWhispering) ? 0 : this.PromptForWhispering.hashCode());
        result = 37 * result + ((null == this.IvrScriptForQueueTimeout) ? 0 : this.IvrScriptForQueueTimeout.hashCode());
        result = 37 * result + ((null == this.IvrScriptForAnswerMachine) ? 0 : this.IvrScriptForAnswerMachine.hashCode());
        result = 37 * result + ((null == this.CallWrapupDisposition) ? 0 : this.CallWrapupDisposition.hashCode());
        result = 37 * result + ((null == this.CallWrapupReasonCode) ? 0 : this.CallWrapupReasonCode.hashCode());
        result = 37 * result + ((null == this.SkillGroups) ? 0 : this.SkillGroups.hashCode());
        result = 37 * result + ((null == this.PDListStates) ? 0 : this.PDListStates.hashCode());
        result = 37 * result + ((null == this.PDCampaignDispositionAttributes) ? 0 : this.PDCampaignDispositionAttributes.hashCode());
        result = 37 * result + ((null == this.PDQuestions) ? 0 : this.PDQuestions.hashCode());
        result = 37 * result + ((null == this.PDDispositions) ? 0 : this.PDDispositions.hashCode());
        // These two are dereferenced without a null check, so hashCode throws NullPointerException
        // if either has been set to null.
        result = 37 * result + this.distributionAlgorithm.hashCode();
        result = 37 * result + this.timeFrame.hashCode();
        result = 37 * result + ((null == this.surveyCampaignId) ? 0 : this.surveyCampaignId.hashCode());
        result = 37 * result + ((null == this.surveyCavId) ? 0 : this.surveyCavId.hashCode());
        result = 37 * result + ((null == this.surveyName) ? 0 : this.surveyName.hashCode());
        result = 37 * result + ((null == this.surveyDescription) ? 0 : this.surveyDescription.hashCode());
        result = 37 * result + ((null == this.noticeEmails) ? 0 : this.noticeEmails.hashCode());
        result = 37 * result + this.inboundLineUtilizationThreshold;
        result = 37 * result + this.vivrSessionUtilizationThreshold;
        result = 37 * result + this.universalWfSessionUtilizationThreshold;
        result = 37 * result + ((null == this.inboundLineUtilizationEmails) ? 0 : this.inboundLineUtilizationEmails.hashCode());
        result = 37 * result + this.maxNumVivrSessions;
        result = 37 * result + this.maxNumUniversalWfSessions;
        result = 37 * result + ((null == this.strategies) ? 0 : this.strategies.hashCode());
        result = 37 * result + this.dialingPriority;
        result = 37 * result + this.dialingRatio;
        // These two are hashed through getDbValue rather than hashCode, with 0 used for null.
        result = 37 * result + ((null == this.timeZoneAssignment) ? 0 : this.timeZoneAssignment.getDbValue());
        result = 37 * result + ((null == this.stateDialingRule) ? 0 : this.stateDialingRule.getDbValue());
        result = 37 * result + ((null == this.smsDnisId) ? 0 : this.smsDnisId.hashCode());
        result = 37 * result + ((null == this.smsDnisE164) ? 0 : this.smsDnisE164.hashCode());
        result = 37 * result + ((null == this.transcriptsCredentials) ? 0 : this.transcriptsCredentials.hashCode());
        result = 37 * result + ((null == this.domainSchedules) ? 0 : this.domainSchedules.hashCode());

        return result;
    }
    }
