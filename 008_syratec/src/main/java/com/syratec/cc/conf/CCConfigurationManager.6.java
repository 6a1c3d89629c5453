package com.syratec.cc.conf;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.EntityId;
import com.syratec.cc.interfaces.IvrConfigurationEnv;
import com.syratec.cc.interfaces.IvrScriptIconValue;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.IvrScriptLocal;
import com.syratec.cc.interfaces.IvrScriptLocalHome;
import com.syratec.cc.interfaces.IvrScriptUtil;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.ownership.ObjectOwnershipManager;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.dao.interfaces.customer.IvrScriptIconDao;
import com.syratec.datamodel.entities.customer.IvrScript;
import com.syratec.datamodel.entities.customer.IvrScriptIcon;
import com.syratec.inf.dbtablewasher.CleanupListener;
import com.syratec.inf.ivr.IvrExecutorMgr;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrScriptUtils;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.version.IvrUpdatesHolder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.xml.bind.JAXBException;
import org.hibernate.exception.ConstraintViolationException;
import org.jboss.logging.Logger;

public class CCConfigurationManager implements CleanupListener, IvrConfigurationEnv {

    private final CallCenterService ccs;

    private final Logger log;

    private final Long domainId;

    private final IvrExecutorMgr ivrExecutorMgr;

    public PDCampaignValue getCampaignAttributes(CCSessionId sessionID, Long id) throws FinderException {
        PDCampaignLocal cpgLocal = null;
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getCampaignAttributes for campaign id=" + id);
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        PDCampaignValue campaign = null;

        // The lock is released in finally even when the lookup fails.
        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.CAMPAIGN, 1);
        try {
            try {

                cpgLocal = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, id);
            } catch (FinderException fe) {
                log.error("Error while finding campaign id=" + id, fe);
                throw fe;
            }

            campaign = cpgLocal.getPDCampaignValue();

            byte[] data = cpgLocal.getScript();
            // The Script attribute is set only when the campaign has script bytes.
            if (data != null) {
                campaign.setAttribute("Script", data);
            }

            if (CampaignUtils.isInbound(campaign)) {
                // greeting
                String greeting = cpgLocal.getGreeting();
                // The greeting type is the text after the last dot. A greeting with no dot yields
                // the whole string, because lastIndexOf returns -1.
                if (greeting != null) {
                    campaign.setAttribute("greetingType", greeting.substring(greeting.lastIndexOf(".") + 1));
                }
            } else if (CampaignUtils.isAutodial(campaign)) {
                String greeting = cpgLocal.getGreeting();
                if (greeting != null) {
                    campaign.setAttribute("greetingType", greeting.substring(greeting.lastIndexOf(".") + 1));
                }
            }

