/*
 * Exposes one stored PDCampaign entity through the PDCampaignLocal interface, mostly by passing
 * each call straight to the entity returned by getEntity(). Edits to child collections (skill
 * groups, list states, questions) hand the current Hibernate session to the entity, which does the
 * child-row work itself. Lookups run named queries keyed by this campaign's primary key and wrap
 * any id found as a local object in the same partition. Related prompts, IVR scripts, dispositions
 * and reason codes are read back as local objects but written as bare primary keys. The
 * accumulative stats row is created on demand the first time it is read or written and is missing.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CampaignAccumulativeStatsValue;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.IvrScriptLocal;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionLocal;
import com.syratec.cc.interfaces.PDListStateExtValue;
import com.syratec.cc.interfaces.PDListStateLocal;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.interfaces.PDQuestionLocal;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.PromptLocal;
import com.syratec.cc.interfaces.ReasonCodeLocal;
import com.syratec.cc.interfaces.SkillGroupLocal;
import com.syratec.cc.interfaces.SkillGroupValue;
import com.syratec.datamodel.entities.customer.CampaignAccumulativeStats;
import com.syratec.datamodel.entities.customer.Connector;
import com.syratec.datamodel.entities.customer.FileTransferCredentials;
import com.syratec.datamodel.entities.customer.IvrScript;
import com.syratec.datamodel.entities.customer.PDCampaign;
import com.syratec.datamodel.entities.customer.PDDisposition;
import com.syratec.datamodel.entities.customer.PDListState;
import com.syratec.datamodel.entities.customer.PDQuestion;
import com.syratec.datamodel.entities.customer.Prompt;
import com.syratec.datamodel.entities.customer.ReasonCode;
import com.syratec.datamodel.entities.customer.SkillGroup;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.DNISValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;
import org.jboss.logging.Logger;

/**
 * The generic arguments bind the base class to the PDCampaign entity, this local interface and a
 * Long key; getEntity, getPrimaryKey, getPartitionId, getCurrentSession, getNamedQuery and
 * createLocalObject are all inherited, since none is declared here.
 */
