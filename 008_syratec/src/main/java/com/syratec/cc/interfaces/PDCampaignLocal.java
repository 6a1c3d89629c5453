package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.DNISValue;

import java.util.List;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local interface of the PD campaign entity.
 */
public interface PDCampaignLocal extends EntityLocal<Long> {

    /**
     * Gets the object's primary key.
     *
     * @return the primary key
     */
    Long getId();

    /**
     * Gets the object's partition key.
     *
     * @return the partition key
     */
    Long getDomainId();

    /**
     * Gets the value of the PDCampaignLocal.name attribute.
     *
     * @return the value of the name attribute
     */
    String getName();

    /**
     * Sets the value of the PDCampaignLocal.name attribute.
     *
     * @param name the new attribute value
     */
    void setName(String name);

    /**
     * Gets the value of the PDCampaignLocal.description attribute.
     *
     * @return the value of the description attribute
     */
    String getDescription();

    /**
     * Sets the value of the PDCampaignLocal.description attribute.
     *
     * @param description the new attribute value
     */
    void setDescription(String description);

    /**
     * Gets the value of the PDCampaignLocal.ftCredentials attribute.
     *
     * @return the value of the ftCredentials attribute
     */
    FTCredentials getFtCredentials();


    /**
     * Gets the value of the PDCampaignLocal.sysMsgTime attribute.
     *
     * @return the value of the sysMsgTime attribute
     */
    Long getSysMsgTime();

    /**
     * Gets the value of the PDCampaignLocal.sysMsg attribute.
     *
     * @return the value of the sysMsg attribute
     */
    String getSysMsg();

    /**
     * Sets the value of the PDCampaignLocal.sysMsg attribute.
     * PDCampaignLocal.lastSysMsgTime is also updated if the new
     * system message is different from the old one.
     *
     * @param sysMsg the new attribute value
     */
    void updateSysMsg(String sysMsg);

    /**
     * Sets the value of the PDCampaignLocal.sysMsg attribute.
     * PDCampaignLocal.lastSysMsgTime is also updated if the new
     * system message is different from the old one.
     *
     * @param time   the time of the message
     * @param sysMsg the new attribute value
     */
    void updateSysMsg(long time, String sysMsg);

    /**
     * Clears the value of the PDCampaignLocal.sysMsg attribute
     */
    void clearSysMsg();

    /**
     * Gets the value of the PDCampaignLocal.state attribute.
     *
     * @return the value of the state attribute
     */
    int getState();

    /**
     * Sets the value of the PDCampaignLocal.state attribute.
     *
     * @param state the new attribute value
     */
    Long updateState(int state);

    /**
     * Gets the value of the PDCampaignLocal.stateSinceTime attribute.
     *
     * @return the value of the stateSinceTime attribute
     */
    Long getStateSinceTime();

    /**
     * Gets the value of the PDCampaignLocal.mode attribute.
     *
     * @return the value of the mode attribute
     */
    int getMode();

    /**
     * Sets the value of the PDCampaignLocal.mode attribute.
     *
     * @param mode the new attribute value
     */
    void setMode(int mode);

    /**
     * Gets the value of the PDCampaignLocal.profileId attribute.
     *
     * @return the value of the profileId attribute
     */
    Long getProfileId();

    /**
     * Sets the value of the PDCampaignLocal.profileId attribute.
     *
     * @param profileId the new attribute value
     */
    void setProfileId(Long profileId);

    /**
     * Gets the value of the PDCampaignLocal.flags attribute.
     *
     * @return the value of the flags attribute
     */
    long getFlags();

    /**
     * Sets the value of the PDCampaignLocal.flags attribute.
     *
     * @param flags the new attribute value
     */
    void setFlags(long flags);

    /**
     * Gets the value of the PDCampaignLocal.flags2 attribute.
     *
     * @return the value of the flags2 attribute
     */
    long getFlags2();

    /**
     * Sets the second flag word, stored next to flags.
     */
    void setFlags2(long flags2);


    /**
     * Gets the recalculated masked Flags
     *
     * @return masked flags showing as agentless and/or fcc
     */
    byte getExternalFlags();