            // Flags are copied from the entity separately, after the value object is built.
            campaign.setFlags(cpgLocal.getFlags());
        } finally {
            lock.release();
        }

        if (log.isDebugEnabled()) {
            log.debug("Got attributes for campaign " + campaign);
        }

        return campaign;
    }

    public void updateIvrScriptIcon(IvrScriptIconValue iconValue) throws FinderException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to updateIvrScriptIcon " + iconValue);
        }

        // The icon's id doubles as its script id, so a missing id means there is no script to
        // attach the icon to.
        if (iconValue.getId() == null) {
            log.error("Error while updating IVR script icon " + iconValue);
            throw new IllegalArgumentException("Script Id is not set for icon " + iconValue);
        }

        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.IVR, 14);
        try {
            IvrScriptIconDao iconDao = IvrScriptUtil.getIvrIconDao(ccs.getPartitionId());
            IvrScriptIcon icon = new IvrScriptIcon();
            icon.setId(iconValue.getId());
            // The icon shares its primary key with the script and is linked to it through a
            // reference built from that id alone.
            icon.setIvrScript(new IvrScript(iconValue.getId()));
            icon.setSmallIcon(iconValue.getSmallIcon());
            icon.setMediumIcon(iconValue.getMediumIcon());
            icon.setLargeIcon(iconValue.getLargeIcon());

            // Inserts the icon if no row exists, otherwise overwrites all three sizes.
            iconDao.saveOrUpdate(icon);

            ccs.getObjectsManager().update(ObjectType.IVR_SCRIPT_ICON, iconValue);
        } catch (Exception e) {
            log.error("Error while updating IVR script icon " + iconValue, e);
            throw e;
        } finally {
            lock.release();
        }
    }

    /**
     * The icon row is deleted first; only then is the object manager told about the removal.
     */
    public void removeIvrScriptIcon(Long scriptId, RoledId userRoleId) throws FinderException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to removeIvrScriptIcon " + scriptId);
        }
        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.IVR, 10);
        try {
            doRemoveIvrScriptIcon(scriptId);
            ccs.getObjectsManager().remove(ObjectType.IVR_SCRIPT_ICON, scriptId, userRoleId);
        } catch (Exception e) {
            log.error("Error while removing IVR script icon " + scriptId, e);
            throw e;
        } finally {
            lock.release();
        }
    }

    /**
     * Rejects a null id before any DAO call, so no delete is attempted without a key.
     */
    private void doRemoveIvrScriptIcon(Long scriptId) {
        if (scriptId == null) {
            log.error("Error while removing IVR script icon. Script Id is not set");
            throw new IllegalArgumentException("Script Id is not set");
        }
        IvrScriptIconDao iconDao = IvrScriptUtil.getIvrIconDao(ccs.getPartitionId());

        iconDao.deleteById(scriptId);
    }

    public IvrScriptValue createIvrScript(String name, String data) throws FinderException, CreateException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to createIvrScript " + name);
        }

        IvrScriptValue scriptValue = new IvrScriptValue();

        // save IVR script
        IvrScriptLocalHome scriptLH = IvrScriptUtil.getLocalHome(ccs.getPartitionId());

        scriptValue.setData1(data);
        // The backup starts out identical to the submitted data.
        scriptValue.setBackup(data);
        scriptValue.markAsUpdatedByUser();

        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.IVR, 8);
        try {
            // Only ObjectNotFoundException lets creation proceed; any other FinderException
            // propagates to the caller.
            try {
                scriptLH.findByName(domainId, name);
                log.warn("Cannot create " + name + ", ivr script already exists");
                throw new CreateException(name + " already exists in domain " + ccs.getDomainName());
            } catch (ObjectNotFoundException e) {
                // create script
            }
            scriptValue.setName(name);

            // create ivr script
            IvrScriptLocal scriptLocal = scriptLH.create(domainId, scriptValue);
            // New scripts are stamped with the latest format version right after creation.
            scriptLocal.setVersion(IvrUpdatesHolder.LATEST_VERSION);
            scriptValue.setId(scriptLocal.getPrimaryKey());
            // reload
            try {
                scriptLocal = scriptLH.findByName(domainId, name);
            } catch (ObjectNotFoundException onfe) {
                log.error("Could not create IVR script " + name, onfe);
                throw new CreateException("Could not create " + name);
            }
            scriptValue = scriptLocal.getIvrScriptValue();
            ccs.getObjectsManager().update(ObjectType.IVRSCRIPT, scriptValue, ObjectType.IVRSCRIPT,
                    scriptValue.toLightValue());

        } finally {
            lock.release();
        }

        log.info("Created IVR script " + scriptValue);

        return scriptValue;
    }

    public IvrScriptValue createIvrScript(IvrScriptValue value, boolean fullValidation) throws CreateException, ScriptException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to createIvrScript " + value.getName());
        }

        IvrScriptValue scriptValue = new IvrScriptValue(value);

        // save IVR script
        IvrScriptLocalHome scriptLH = IvrScriptUtil.getLocalHome(ccs.getPartitionId());

        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.IVR, 8);
        try {
            // The name lookup succeeding means a duplicate. Only a FinderException lets creation
            // proceed.
            try {
                scriptLH.findByName(domainId, scriptValue.getName());
                log.warn("Cannot create " + scriptValue.getName() + ", ivr script already exists");
                throw new CreateException(scriptValue.getName() + " already exists in domain " + ccs.getDomainName());
            } catch (FinderException e) {
                // create script
            }

            IVRScript script = null;
            try {
                script = IVRSerializer.getInstance().unmarshall(scriptValue);
            } catch (ScriptException e) {
                log.error("Cannot check scripts consistency. Error during unmarshalling", e);
                throw e;
            } catch (RuntimeException re) {
                log.error("Cannot check scripts consistency. Error during unmarshalling", re);
                throw re;
            }
            // Scripts imported from another domain are re-stamped with this domain id and
            // re-marshalled. If marshalling fails, the original XML is kept and only a warning is
            // logged.
            if (!domainId.equals(script.getDomainId())) {
                script.setDomainId(domainId);
                try {
                    scriptValue.setData1(IVRSerializer.marshalScript(script));
                } catch (JAXBException e) {
                    log.warn("Couldn't marshal script: " + e.getMessage());
                }
            }
            // The backup keeps the caller's original XML, not the possibly re-stamped Data1.
            scriptValue.setBackup(value.getData1());
            scriptValue.markAsUpdatedByUser();

            if (fullValidation) {

                // Child script load errors block creation only when full validation is requested.
                IvrExecutor exec = ivrExecutorMgr.testLoadIvrScript(scriptValue, fullValidation);

                Collection<ScriptException> errors = exec.getErrorsIncludeChildren();
                if (!errors.isEmpty()) {
                    ScriptException se = new ScriptException("Child scripts contain errors", scriptValue.getName());
                    for (ScriptException e : errors) {
                        se.addProblem(e);
                    }
                    throw se;
                }
            }
            // Child relations are taken from the unmarshalled script before the entity exists.
            // Because of this, the self-reference check in the helper compares against a null id
            // at this point.
            updateChildParentScriptRalations(scriptValue, script);


            // create ivr script
            IvrScriptLocal scriptLocal = scriptLH.create(domainId, scriptValue);
            scriptLocal.setVersion(IvrUpdatesHolder.LATEST_VERSION);
            scriptValue.setId(scriptLocal.getPrimaryKey());
            // reload
            try {
                scriptLocal = scriptLH.findByName(domainId, scriptValue.getName());
            } catch (FinderException onfe) {
                log.error("Could not create IVR script " + scriptValue.getName(), onfe);
                throw new CreateException("Could not create " + scriptValue.getName());
            }
            scriptValue = scriptLocal.getIvrScriptValue();
            ccs.getObjectsManager().update(ObjectType.IVRSCRIPT, scriptValue, ObjectType.IVRSCRIPT,
                    scriptValue.toLightValue());
        } finally {
            lock.release();
        }

        log.info("Created IVR script " + scriptValue);

        return scriptValue;

    }

    public void removeIvrScript(Long scriptId, RoledId roledId) throws FinderException,
                                                                       RemoveException, RemovingObjectIsInUseException, RemovingObjectIsInUseByCampaignDispositionException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to removeIvrScript " + scriptId);
        }
        // The ownership transaction is closed by try-with-resources on every path. It is committed
        // explicitly only after all removal steps succeed.
        try (ObjectOwnershipManager.OwnershipTransaction ownershipTransaction = ccs.getObjectOwnershipManager().removeOwnershipInOwnTransaction(
                EntityId.EntityType.IVR.withId(scriptId), roledId)) {

            Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.IVR, 10);
            try {

                try(Transaction tx = TransactionUtils.beginJoinableTransaction()) {

                    // Ownership removal runs inside the joined transaction. That way it is rolled
                    // back together with the script delete if any later step throws.
                    ownershipTransaction.doWork();
                    IvrScriptLocalHome scriptLH = IvrScriptUtil.getLocalHome(ccs.getPartitionId());
                    IvrScriptLocal scriptLocal;
                    scriptLocal = scriptLH.findByPrimaryKey(scriptId);
                    IvrScriptValue scriptValue = scriptLocal.getIvrScriptValue();
                    // check if not in use
                    checkIsObjectInUse(scriptValue);
                    ivrExecutorMgr.removeIvrExecutor(scriptValue.getId());
                    // The icon row is keyed by the script id, so it is deleted before the script
                    // itself.
                    doRemoveIvrScriptIcon(scriptId);
                    scriptLocal.remove();
                    // The database transaction is committed before the object manager is notified
                    // and before ownership is committed. As a result, listeners hear about the
                    // removal only once the row is actually gone.
                    tx.commit();
                    ccs.getObjectsManager().remove(ObjectType.IVRSCRIPT, scriptId, roledId,
                            ObjectType.IVRSCRIPT, scriptId);
                    ccs.getObjectsManager().remove(ObjectType.IVR_SCRIPT_ICON, scriptId, roledId);
                    ownershipTransaction.commit();
                }

            } catch (FinderException | RemoveException | RemovingObjectIsInUseException | RemovingObjectIsInUseByCampaignDispositionException exception) {
                log.error("Error while removing IVR script " + scriptId, exception);
                throw exception;
            }
            catch (RuntimeException re) {
                Throwable t;
                // Walks the cause chain until it reaches a ConstraintViolationException or runs
                // out; an empty loop body is enough because the loop header does all the work. A t
                // that is non-null afterwards means the database refused the delete, which is
                // reported as "in use" rather than as a raw failure.
                for (t = re; t != null && !(t instanceof ConstraintViolationException); t = t.getCause()) {
                }
                if (t != null) {
                    log.warn("Constraint violation detected when removing IVR script, "
                            + "most probably it's used by another IVR script. Translating to RemovingObjectIsInUseException", t);
                    // The parent script ids are read in a fresh lookup after the failed delete. If
                    // that lookup fails, getScriptUses returns an empty list, so the exception can
                    // carry no users.
                    throw new RemovingObjectIsInUseException(ObjectType.IVRSCRIPT, getScriptUses(scriptId), null);
                }
                log.error("RuntimeException occured when removing IVR script:", re);
                throw re;
            } finally {
                lock.release();
            }
        }
        log.info("Removed IVR script " + scriptId);
    }

    /**
     * Returns the ids of scripts that call this one. The list is empty if the script can't be
     * found.
     */
    private Collection<Long> getScriptUses(Long scriptId) {
        ArrayList<Long> ids = new ArrayList<Long>();
        IvrScriptLocalHome scriptLH = IvrScriptUtil.getLocalHome(ccs.getPartitionId());
        try {
            IvrScriptLocal scriptLocal = scriptLH.findByPrimaryKey(scriptId);
            ids.addAll(scriptLocal.getParentScripts().stream().map(local->local.getId()).collect(Collectors.toList()));
        } catch (FinderException e) {
            log.warn("Failed to find scriptLocal", e);
        }

        return ids;
    }

    /**
     * Default save: no version correction, with full consistency checks and locking.
     */
    public void saveIvrScript(IvrScriptValue scriptValue) throws FinderException, ScriptException {
        saveIvrScript(scriptValue, false, true);
    }

    public void saveIvrScript(IvrScriptValue scriptValue, boolean needVersionCorrect, boolean ensureConsistency)
            throws FinderException, ScriptException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to saveIvrScript " + scriptValue);
        }

        IvrScriptLocal scriptLocal = null;
        IVRScript script = null;
        try {
            script = IVRSerializer.getInstance().unmarshall(scriptValue);
        } catch (ScriptException e) {
            log.error("Cannot check scripts consistency. Error during unmarshalling", e);
            throw e;
        } catch (RuntimeException re) {
            log.error("Cannot check scripts consistency. Error during unmarshalling", re);
            throw re;
        }
        // Same domain re-stamping as in creation. A marshalling failure leaves Data1 as the caller
        // sent it.
        if (!domainId.equals(script.getDomainId())) {
            script.setDomainId(domainId);
            try {
                scriptValue.setData1(IVRSerializer.marshalScript(script));
            } catch (JAXBException e) {
                log.warn("Couldn't marshal script: " + e.getMessage());
            }
        }
        // Allowed timeout range in milliseconds: 86340000 is 23 h 59 min (1439 min x 60000), and
        // 60000 is one minute. Both bounds are inclusive.
        long max_timeout  = 86340000L;
        long min_timeout = 60000L;
        if ((script.getTimeout() < min_timeout) || (script.getTimeout() > max_timeout)) {
            log.warn("Script timeout = " + script.getTimeout() + " is invalid. Value between " + min_timeout + " and " + max_timeout+ " milliseconds");
            throw new ScriptException("IVR timeout is not in allowed interval, please correct before save", scriptValue.getName());
        }

        IvrScriptLocalHome scriptLH = IvrScriptUtil.getLocalHome(ccs.getPartitionId());

        // A lock is taken only when consistency is enforced. The forced rollback path
        // (ensureConsistency false) runs without one, so lock stays null there.
        Releasable lock;
        if (ensureConsistency) {
            lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.IVR, 14);
        } else {
            lock = null;
        }
        try {
            try {
                scriptLocal = scriptLH.findByName(domainId, scriptValue.getName());
            } catch (FinderException fe) {
                log.error("Error while finding IVR script " + scriptValue);
                throw fe;
            }
            if (ensureConsistency) {
                // This flag tells a failure in the calling-script check apart from one in the
                // campaign schedule check. Only calling-script errors are wrapped as a
                // parent-script error.
                boolean isErrorInCallingScript = true;
                try {

                    checkCallingScriptsConsistency(script, scriptLocal);
                    isErrorInCallingScript = false;
                    // check campaign schedule consistency
                    checkCampaignSchedulesConsistency(script, scriptLocal);
                } catch (ScriptException se) {
                    // A campaign schedule error is rethrown unchanged.
                    if (!isErrorInCallingScript) {
                        throw se;
                    }
                    ScriptException rse = new ScriptException("Parent script " + se.getScriptName() + " has errors",
                            scriptValue.getName());
                    rse.addProblem(se);
                    se.addProblem(new Exception(se.getMessage()));
                    throw rse;
                } catch (RuntimeException re) {
                    log.error("Error while saving script:" + scriptValue.getName()
                            + " Could not check scripts and campaigns that use this script. " + re);
                    throw re;
                }
            }

            // reconstruct executor
            IvrExecutor exec = ivrExecutorMgr.testLoadIvrScript(scriptValue, ensureConsistency);

            Collection<ScriptException> errors = exec.getErrorsIncludeChildren();
            if (ensureConsistency && !errors.isEmpty()) {
                ScriptException se = new ScriptException("Child scripts contain errors", scriptValue.getName());
                for (ScriptException e : errors) {
                    se.addProblem(e);
                }
                throw se;
            }

            updateChildParentScriptRalations(scriptValue, script);
            // Data1 is replaced with the executor's own re-marshalled script. If marshalling
            // fails, the previously set Data1 is kept and only an info line is logged.
            updateScriptData(scriptValue, exec.getScript());
            try {
                scriptValue.setVersion(IvrUpdatesHolder.LATEST_VERSION);
                // A user save and a forced rollback are recorded with different markers on the
                // same update.
                if (ensureConsistency) {
                    scriptValue.markAsUpdatedByUser();
                } else {
                    scriptValue.markAsRolledBackForcibly();
                }
                scriptLH.update(domainId, scriptValue, IvrScriptLocalHome.UsedDependencies.builder()
                        .authProfileIds(IvrScriptUtils.getAuthProfileIdsUsedIn(script)).build());
            } catch (FinderException fe) {
                log.error("Error while saving IVR script " + scriptValue);
                throw fe;
            }
            // The new executor is registered only after the database update succeeds, so a failed
            // save leaves the old executor in use.
            ivrExecutorMgr.putIvrExecutor(exec);
            ccs.getCampaignController().onIvrScriptSaved(exec);

            // reload IVR script
            IvrScriptValue value = scriptLocal.getIvrScriptValue();
            ccs.getObjectsManager().update(ObjectType.IVRSCRIPT, value, ObjectType.IVRSCRIPT,
                    value.toLightValue());
        } catch (RuntimeException e) {
            log.error("RuntimeException occured while saving IVR script: ", e);
            throw e;
        } catch (ScriptException e) {
            log.error("RuntimeException occured while saving IVR script: ", e);
            throw e;
        } catch (FinderException e) {
            log.error("RuntimeException occured while saving IVR script: ", e);
            throw e;
        } finally {
            // The same flag guards the release, because lock is null whenever ensureConsistency is
            // false.
            if (ensureConsistency) {
                lock.release();
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Saved IVR Script " + scriptValue);
        }
    }

    /**
     * Brings the value's child list in line with the child ids found in the script XML. Children
     * that no longer appear are removed, new ones are added, and ids that can't be found are
     * skipped with a warning.
     */
    private void updateChildParentScriptRalations(IvrScriptValue value, IVRScript script) {
        Collection<IvrScriptLightValue> oldScriptSet = new ArrayList<IvrScriptLightValue>();
        for (IvrScriptLightValue calledScript : value.getIvrScripts()) {
            oldScriptSet.add(calledScript);
        }

        Collection<IvrScriptLightValue> newScriptSet = new ArrayList<IvrScriptLightValue>();
        for (Long childId : script.getChildScripts()) {
            IvrScriptLocal scriptLocal = null;
            try {
                scriptLocal = IvrScriptUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(childId);

                IvrScriptLightValue lightVal = scriptLocal.getIvrScriptLightValue();
                // Duplicate child ids in the XML add only one entry.
                if (!newScriptSet.contains(lightVal)) {
                    newScriptSet.add(lightVal);
                }
            } catch (FinderException fe) {
                log.warn("Cannot find IVR script with id " + childId);
            }
        }

        for (IvrScriptLightValue lightVal : oldScriptSet) {
            if (!newScriptSet.contains(lightVal)) {
                value.removeIvrScript(lightVal);
            }
        }
        for (IvrScriptLightValue lightVal : newScriptSet) {
            if (!oldScriptSet.contains(lightVal)) {
                // A script listing itself as a child is never recorded as its own child.
                if (value.getId().equals(lightVal.getId())) {
                    continue; // do not add script as child of itself
                }
                value.addIvrScript(lightVal);
            }
        }
    }

    private void updateScriptData(IvrScriptValue scriptValue, IVRScript script) {
        try {
            scriptValue.setData1(IVRSerializer.marshalScript(script));
        } catch (JAXBException e) {
            log.info("Couldn't update scriptValue, cause: " + e.getMessage());
        }
    }

}