public class PDCampaignLocalImpl
    extends EntityLocalObject<PDCampaign, PDCampaignLocal, Long>
    implements PDCampaignLocal
{
    /**
     * Used only by the accumulative-stats methods, for a debug line when a stats row has to be
     * created and an error line when that creation fails.
     */
    private static final Logger log = Logger.getLogger(PDCampaignLocalImpl.class);

    @Override
    public Long getId()
    {
        return getEntity().getId();
    }


    @Override
	public Long getDomainId() {
		return getEntity().getDomainId();
	}


	@Override
    public String getName()
    {
        return getEntity().getName();
    }

    @Override
    public void setName(String name)
    {
        getEntity().setName(name);
    }

    @Override
    public String getDescription()
    {
        return getEntity().getDescription();
    }

    @Override
    public void setDescription(String description)
    {
        getEntity().setDescription(description);
    }

    @Override
    public FTCredentials getFtCredentials()
    {
        FileTransferCredentials fileTransferCredentials = getEntity().getFtCredentials();

        // A campaign with no credentials entity yields null instead of failing, so callers must
        // check for null before using the result.
        return fileTransferCredentials == null ? null : fileTransferCredentials.getCredentials();
    }



    @Override
    public Long getSysMsgTime()
    {
        return getEntity().getSysMsgTime();
    }

    @Override
    public String getSysMsg()
    {
        return getEntity().getSysMsg();
    }

    @Override
    public void updateSysMsg(String msg)
    {
        getEntity().updateSysMsg(msg);
    }

    @Override
    public void updateSysMsg(long timeMillis, String msg)
    {
        getEntity().updateSysMsg(timeMillis, msg);
    }

    @Override
    public void clearSysMsg()
    {
        getEntity().clearSysMsg();
    }

    @Override
    public int getState()
    {
        return getEntity().getState();
    }

    @Override
    public Long updateState(int state)
    {
        return getEntity().updateState(state);
    }
    
    @Override
    public Long getStateSinceTime() {
    	return getEntity().getStateSinceTime();
    }
    
    @Override
    public int getMode()
    {
        return getEntity().getMode();
    }

    @Override
    public void setMode(int mode)
    {
        getEntity().setMode(mode);
    }

    @Override
    public Long getProfileId()
    {
        return getEntity().getProfileId();
    }

    @Override
    public void setProfileId(Long profileId)
    {
        getEntity().setProfileId(profileId);
    }

    @Override
    public long getFlags()
    {
        return getEntity().getFlags();
    }

    @Override
    public void setFlags(long flags)
    {
        getEntity().setFlags(flags);
    }

    /**
     * A second 64-bit flag word, kept apart from getFlags; the two are read and written
     * independently and neither setter touches the other.
     */
    @Override
    public long getFlags2() {
        return getEntity().getFlags2();
    }

    @Override
    public void setFlags2(long flags) {
        getEntity().setFlags2(flags);
    }
    
    @Override
    public byte getExternalFlags()
    {
        // Read-only here: this class has no matching setter, so the value can only change through
        // the entity or the full value object.
        return getEntity().getExternalFlags();
    }

    @Override
    public double getLine2Agent()
    {
        return getEntity().getLine2Agent();
    }

    @Override
    public void setLine2Agent(double line2Agent)
    {
        getEntity().setLine2Agent(line2Agent);
    }

    @Override
    public int getAnalyzeLevel()
    {
        return getEntity().getAnalyzeLevel();
    }

    @Override
    public void setAnalyzeLevel(int analyzeLevel)
    {
        getEntity().setAnalyzeLevel(analyzeLevel);
    }

    @Override
    public float getMonitorLevel()
    {
        return getEntity().getMonitorLevel();
    }

    @Override
    public void setMonitorLevel(float monitorLevel)
    {
        getEntity().setMonitorLevel(monitorLevel);
    }

    @Override
    public String getLastAni()
    {
        return getEntity().getLastAni();
    }

    @Override
    public void setLastAni(String lastAni)
    {
        getEntity().setLastAni(lastAni);
    }

    @Override
    public byte[] getScript()
    {
        return getEntity().getScript();
    }

    @Override
    public void setScript(byte[] script)
    {
        getEntity().setScript(script);
    }

    @Override
    public void addDNIS(DNISValue dnisValue)
    {
        getEntity().addDNIS(dnisValue);
    }

    @Override
    public void removeDNIS(DNISValue dnisValue)
    {
        getEntity().removeDNIS(dnisValue);
    }

    @Override
    public int getNumLines()
    {
        return getEntity().getNumLines();
    }

    @Override
    public void setNumLines(int numLines)
    {
        getEntity().setNumLines(numLines);
    }

    @Override
    public PromptLocal getPrompt()
    {
        // With no related prompt this returns null; otherwise it builds a fresh local object from
        // the prompt's id, placed in this campaign's partition rather than one taken from the
        // prompt.
        Prompt relation = getEntity().getPrompt();

        return relation != null ?
            createLocalObject(PromptLocalImpl.class, getPartitionId(), relation.getId()) : null;
    }

    @Override
    public void setPrompt(PromptLocal prompt)
    {
        // Only the prompt's primary key is stored on the entity, so passing null clears the link;
        // the other prompt, IVR script, disposition and reason-code setters below follow the same
        // rule.
        getEntity().setPromptId(prompt != null ? prompt.getPrimaryKey() : null);
    }

    @Override
    public String getBackupMsg()
    {
        return getEntity().getBackupMsg();
    }

    @Override
    public void setBackupMsg(String backupMsg)
    {
        getEntity().setBackupMsg(backupMsg);
    }

    @Override
    public String getGreeting()
    {
        return getEntity().getGreeting();
    }

    @Override
    public void setGreeting(String greeting)
    {
        getEntity().setGreeting(greeting);
    }

    @Override
    public long getQueueTimeout()
    {
        return getEntity().getQueueTimeout();
    }

    @Override
    public void setQueueTimeout(long timeout)
    {
        getEntity().setQueueTimeout(timeout);
    }

    @Override
    public long getMaxPreviewTime()
    {
        return getEntity().getMaxPreviewTime();
    }

    @Override
    public void setMaxPreviewTime(long timeout)
    {
        getEntity().setMaxPreviewTime(timeout);
    }
    
    @Override
    public long getCRRT()
    {
        return getEntity().getCRRT();
    }

    @Override
    public void setCRRT(long crrt)
    {
        getEntity().setCRRT(crrt);
    }
	
    @Override
    public void addSkillGroup(SkillGroupValue value)
    {
    	// The current session is passed down so the entity can work on the skill-group child rows
    	// inside the caller's transaction; the list-state and question methods below use the same
    	// pattern.
    	getEntity().addSkillGroup(getCurrentSession(), value);
    }
        
    @Override
    public void updateSkillGroup(SkillGroupValue value) throws FinderException
    {
    	getEntity().updateSkillGroup(getCurrentSession(), value);
    }

    @Override
    public void removeSkillGroup(SkillGroupValue value)
    {
    	getEntity().removeSkillGroup(getCurrentSession(), value);
    }

    @Override
    public SkillGroupLocal findSkillGroupByUserGroupId(Long userGroupId)
        throws FinderException
    {
        // The named query returns the skill group's id alone, and uniqueResult gives null when no
        // row matches and throws from Hibernate when more than one row does.
        Long skillGroupId = (Long) getNamedQuery("PDCampaign.selectSkillGroupIdByIdUserGroupId")
            .setParameter("campaignId", getPrimaryKey())
            .setParameter("userGroupId", userGroupId)
            .uniqueResult();

        // An empty result becomes ObjectNotFoundException, which is a FinderException subclass, so
        // callers that catch FinderException also catch a missing skill group.
        if(skillGroupId == null) {
            throw new ObjectNotFoundException("Unable to find SkillGroup by campaignId " + getPrimaryKey() + " and userGroupId " + userGroupId);
        }
        // For example, campaign 7 with user group 3 whose query yields id 42 returns a local
        // object for skill group 42 in this campaign's partition.
        return createLocalObject(SkillGroupLocalImpl.class, getPartitionId(), skillGroupId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<SkillGroupValue> findSkillGroups()
    {
        // Each row is cast to SkillGroup and turned into a detached value, so callers get plain
        // values rather than live local objects; a row of any other type would raise
        // ClassCastException.
        List<?> results = getNamedQuery("PDCampaign.selectSkillGroups")
            .setParameter("campaignId", getPrimaryKey())
            .list();

        // Pre-sized to the row count, and the loop keeps the order in which the query returned the
        // rows.
        List<SkillGroupValue> values = new ArrayList<SkillGroupValue>(results.size());

        for(Iterator<?> it = results.iterator(); it.hasNext(); ) {
            SkillGroup e = (SkillGroup) it.next();
            values.add(e.getSkillGroupValue());
        }

        return values;
    }

    @Override
    public void addPDListState(PDListStateValue value)
    {
        getEntity().addPDListState(getCurrentSession(), value);
    }
    
    @Override
    public void updatePDListState(PDListStateValue value) throws FinderException
    {
        getEntity().updatePDListState(getCurrentSession(), value);
    }

    @Override
    public void removePDListState(PDListStateValue value)
    {
        getEntity().removePDListState(getCurrentSession(), value);
    }

    @Override
    public PDListStateLocal findPDListStateByPDListId(Long pdListId)
        throws FinderException
    {
        // Same lookup scheme as the skill-group search: the query returns only the list state's
        // id, matched on this campaign and the given list id.
        Long pdListStateId = (Long) getNamedQuery("PDCampaign.selectPDListStateIdByPDListId")
            .setParameter("campaignId", getPrimaryKey())
            .setParameter("listId", pdListId)
            .uniqueResult();

        if(pdListStateId == null) {
            // Both keys go into the message, so a failed lookup for campaign 7 and list 12 reads
            // "by campaignId 7 and listId 12".
            throw new ObjectNotFoundException("Unable to find PDListState by campaignId " + getPrimaryKey() + " and listId " + pdListId);
        }

        return createLocalObject(PDListStateLocalImpl.class, getPartitionId(), pdListStateId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PDListStateExtValue> findPDListStateByPDListIds(Set<Long> pdListIds) {
        // The ids are bound as a list parameter, and unlike the single-id lookup this returns
        // extended value objects instead of local objects and raises nothing when some ids have no
        // match; those are simply absent from the result.
        List<PDListState> results = getNamedQuery("PDCampaign.selectPDListStateIdByPDListIds")
            .setParameter("campaignId", getPrimaryKey())
            .setParameterList("listIds", pdListIds)
            .list();

        List<PDListStateExtValue> values = new ArrayList<PDListStateExtValue>(results.size());

        for(Iterator<PDListState> it = results.iterator(); it.hasNext(); ) {
            values.add(it.next().getPDListStateExtValue());
        }

        return values;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PDListStateValue> findPDListStates()
        throws FinderException
    {
        // Nothing in this method throws FinderException itself; the declared exception can only
        // come from calls beneath it.
        List<?> results = getNamedQuery("PDCampaign.selectPDListStates")
            .setParameter("campaignId", getPrimaryKey())
            .list();

        List<PDListStateValue> values = new ArrayList<PDListStateValue>(results.size());

        for(Iterator<?> it = results.iterator(); it.hasNext(); ) {
            PDListState e = (PDListState) it.next();
            values.add(e.getPDListStateValue());
        }

        return values;
    }

    @Override
    public PDQuestionLocal findPDQuestionByName(String name)
        throws FinderException
    {
        // The question is matched by name within this campaign, and a miss throws with the name
        // quoted in the message, so an empty or padded name is easy to spot in logs.
        Long pdQuestionId = (Long) getNamedQuery("PDCampaign.selectPDQuestionIdByName")
            .setParameter("campaignId", getPrimaryKey())
            .setParameter("questionName", name)
            .uniqueResult();

        if(pdQuestionId == null) {
            throw new ObjectNotFoundException("Unable to find PDQuestion by campaignId " + getPrimaryKey() + " and questionName '" + name + "'");
        }

        return createLocalObject(PDQuestionLocalImpl.class, getPartitionId(), pdQuestionId);
    }

    @Override
    public void addPDQuestion(PDQuestionValue value)
    {
        getEntity().addPDQuestion(getCurrentSession(), value);
    }

    @Override
    public void updatePDQuestion(PDQuestionValue value)
        throws FinderException
    {
        getEntity().updatePDQuestion(getCurrentSession(), value);
    }

    @Override
    public void removePDQuestion(PDQuestionValue value)
    {
        getEntity().removePDQuestion(getCurrentSession(), value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PDQuestionValue> findPDQuestions()
        throws FinderException
    {
        // Same list-to-values conversion as findSkillGroups, producing question values in query
        // order.
        List<?> results = getNamedQuery("PDCampaign.selectPDQuestions")
            .setParameter("campaignId", getPrimaryKey())
            .list();

        List<PDQuestionValue> values = new ArrayList<PDQuestionValue>(results.size());

        for(Iterator<?> it = results.iterator(); it.hasNext(); ) {
            PDQuestion e = (PDQuestion) it.next();
            values.add(e.getPDQuestionValue());
        }

        return values;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ConnectorLightValue> findConnectors()
        throws FinderException
    {
        // Connectors are returned in their light value form, one per row the query yields, in
        // query order.
        List<?> results = getNamedQuery("PDCampaign.selectConnectors")
            .setParameter("campaignId", getPrimaryKey())
            .list();

        List<ConnectorLightValue> values = new ArrayList<ConnectorLightValue>(results.size());

        for(Iterator<?> it = results.iterator(); it.hasNext(); ) {
            Connector e = (Connector) it.next();
            values.add(e.getConnectorLightValue());
        }

        return values;
    }

    @Override
    public PDCampaignValue getPDCampaignValue()
    {
        return getEntity().getPDCampaignValue();
    }

    @Override
    public void setPDCampaignValue(PDCampaignValue value)
    {
        // Besides the value, the entity receives the session and this campaign's partition id,
        // which it needs for any related rows it resolves or writes.
        getEntity().setPDCampaignValue(getCurrentSession(), value, getPartitionId());
    }

    @Override
    public void setIvrSchedule(String ivrScript) {
        getEntity().setIvrSchedule(ivrScript);
    }

    @Override
    public String getIvrSchedule() {
        return getEntity().getIvrSchedule();
    }


    /**
     * Builds an all-zero stats row, links it to this campaign and persists it in the current
     * session; it does not attach the row to the campaign's own reference, so each caller must do
     * that right after.
     */
    private CampaignAccumulativeStats createCampaignAccumulativeStats()
    {
        Session session = getCurrentSession();
        // The id is left null for the persistence layer to assign, and every counter starts at
        // zero.
        CampaignAccumulativeStatsValue value = new CampaignAccumulativeStatsValue(null, 0, 0, 0, 0, 0, null);
        CampaignAccumulativeStats e = new CampaignAccumulativeStats();
        e.setCampaignAccumulativeStatsValue(session, value);
        e.setCampaign(getEntity());
        session.persist(e);

        return e;
    }

    @Override
    public CampaignAccumulativeStatsValue getCampaignAccumulativeStatsValue()
        throws FinderException
    {
        PDCampaign we = getEntity();
        CampaignAccumulativeStats relation = we.getCampaignAccumulativeStats();

        // When the row already exists its value is returned directly and nothing is written.
        if(relation != null)
        {
            return relation.getCampaignAccumulativeStatsValue();
        }

        if(log.isDebugEnabled())
            log.debug("No accumulative stats found for campaign " + we.getId() + ", creating new one");

        // Creation runs only on the first read for a campaign; any exception, runtime ones
        // included, is logged with its cause and then rethrown as a FinderException that carries
        // only a message.
        try {
            relation = createCampaignAccumulativeStats();
            // Attaching the new row here is what makes the null check above find it next time;
            // without it each read would persist another zeroed row.
            we.setCampaignAccumulativeStats(relation);

            return relation.getCampaignAccumulativeStatsValue();
        }
        catch(Exception e) {
            log.error("Cannot create accumulative stats for campaign " + getPrimaryKey(), e);
            throw new FinderException("Cannot access campaign accumulative stats");
        }
    }

    /**
     * Writes the accumulative stats for this campaign. When a stats row exists, the caller's value
     * is written into it; when none exists, a zeroed row is created and attached, the caller's
     * value is given the new row's id and this campaign's id, and it is then written into that row.
     */
    @Override
    public void updateCampaignAccumulativeStats(CampaignAccumulativeStatsValue value)
        throws FinderException, CreateException
    {
        PDCampaign we = getEntity();
        CampaignAccumulativeStats relation = we.getCampaignAccumulativeStats();

        if(relation != null)
        {
            // make sure the stored value refers to this campaign
            if(!getPrimaryKey().equals(value.getCampaignId())) {
                value = new CampaignAccumulativeStatsValue(value);
                value.setCampaignId(getPrimaryKey());
            }
            relation.setCampaignAccumulativeStatsValue(getCurrentSession(), value);
        }
        else {
            if(log.isDebugEnabled())
                log.debug("No accumulative stats found for campaign " + getPrimaryKey() + ", creating new one");

            try {
                relation = createCampaignAccumulativeStats();
                we.setCampaignAccumulativeStats(relation);

                // Unlike the branch above, this one writes the new row's id and this campaign's id
                // into the caller's own object, so the caller sees both afterwards, and any id it
                // had set is replaced.
                value.setId(relation.getId());
                value.setCampaignId(getPrimaryKey());
                relation.setCampaignAccumulativeStatsValue(getCurrentSession(), value);
            }
            catch(Exception e) {
                // CreateException is declared but never thrown here; a failure to create the row
                // surfaces as FinderException, with the cause kept only in the log.
                log.error("Cannot create accumulative stats for campaign " + we.getId(), e);
                throw new FinderException(
                    "Cannot access campaign accumulative stats"
                );
            }
        }
    }
    
    @Override
    public String getDialerOpts() {
    	return getEntity().getDialerOpts();
    }


    @Override
    public void update(PDCampaignValue otherValue) {
        // State and id are copied from this campaign into the caller's object before it is
        // written, so update can never change the campaign's state or point the write at another
        // campaign; the caller's object is modified as a side effect.
        otherValue.setState(getState());
        otherValue.setId(getId());

        setPDCampaignValue(otherValue);
    }

	@Override
	public PromptLocal getPromptForAnswerMachine() {
		Prompt relation = getEntity().getPromptForAnswerMachine();

        return relation != null ?
            createLocalObject(PromptLocalImpl.class, getPartitionId(), relation.getId()) : null;

	}

	@Override
	public void setPromptForAnswerMachine(PromptLocal prompt) {
		getEntity().setPromptForAnswerMachineId(prompt != null ? prompt.getPrimaryKey() : null);
	}

	@Override
	public int getAnswMachineWaitTime() {
		return getEntity().getAnswMachineWaitTime();
	}

	@Override
	public void setAnswMachineWaitTime(int time) {
		getEntity().setAnswMachineWaitTime(time);
	}

	@Override
	public PromptLocal getPromptForQueueTimeout() {
		Prompt relation = getEntity().getPromptForQueueTimeout();

        return relation != null ?
            createLocalObject(PromptLocalImpl.class, getPartitionId(), relation.getId()) : null;
	}

	@Override
	public void setPromptForQueueTimeout(PromptLocal prompt) {
		getEntity().setPromptForQueueTimeoutId(prompt != null ? prompt.getPrimaryKey() : null);
	}

	@Override
	public PromptLocal getPromptForWhispering() {
		Prompt relation = getEntity().getPromptForWhispering();

        return relation != null ?
            createLocalObject(PromptLocalImpl.class, getPartitionId(), relation.getId()) : null;
	}

	@Override
	public void setPromptForWhispering(PromptLocal prompt) {
		getEntity().setPromptForWhisperingId(prompt != null ? prompt.getPrimaryKey() : null);
	}

	@Override
	public IvrScriptLocal getIvrScriptForQueueTimeout() {
		IvrScript relation = getEntity().getIvrScriptForQueueTimeout();
        return relation != null ?
            createLocalObject(IvrScriptLocalImpl.class, getPartitionId(), relation.getId()) : null;
	}

	@Override
	public void setIvrScriptForQueueTimeout(IvrScriptLocal ivrScript) {
		getEntity().setIvrScriptForQueueTimeoutId(ivrScript != null ? ivrScript.getPrimaryKey() : null);
	}

	@Override
	public IvrScriptLocal getIvrScriptForAnswerMachine() {
		IvrScript relation = getEntity().getIvrScriptForAnswerMachine();
        return relation != null ?
            createLocalObject(IvrScriptLocalImpl.class, getPartitionId(), relation.getId()) : null;
	}

	@Override
	public void setIvrScriptForAnswerMachine(IvrScriptLocal ivrScript) {
		getEntity().setIvrScriptForAnswerMachineId(ivrScript != null ? ivrScript.getPrimaryKey() : null);
	}

	@Override
	public String getExtension() {
		return getEntity().getExtension();
	}

	@Override
	public void setExtension(String extension) {
		getEntity().setExtension(extension);
	}

	@Override
	public int getCallWrapupTimeout() {
		return getEntity().getCallWrapupTimeout();
	}

	@Override
	public void setCallWrapupTimeout(int timeout) {
		getEntity().setCallWrapupTimeout(timeout);
	}

	@Override
	public PDDispositionLocal getCallWrapupDisposition() {
		PDDisposition relation = getEntity().getCallWrapupDisposition();
        // Null when no disposition is linked; otherwise the entity's disposition is read again to
        // get the id for the local object.
        return relation != null ?
            createLocalObject(PDDispositionLocalImpl.class, getPartitionId(), getEntity().getCallWrapupDisposition().getId()) : null;
	}

	@Override
	public void setCallWrapupDisposition(PDDispositionLocal disposition) {
		getEntity().setCallWrapupDispositionId(disposition != null ? disposition.getPrimaryKey() : null);
		
	}

	@Override
	public ReasonCodeLocal getCallWrapupReasonCode() {
		ReasonCode relation = getEntity().getCallWrapupReasonCode();
        // Same scheme for the reason code: null when none is linked, otherwise a local object in
        // this campaign's partition.
        return relation != null ?
            createLocalObject(ReasonCodeLocalImpl.class, getPartitionId(), getEntity().getCallWrapupReasonCode().getId()) : null;
	}

	@Override
	public void setCallWrapupReasonCode(ReasonCodeLocal reasonCode) {
		getEntity().setCallWrapupReasonCodeId(reasonCode != null ? reasonCode.getPrimaryKey() : null);
	}

    @Override
    public byte getDistributionAlgorithm() {
        return getEntity().getDistributionAlgorithm();
    }

    @Override
    public void setDistributionAlgorithm(byte distrAlgorithm) {
        getEntity().setDistributionAlgorithm(distrAlgorithm);

    }

    @Override
    public long getTimeFrame() {
        return getEntity().getTimeFrame();
    }

    @Override
    public void setTimeFrame(long timeFrame) {
        getEntity().setTimeFrame(timeFrame);

    }

    @Override
    public void updateDialingPositions(int idx, String lastConsideredCRMData) {
        // A bulk update run through executeUpdate, whose row count is discarded; under Hibernate
        // it goes straight to the database, so entities already loaded in this session are not
        // refreshed by it.
        getNamedQuery("PDCampaign.updateDialingPosition")
            .setParameter("idx", idx)
            .setParameter("lastConsideredCRMData", lastConsideredCRMData)
            .setParameter("campaignId", getId())
            .executeUpdate();
    }

    @Override
    public void updateDialingPositionsByPdListIds(String lastConsideredCRMData, Set<Long> ids) {

        // Same bulk update limited to the given list ids within this campaign, with no index
        // parameter; only lastConsideredCRMData is set.
        getNamedQuery("PDCampaign.updateDialingPositionsByPDListIds")
            .setParameter("lastConsideredCRMData", lastConsideredCRMData)
            .setParameter("campaignId", getId())
            .setParameterList("listIds", ids)
            .executeUpdate();
    }

    @Override
    public String getStrategies() {
        return getEntity().getStrategies();
    }

    @Override
    public void setStrategies(String strategies) {
        getEntity().setStrategies(strategies);
    }

    @Override
    public int getDialingPriority() {
        return getEntity().getDialingPriority();
    }

    @Override
    public void setDialingPriority(int dialingPriority) {
        getEntity().setDialingPriority(dialingPriority);
    }

    @Override
    public int getDialingRatio() {
        return getEntity().getDialingRatio();
    }

    @Override
    public void setDialingRatio(int dialingRatio) {
        getEntity().setDialingRatio(dialingRatio);
    }

    @Override
    public FTCredentials getTranscriptsCredentials()
    {
        // Same null handling as getFtCredentials, but read from the separate transcripts
        // credentials relation.
        FileTransferCredentials transcriptsCredentials = getEntity().getTranscriptsCredentials();

        return transcriptsCredentials == null ? null : transcriptsCredentials.getCredentials();
    }
}
