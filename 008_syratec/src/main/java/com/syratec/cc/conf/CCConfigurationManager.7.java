package com.syratec.cc.conf;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.campaign.CampaignDialSettingsValidationUtils;
import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.CannotChangeAgentActivityStatusUsedInIvrException;
import com.syratec.cc.interfaces.CannotRemoveAgentRoleUsedInIvrException;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.IvrConfigurationEnv;
import com.syratec.cc.interfaces.IvrScriptLocal;
import com.syratec.cc.interfaces.IvrScriptLocalHome;
import com.syratec.cc.interfaces.IvrScriptUtil;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.ReasonCodeLocal;
import com.syratec.cc.interfaces.ReasonCodeUtil;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.UserGroupValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.dbtablewasher.CleanupListener;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.ivr.IvrExecutorMgr;
import com.syratec.ivr.common.ArgumentMismatchException;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.common.VariableInUseException;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.google.common.base.MoreObjects;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import org.jboss.logging.Logger;

public class CCConfigurationManager implements CleanupListener, IvrConfigurationEnv {

    private final Logger log;

    private final CallCenterService ccs;

    private Long partitionId;
    private final Long domainId;
    private final DomainLocal domainLocal;
    private final DispositionManagerImpl dispositionManager;
    private final IvrExecutorMgr ivrExecutorMgr;

    @Override
    public IvrScriptValue getIvrScriptAttributes(CCSessionId sessionID, Long id) throws FinderException {

        if (log.isDebugEnabled())
            log.debug("Attempting to getIvrScriptAttributes for IVR script id=" + id);

        // The service state and session are checked before any lookup, so an invalid session fails
        // before the database is touched.
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        IvrScriptLocal scriptLocal = null;
        IvrScriptValue script = null;

        try {
            // A missing script is logged and rethrown to the caller, not swallowed.
            scriptLocal = IvrScriptUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(id);
        } catch (FinderException fe) {
            log.error("Error while finding IVR script id=" + id, fe);
            throw fe;
        }

        // Holds an IVR dependency lock while the latest script version and its related names are
        // read. The finally block releases it on every path, including a FinderException.
        Releasable holdObject = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.IVR, 1);
        try {
            script = ivrExecutorMgr.getLatestVersionIvrScript(scriptLocal);

            script.setAttribute("campaigns", scriptLocal.getRelatedCampaignNames());
            script.setAttribute("parentScripts", scriptLocal.getParentScriptNames());
            addScriptErrorsAttribute(script);
        } catch (FinderException fe) {
            log.error("Error while finding IVR script id=" + id, fe);
            throw fe;
        } finally {
            holdObject.release();
        }

        if (log.isDebugEnabled())
            log.debug("Got attributes for IVR script " + script);