    /**
     * Gets the value of the PDCampaignLocal.line2agent attribute.
     *
     * @return the value of the line2agent attribute
     */
    double getLine2Agent();

    /**
     * Sets the value of the PDCampaignLocal.line2agent attribute.
     *
     * @param line2agent the new attribute value
     */
    void setLine2Agent(double line2agent);

    /**
     * Gets the value of the PDCampaignLocal.analyzeLevel attribute.
     *
     * @return the value of the analyzeLevel attribute
     */
    int getAnalyzeLevel();

    /**
     * Sets the value of the PDCampaignLocal.analyzeLevel attribute.
     *
     * @param analyzeLevel the new attribute value
     */
    void setAnalyzeLevel(int analyzeLevel);

    /**
     * Gets the value of the PDCampaignLocal.monitorLevel attribute.
     *
     * @return the value of the monitorLevel attribute
     */
    float getMonitorLevel();

    /**
     * Sets the value of the PDCampaignLocal.monitorLevel attribute.
     *
     * @param monitorLevel the new attribute value
     */
    void setMonitorLevel(float monitorLevel);

    /**
     * Gets the value of the PDCampaignLocal.lastAni attribute.
     *
     * @return the value of the lastAni attribute
     */
    String getLastAni();

    /**
     * Sets the value of the PDCampaignLocal.lastAni attribute.
     *
     * @param lastAni the new attribute value
     */
    void setLastAni(String lastAni);

    /**
     * Gets the value of the PDCampaignLocal.script attribute.
     *
     * @return the value of the script attribute
     */
    byte[] getScript();

    /**
     * Sets the value of the PDCampaignLocal.script attribute.
     *
     * @param script the new attribute value
     */
    void setScript(byte[] script);

    /**
     * Does a create() on the mapping entity
     * with the parent being this entity and child DNISValue.
     *
     * @param dnisValue the DNIS assigned to the campaign
     */
    void addDNIS(DNISValue dnisValue);

    /**
     * Does a remove() on the mapping entity
     * with the parent being this entity and child DNISValue.
     *
     * @param dnisValue the DNIS assigned to the campaign
     */
    void removeDNIS(DNISValue dnisValue);

    /**
     * Gets the value of the PDCampaignLocal.numLines attribute.
     *
     * @return the value of the numLines attribute
     */
    int getNumLines();

    /**
     * Sets the value of the PDCampaignLocal.numLines attribute.
     *
     * @param numLines the new attribute value
     */
    void setNumLines(int numLines);


    /**
     * Returns the prompt linked to this campaign.
     */
    PromptLocal getPrompt();

    /**
     * Replaces the prompt link with the given prompt.
     */
    void setPrompt(PromptLocal prompt);

    /**
     * Gets the value of the PDCampaignLocal.backupMsg attribute.
     *
     * @return the value of the backupMsg attribute
     */
    String getBackupMsg();

    /**
     * Sets the value of the PDCampaignLocal.backupMsg attribute.
     *
     * @param backupMsg the new attribute value
     */
    void setBackupMsg(String backupMsg);

    /**
     * Gets the value of the PDCampaignLocal.greeting attribute.
     *
     * @return the value of the greeting attribute
     */
    String getGreeting();

    /**
     * Sets the value of the PDCampaignLocal.greeting attribute.
     *
     * @param greeting the new attribute value
     */
    void setGreeting(String greeting);

    /**
     * Gets the value of the PDCampaignLocal.queueTimeout attribute.
     *
     * @return the value of the queueTimeout attribute
     */
    long getQueueTimeout();

    /**
     * Sets the value of the PDCampaignLocal.queueTimeout attribute.
     *
     * @param queueTimeout the new attribute value
     */
    void setQueueTimeout(long queueTimeout);

    /**
     * Gets the value of the PDCampaignLocal.maxPreviewTime attribute.
     *
     * @return the value of the maxPreviewTime attribute
     */
    long getMaxPreviewTime();

    /**
     * Sets the value of the PDCampaignLocal.maxPreviewTime attribute.
     *
     * @param maxPreviewTime the new attribute value
     */
    void setMaxPreviewTime(long maxPreviewTime);

    /**
     * Gets the value of the PDCampaignLocal.CRRT attribute.
     *
     * @return the value of the CRRT attribute
     */
    long getCRRT();

    /**
     * Sets the value of the PDCampaignLocal.CRRT attribute.
     *
     * @param CRRT the new attribute value
     */
    void setCRRT(long CRRT);

    /**
     * Adds the given skill group.
     *
     * @param skillGroup the skill group
     * @throws javax.ejb.CreateException if a skill group with the same user group id already exists
     */
    void addSkillGroup(SkillGroupValue skillGroup) throws CreateException;

    /**
     * Updates the given skill group.
     *
     * @param skillGroup the skill group
     * @throws javax.ejb.FinderException if the skill group does not exist
     */
    void updateSkillGroup(SkillGroupValue skillGroup) throws FinderException;

    /**
     * Removes the given skill group.
     *
     * @param skillGroup the skill group
     * @throws javax.ejb.RemoveException if the skill group does not exist
     */
    void removeSkillGroup(SkillGroupValue skillGroup) throws RemoveException;

    /**
     * Finds the skill group by user group id.
     *
     * @param userGroupId the user group id
     * @return the skill group
     * @throws javax.ejb.FinderException if the skill group does not exist
     */
    SkillGroupLocal findSkillGroupByUserGroupId(Long userGroupId) throws FinderException;

    /**
     * Finds all skill groups.
     *
     * @throws javax.ejb.FinderException if the skill group does not exist
     */
    List<SkillGroupValue> findSkillGroups() throws FinderException;

    /**
     * Adds the given pd list state.
     *
     * @param pdListState the pd list state
     * @throws javax.ejb.CreateException if a pd list state with the same pd list id already exists
     */
    void addPDListState(PDListStateValue pdListState) throws CreateException;

    /**
     * Updates the given pd list state.
     *
     * @param pdListState the pd list state
     * @throws javax.ejb.FinderException if the pd list state does not exist
     */
    void updatePDListState(PDListStateValue pdListState) throws FinderException;

    /**
     * Removes the given pd list state.
     *
     * @param pdListState the pd list state
     * @throws javax.ejb.RemoveException if the pd list state does not exist
     */
    void removePDListState(PDListStateValue pdListState) throws RemoveException;

    /**
     * Finds the pd lists state by pd list id.
     *
     * @param pdListId the pd list id
     * @return the local object
     * @throws javax.ejb.FinderException if the user group pd list state does not exist
     */
    PDListStateLocal findPDListStateByPDListId(Long pdListId) throws FinderException;


    /**
     * Looks up list states for several list ids in one call. Unlike the single-id finder, it
     * declares no FinderException.
     */
    List<PDListStateExtValue> findPDListStateByPDListIds(Set<Long> pdListIds);

    /**
     * Finds all pd lists states.
     *
     * @throws javax.ejb.FinderException if the user group pd lists states do not exist
     */
    List<PDListStateValue> findPDListStates() throws FinderException;

    /**
     * Finds the pd question by question name.
     *
     * @param qName the question name
     * @return the question
     * @throws javax.ejb.FinderException if the question does not exist
     */
    PDQuestionLocal findPDQuestionByName(String qName) throws FinderException;

    /**
     * Adds the given pd question.
     *
     * @param pdQuestion the pd question
     * @throws javax.ejb.CreateException if a pd question with the same unique surveyId + questionId already exists
     */
    void addPDQuestion(PDQuestionValue pdQuestion) throws CreateException;

    /**
     * Updates the given pd question.
     *
     * @param pdQuestion the pd question
     * @throws javax.ejb.FinderException if the pd question does not exist
     */
    void updatePDQuestion(PDQuestionValue pdQuestion) throws FinderException;

    /**
     * Removes the given pd question.
     *
     * @param pdQuestion the pd question
     * @throws javax.ejb.RemoveException if the pd question does not exist
     */
    void removePDQuestion(PDQuestionValue pdQuestion) throws RemoveException;

    /**
     * Finds all pd questions.
     *
     * @throws javax.ejb.FinderException if the pd questions do not exist
     */
    List<PDQuestionValue> findPDQuestions() throws FinderException;