        return script;
    }

    /**
     * Checks the script for errors using the current CRM structure, CAVs, number format and
     * disabled features.
     */
    private void addScriptErrorsAttribute(IvrScriptValue script) {
        try {
            IVRScript ivrScript = IVRSerializer.getInstance().unmarshall(script);
            // Full validation runs only for scripts with more than one module; single-module
            // scripts get no "scriptErrors" attribute.
            if(ivrScript.getModulesCount() > 1) {
                ivrScript.updateCRMVariables(ccs.getCRMTable().getCRMStructureExtLight());
                ivrScript.setCavs(ccs.getObjectsManager().getCache().getCavs().getValues());
                ivrScript.setNumberFormat(getNumberFormat());
                ivrScript.validate(IVRScript.buildDisabledFeatures(isIvrRecognitionEnabled(),
                        hasTenantFeature(TenantFeature.CONTACT_CENTER_AI)));
            }
        } catch (ScriptException e) {
            // A validation failure is attached to the value as "scriptErrors" instead of being
            // thrown, so the caller still receives the script.
            script.setAttribute("scriptErrors", e);
        } catch (Exception t) {
            // Any other failure is only logged. The script is returned without error information.
            log.warn("Failed to check ivr script for errors: " + t.getMessage());
        }
    }


    @Override
    public Collection<Variable> getIvrScriptVariables(Long scriptId, int attribute)
            throws FinderException, ScriptException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getIvrScriptVariables for scriptId=" + scriptId + "; attribute=" + attribute);
        }

        IVRScript script = getCachedIvrScript(scriptId);

        // A script with no variables for this attribute yields an empty collection, never null.
        return MoreObjects.firstNonNull(script.getVariables(attribute), Collections.emptyList());
    }

    /**
     * Unmarshalls a script from the object cache, not the database. A null id gives
     * IllegalArgumentException, a script missing from the cache gives FinderException, and a
     * failed unmarshall gives ScriptException.
     */
    private IVRScript getCachedIvrScript(Long scriptId) throws FinderException, ScriptException {
        if (scriptId == null) {
            log.error("Error while retrieving IVR script variables: scriptId is not set");
            throw new IllegalArgumentException("Script Id is not set");
        }

        IvrScriptValue ivrScriptValue = (IvrScriptValue) ccs.getObjectsManager().getCache().getIvrScripts().findById(scriptId);
        if (ivrScriptValue == null) {
            log.error("Error while retrieving IVR script variables: IvrScriptValue with id=" + scriptId + " is not found");
            throw new FinderException("IvrScriptValue with id=" + scriptId + " is not found");
        }

        IVRScript script;
        try {
            script = IVRSerializer.getInstance().unmarshall(ivrScriptValue);
        } catch (ScriptException | RuntimeException e) {
            log.error("Error while retrieving IVR script variables: cannot unmarshall IVR script " + ivrScriptValue.getName(), e);
            throw e;
        }

        // A null result from the serializer is treated the same as a failed unmarshall.
        if (script == null) {
            log.error("Error while retrieving IVR script variables: cannot unmarshall IVR script " + ivrScriptValue.getName());
            throw new ScriptException("Cannot unmarshall IVR script", ivrScriptValue.getName());
        }

        return script;
    }


    @Override
    public Collection<IvrScriptValue> getIvrScripts(CCSessionId sessionID) {
        Collection<IvrScriptValue> scripts = null;

        if (log.isDebugEnabled())
            log.debug("Attempting to getIvrScripts");
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        try {
            // Any lookup failure is logged and an empty list is returned, so callers never get
            // null.
            scripts = IvrScriptUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(domainId);
        } catch (Exception e) {
            log.error("Error during getIvrScripts", e);
            scripts = new ArrayList<>();
        }

        if (log.isDebugEnabled())
            log.debug("Got " + scripts.size() + " campaign(s)");

        return scripts;
    }

    /**
     * Verifies that every parent script that calls this script still matches its changed
     * variables. All mismatches are collected into one ScriptException.
     */
    private void checkCallingScriptsConsistency(IVRScript modifiedScript, IvrScriptLocal scriptLocal) throws ScriptException {
        if (log.isDebugEnabled())
            log.debug("entering checkCallingScriptsConsistency for script " +
                    ccs.getObjectsManager().getCache().getIvrScripts().getName(scriptLocal.getId()));
        Collection<IvrScriptLocal> parentScripts = scriptLocal.getParentScripts();
        List<ArgumentMismatchException> exceptions = new ArrayList<>();
        // The exception is built up front and thrown only if at least one problem was added.
        ScriptException se = new ScriptException("Cannot save script. " +
                "Variables are being used by other scripts.",
                ccs.getObjectsManager().getCache().getIvrScripts().getName(scriptLocal.getId()));
        for (IvrScriptLocal callingScriptlocal : parentScripts) {
            IvrScriptValue callingScriptValue = callingScriptlocal.getIvrScriptValue();
            // Parent scripts are checked against their loaded executor copy, which is loaded on
            // demand if needed.
            IvrExecutor exec = ivrExecutorMgr.getOrLoadIvrScript(callingScriptlocal.getId()).getIvrExecutor();
            IVRScript callingScript = exec.getScript();
            try {
                callingScript.checkForeignScriptModulesConsistency(modifiedScript, scriptLocal.getId(), exceptions);
            } catch (VariableException ve) {
                se.addProblem(ve);
            }
            // Each mismatch is wrapped with the calling script's name, so the message says which
            // parent uses the variable.
            for (ArgumentMismatchException e : exceptions) {
                se.addProblem(new VariableInUseException(VariableInUseException.ObjectType.IVR_SCRIPT,
                        callingScriptValue.getName(), e));
                if (log.isDebugEnabled())
                    log.debug("Script is not consistent due to variable parameters. " + e.getMessage(), e);
            }
            // The shared list is cleared after each parent, so no mismatch is reported twice or
            // under the wrong script.
            exceptions.clear();
        }
        if (se.hasProblems())
            throw se;
    }


    /**
     * Loops though all campaigns from cache and sets the prompts (prompt, promptForWhispering,
     * promptForAnswerMachine and promptForQueueTimeout) to the promptValue
     * where the campaign's prompt id equals to the promptValue's id
     *
     * @param promptValue PromptValue object
     * @return true if at least one campaign prompt was replaced
     */
    public boolean updatePromptsInPDCampignCache(PromptValue promptValue) {
        // Updates the cached campaign values in place; nothing is written to the database here.
        Collection<PDCampaignValue> campaigns = ccs.getObjectsManager().getCache().getCampaigns().getValues();
        boolean result = false;
        // All four prompt slots are checked on their own, so one campaign can have several slots
        // replaced by the same prompt.
        for (PDCampaignValue campaign : campaigns) {
            PromptValue prompt = campaign.getPrompt();
            if (prompt != null && promptValue.getId().equals(prompt.getId())) {
                campaign.setPrompt(promptValue);
                result = true;
            }
            prompt = campaign.getPromptForWhispering();
            if (prompt != null && promptValue.getId().equals(prompt.getId())) {
                campaign.setPromptForWhispering(promptValue);
                result = true;
            }
            prompt = campaign.getPromptForAnswerMachine();
            if (prompt != null && promptValue.getId().equals(prompt.getId())) {
                campaign.setPromptForAnswerMachine(promptValue);
                result = true;
            }
            prompt = campaign.getPromptForQueueTimeout();
            if (prompt != null && promptValue.getId().equals(prompt.getId())) {
                campaign.setPromptForQueueTimeout(promptValue);
                result = true;
            }

        }
        return result;
    }

    @Override
    public List<Runnable> checkIsObjectInUse(NamedValue object)
            throws RemoveException, RemovingObjectIsInUseException,
            RemovingObjectIsInUseByCampaignDispositionException {
        // The campaign check runs first, and only its post-delete actions are returned. Any later
        // check can still block the removal by throwing.
        List<Runnable> postDeleteActions = checkIsObjectInUseByCampaign(object);
        checkIsObjectInUseByIvrScript(object);
        dispositionManager.checkIsObjectInUseByDisposition(object);

        ccs.getWorkflowManager().checkIsObjectInUse(object);
        ccs.getConnectors().checkIsObjectInUse(object);
        ccs.getDomainScheduleManager().checkIsObjectInUse(object);
        // A null from the campaign check (an unhandled type, or a list not in use) becomes an
        // empty mutable list.
        return postDeleteActions == null ? new ArrayList<Runnable>() : postDeleteActions;
    }

    public void onUserGoesInactive(UserValue user) throws CannotChangeAgentActivityStatusUsedInIvrException {
        // A user still referenced by a cached running IVR cannot be deactivated. The exception
        // lists the script names.
        Collection<String> ivrs = getRunningIvrsUserIsUsedIn(user.getId());
        if (ivrs != null && ivrs.size() > 0) {
            CannotChangeAgentActivityStatusUsedInIvrException ex =
                    new CannotChangeAgentActivityStatusUsedInIvrException(ivrs);
            throw ex;
        }
        // The logout happens only after the IVR check passes.
        ccs.getUserSessionManager().logoutUser(user.getName(),
                "*",
                true,
                -6L,
                1L);
    }

    /**
     * Blocks removing the agent role while any cached IVR still references the user.
     */
    public void onUserAgentRoleRemoving(UserValue user) throws CannotRemoveAgentRoleUsedInIvrException {
        Collection<String> ivrs = getRunningIvrsUserIsUsedIn(user.getId());
        if (ivrs != null && ivrs.size() > 0) {
            CannotRemoveAgentRoleUsedInIvrException ex =
                    new CannotRemoveAgentRoleUsedInIvrException(ivrs);
            throw ex;
        }
    }

    /**
     * Returns null, not an empty set, when no cached IVR uses the user. The set removes duplicate
     * script names.
     */
    public Collection<String> getRunningIvrsUserIsUsedIn(Long id) {
        Collection<String> result = null;
        for (IvrExecutor ie : ivrExecutorMgr.getAllCachedIvrExecutors()) {
            if (ie.getModuleNamesUserIsUsedIn(id) != null) {
                (result == null ? (result = new HashSet<String>()) : result).add(ie.getScriptName());
            }
        }
        return result;
    }

    public List<Long> getScriptsObjectUsedIn(NamedObject object) {
        List<Long> res = new ArrayList<Long>();
        // Auth profile usage is looked up in the database for this domain. All other objects are
        // found by scanning only the cached IVR executors.
        if (object instanceof AuthProfileValue) {
            IdObject<Long> authProfileValue = (AuthProfileValue) object;
            IvrScriptLocalHome scriptLH = IvrScriptUtil.getLocalHome(ccs.getPartitionId());
            res.addAll(scriptLH.findScriptIdsUsingAuthProfile(authProfileValue.getId(), domainId));
        } else
            for (IvrExecutor e : ivrExecutorMgr.getAllCachedIvrExecutors()) {
                if (e.checkIsObjectInUse(object)) {
                    res.add(e.getId());
                }
            }
        return res;
    }

    /**
     * Scans only cached executors and returns the names of scripts that use the CRM field.
     */
    public Collection<String> getScriptsCRMFieldUsedIn(String fieldName) {
        ArrayList<String> res = new ArrayList<String>();
        for (IvrExecutor e : ivrExecutorMgr.getAllCachedIvrExecutors()) {
            if (e.getScript().checkIsCRMFieldInUse(fieldName)) {
                res.add(e.getScriptName());
            }
        }
        return res;
    }

    public void checkIsObjectInUseByIvrScript(NamedObject object) throws RemovingObjectIsInUseException {
        if (log.isTraceEnabled()) {
            log.trace("Entering checkIsObjectInUseByIvrScript, DomainLocal: " + domainLocal +
                    ", object: " + object);
        }
        List<Long> scriptIds = getScriptsObjectUsedIn(object);
        // Any script using the object blocks removal. The exception resolves ids to names through
        // the script cache.
        if (scriptIds != null && !scriptIds.isEmpty()) {
            throw new RemovingObjectIsInUseException(ObjectType.IVRSCRIPT, scriptIds, ccs.getObjectsManager().getCache().getIvrScripts());
        }
    }

    /**
     * Throws if a campaign uses the object. Returns null for unhandled types, otherwise a list of
     * post-delete actions, currently always empty.
     */
    private List<Runnable> checkIsObjectInUseByCampaign(NamedObject object) throws RemoveException, RemovingObjectIsInUseException {
        if (log.isTraceEnabled()) {
            log.trace("Entering checkIsObjectInUseByCampaign, DomainLocal: " + domainLocal +
                    ", object: " + object);
        }

        // Objects of any other type are not checked against campaigns at all.
        if (!(object instanceof UserGroupValue) && !(object instanceof PromptValue) &&
                !(object instanceof ConnectorLightValue) && !(object instanceof PDDispositionValue) &&
                !(object instanceof PDListValue) && !(object instanceof DialProfileValue) &&
                !(object instanceof IvrScriptValue) && !(object instanceof ReasonCodeLightValue) &&
                !(object instanceof PDCampaignValue) && !(object instanceof CAVFullValue)) {
            return null;
        }

        PDCampaignLocalHome campaignLH = PDCampaignUtil.getLocalHome(ccs.getPartitionId());
        if (object instanceof PDListValue) {
            PDListValue list = (PDListValue) object;
            Collection<String> campaignNames = null;
            try {
                // Only outgoing campaigns that use the list are searched.
                campaignNames = campaignLH.searchOutgoingCampaignsWithList(domainId, list.getId(), 1);
                if (campaignNames.size() > 0)
                    throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                            CCUtils.getObjectIdsFromNames(campaignNames, ccs.getObjectsManager().getCache().getCampaigns()),
                            ccs.getObjectsManager().getCache().getCampaigns());
                return null;//PDListLocalObject is not used in campaigns. it's ok to delete
            } catch (FinderException fe) {
                log.info("Can not find campaigns associated with list " + list.getName() +
                        " (id=" + list.getId() + ")", fe);
                return null;
            }
        }
        // A reason code that is not in use does not return here. It falls through the remaining
        // type checks to the final empty list.
        if (object instanceof ReasonCodeLightValue) {
            try {
                ReasonCodeLocal rcl = ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(((ReasonCodeLightValue) object).getId());
                Set<PDCampaignLocal> campaigns = rcl.getPDCampaigns();

                // fill in campaigns IDs
                Collection<Long> campaignIds = new ArrayList<Long>(campaigns.size());
                for (PDCampaignLocal rdcl : campaigns) {
                    campaignIds.add(rdcl.getId());
                }

                if (campaigns.size() > 0) {
                    throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                            campaignIds, ccs.getObjectsManager().getCache().getCampaigns());
                }
            } catch (FinderException fe) {
                // A reason code missing from the database blocks removal instead of allowing it.
                throw new RemoveException("Cannot find reason code object in DB! " + object);
            }
        }

        if (object instanceof UserGroupValue) {
            // Uses the partitionId field, not ccs.getPartitionId() as the other lookups do.
            Set<Long> campaignIds = CampaignDialSettingsValidationUtils.get().checkIsSkillInUse(partitionId, domainId, ((UserGroupValue) object).getId());
            if (!campaignIds.isEmpty()) {
                throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN, campaignIds,
                        ccs.getObjectsManager().getCache().getCampaigns());
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        if (object instanceof PDCampaignValue) {
            PDCampaignValue checkedCampaign = (PDCampaignValue) object;
            // Only inbound campaigns can be the target of a survey, so outbound campaigns skip
            // this check.
            if (CampaignUtils.isInbound(checkedCampaign)) {
                Long surveyedCampaignId = campaignLH.findSurveyedCampaignId(checkedCampaign.getId());
                if  (surveyedCampaignId != null) {
                    throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                            Arrays.asList(surveyedCampaignId), ccs.getObjectsManager().getCache().getCampaigns());
                }
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        if (object instanceof CAVFullValue) {
            CAVFullValue checkedSurveyCav = (CAVFullValue) object;
            // A CAV used by a surveyed campaign cannot be removed.
            Long surveyedCampaignId = campaignLH.findSurveyedCampaignIdByCavId(checkedSurveyCav.getId());
            if  (surveyedCampaignId != null) {
                throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                        Arrays.asList(surveyedCampaignId), ccs.getObjectsManager().getCache().getCampaigns());
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        if (object instanceof PromptValue) {
            PromptValue prompt = (PromptValue) object;
            // The finder returns a single campaign id, so the exception names one campaign even if
            // more use the prompt.
            Long campaignId = campaignLH.findCampaignIdByPromptId(prompt.getId());
            if (campaignId != null) {
                throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                        Arrays.asList(campaignId), ccs.getObjectsManager().getCache().getCampaigns());
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        if (object instanceof PDDispositionValue) {
            PDDispositionValue disposition = (PDDispositionValue) object;
            // Reports one campaign id that uses the disposition, or none.
            Long campaignId = campaignLH.findCampaignIdByDispositionId(disposition.getId());
            if (campaignId != null) {
                throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                        Arrays.asList(campaignId), ccs.getObjectsManager().getCache().getCampaigns());
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        if (object instanceof ConnectorLightValue) {
            ConnectorLightValue connector = (ConnectorLightValue) object;
            // Reports one campaign id that uses the connector, or none.
            Long campaignId = campaignLH.findCampaignIdByConnectorId(connector.getId());
            if (campaignId != null) {
                throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                        Arrays.asList(campaignId), ccs.getObjectsManager().getCache().getCampaigns());
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        if (object instanceof DialProfileValue) {
            DialProfileValue profile = (DialProfileValue) object;
            // Reports one campaign id that uses the dial profile, or none.
            Long campaignId = campaignLH.findCampaignIdByProfileId(profile.getId());
            if (campaignId != null) {
                throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                        Arrays.asList(campaignId), ccs.getObjectsManager().getCache().getCampaigns());
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        if (object instanceof IvrScriptValue) {
            IvrScriptValue script = (IvrScriptValue) object;
            // Reports one campaign id that uses the script, or none.
            Long campaignId = campaignLH.findCampaignIdByScriptId(script.getId());
            if (campaignId != null) {
                throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                        Arrays.asList(campaignId), ccs.getObjectsManager().getCache().getCampaigns());
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        return Collections.emptyList(); // we do not need to do anything after delete
    }

}