    /**
     * Returns light values for the connectors linked to this campaign.
     */
    List<ConnectorLightValue> findConnectors() throws FinderException;

    /**
     * Gets the value object.
     *
     * @return the value object
     */
    PDCampaignValue getPDCampaignValue();

    /**
     * Sets the value object. Does a copy.
     */
    void setPDCampaignValue(PDCampaignValue pdCampaign);

    /**
     * Sets the IVR schedule, kept as a string.
     */
    void setIvrSchedule(String value);

    /**
     * Returns the IVR schedule string set by setIvrSchedule.
     */
    String getIvrSchedule();

    /**
     * May throw CreateException as well as FinderException, so a read here can involve creating
     * the stats record.
     */
    CampaignAccumulativeStatsValue getCampaignAccumulativeStatsValue() throws FinderException, CreateException;

    /**
     * Declares the same two exceptions as the getter: either a missing record or a failed create
     * can stop the update.
     */
    void updateCampaignAccumulativeStats(CampaignAccumulativeStatsValue stats) throws FinderException, CreateException;

    /**
     * Read-only here; this interface declares no setter for the dialer options.
     */
    String getDialerOpts();

    /**
     * Applies a whole value object, unlike setPDCampaignValue, whose documentation says it copies.
     */
    void update(PDCampaignValue newValue);

    /**
     * Prompt used when an answering machine is met; it is separate from the main prompt.
     */
    PromptLocal getPromptForAnswerMachine();

    void setPromptForAnswerMachine(PromptLocal prompt);

    /**
     * Wait time used for answering-machine handling, as an int.
     */
    int getAnswMachineWaitTime();

    void setAnswMachineWaitTime(int answMachineWaitTime);

    /**
     * Prompt used when the queue timeout expires.
     */
    PromptLocal getPromptForQueueTimeout();

    void setPromptForQueueTimeout(PromptLocal prompt);

    PromptLocal getPromptForWhispering();

    void setPromptForWhispering(PromptLocal prompt);

    /**
     * IVR script for the queue-timeout case; it is separate from the answering-machine script.
     */
    IvrScriptLocal getIvrScriptForQueueTimeout();

    void setIvrScriptForQueueTimeout(IvrScriptLocal script);

    IvrScriptLocal getIvrScriptForAnswerMachine();

    void setIvrScriptForAnswerMachine(IvrScriptLocal script);

    /**
     * Extension string. The home can find a campaign by it, so keep it unique within a domain.
     */
    String getExtension();

    void setExtension(String extension);

    /**
     * Wrap-up timeout, paired with the wrap-up disposition and reason code below.
     */
    int getCallWrapupTimeout();

    void setCallWrapupTimeout(int callWrapupTimeout);

    PDDispositionLocal getCallWrapupDisposition();

    void setCallWrapupDisposition(PDDispositionLocal callWrapupDisposition);

    ReasonCodeLocal getCallWrapupReasonCode();

    void setCallWrapupReasonCode(ReasonCodeLocal callWrapupReasonCode);

    /**
     * Distribution algorithm, stored as a single byte.
     */
    byte getDistributionAlgorithm();

    void setDistributionAlgorithm(byte distributionAlgorithm);

    long getTimeFrame();

    /**
     * The parameter is named startTime, but it sets the value returned by getTimeFrame.
     */
    void setTimeFrame(long startTime);

    /**
     * Updates dialing positions for one dialing priority.
     */
    void updateDialingPositions(int dialingPriority, String dialingPositions);

    /**
     * Updates dialing positions only for the given list ids.
     */
    void updateDialingPositionsByPdListIds(String dialingPositions, Set<Long> pdListIds);

    /**
     * Strategies are kept as a single string.
     */
    String getStrategies();

    void setStrategies(String strategies);

    int getDialingPriority();

    void setDialingPriority(int dialingPriority);

    /**
     * Dialing ratio, stored as an int.
     */
    int getDialingRatio();
    
    void setDialingRatio(int dialingRatio);

    /**
     * Credentials for transcripts; these are separate from getFtCredentials.
     */
    FTCredentials getTranscriptsCredentials();

}
