/*
 * Base manager for one outbound campaign: it keeps the campaign's settings, dial profile, IVR
 * scheduler and the map of active tasks, and reacts to the state machine held by a
 * CampaignServiceImpl created in the constructor. The state callbacks (onStateSTARTING, STARTED,
 * STOPPING, ENDED, RESETTING) tell the campaign controller and ACD manager about each transition.
 * Most mutating paths take the single fair campaign lock returned by getLock. A campaign ends only
 * when external tasks are reported complete, no active tasks remain and the state is stopping. A
 * life-cycle counter, bumped on every start, lets delayed or stale completion notices from an
 * earlier run be ignored.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.campaign.CampaignDialSettingsValidationUtils;
import com.syratec.cc.campaign.impl.switchover.interfaces.CampaignSwithoverController;
import com.syratec.cc.campaign.interfaces.CampaignStateNotification;
import com.syratec.cc.campaign.interfaces.CampaignsStateListener;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.conf.util.CampaignConfigUtils;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.CallManager;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CannotCreateIvrScriptAndParamsException;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileLocal;
import com.syratec.cc.interfaces.DialProfileUtil;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.DispositionSetting;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.IncompleteCampaignData;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDListStateLocal;
import com.syratec.cc.interfaces.SkillGroupValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.scheduler.IvrScheduler;
import com.syratec.telecom.ChannelService;
import com.syratec.util.BasicLogger;
import com.syratec.util.ResourceCounter;
import com.syratec.util.interfaces.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import javax.ejb.FinderException;

import org.apache.commons.lang.StringUtils;

public abstract class CampaignMgr<T extends CampaignTask<? extends CampaignMgr<T>>> {

    private final static String RCSID = "$Id$";

    protected final Logger log;
    /**
     * Thirty seconds, expressed in milliseconds.
     */
    protected static final long STATE_UPDATE_INTERVAL = 30 * 1000;
    public static final int LIFE_CYCLE_INDX_UNDEFINED = 0;
    /**
     * Real life-cycle indexes start at 1, one above the undefined value 0.
     */
    private static final int LIFE_CYCLE_INDX_BASE = LIFE_CYCLE_INDX_UNDEFINED + 1;

    protected StatsManager statsManager = null;
    protected final Long campaignId;
    protected final ChannelService channelService;
    protected DomainLocal domainLocal;
    protected Long domainId;
    protected PartitionLocal partLocal;
    protected DialProfileFullValue dialProfile;
    protected volatile CampaignSettings campaign;
    protected volatile Collection<Long> skills;
    /**
     * Created lazily by ensureIvrScriptsLoaded or rebuilt by updateCampaignSettings; set back to
     * null when the campaign ends.
     */
    protected AbstractIvrScheduler ivrScripts = null;

    /**
     * Active tasks keyed by task id; Hashtable synchronizes each single call, but compound steps
     * that also depend on campaign state run under the campaign lock.
     */
    private final Hashtable<String, T> activeTasks = new Hashtable<>();

    protected ResourceCounter campaignLines = null;
    protected CallManager callManager = null;
    protected final CallCenterService ccs;
    private final Lock campaignLock;

    public static final String LOCK_ACQUIRE_VERBOSE_LIMIT_PROPERTY_NAME = "com.syratec.cc.campaign.lockAcquireVerboseLimit";
    public static final String LOCK_HOLD_VERBOSE_LIMIT_PROPERTY_NAME = "com.syratec.cc.campaign.lockHoldVerboseLimit";
    public static final long LOCK_ACQUIRE_VERBOSE_LIMIT_DEFAULT = 60 * 1000;
    public static final long LOCK_HOLD_VERBOSE_LIMIT_DEFAULT = 30 * 1000;


    /**
     * Reads the lock-acquire warning threshold in milliseconds from the named property, falling
     * back to 60 seconds.
     */
    private static long LOCK_ACQUIRE_VERBOSE_LIMIT() {
        return CCUtils.getLongPropertyValue(LOCK_ACQUIRE_VERBOSE_LIMIT_PROPERTY_NAME, LOCK_ACQUIRE_VERBOSE_LIMIT_DEFAULT);
    }

    /**
     * Reads the lock-hold warning threshold in milliseconds, falling back to 30 seconds.
     */
    private static long LOCK_HOLD_VERBOSE_LIMIT() {
        return CCUtils.getLongPropertyValue(LOCK_HOLD_VERBOSE_LIMIT_PROPERTY_NAME, LOCK_HOLD_VERBOSE_LIMIT_DEFAULT);
    }

    private boolean isShutdown = false;
    boolean isSwitchoverStartedOnPrimary = false;
    boolean canNotUpdateListStatesInDB = false;
    protected final HoldMusicManager hmMgr;

    public enum CampaignStopReason {
        UNDEFINED,
        DISPOSITION_CRITERIA_REACHED,
        MAX_CHARGES_REACHED,
        BULKY_CONFIGURATION
    }

    /**
     * False after a dial profile change arrives while the campaign is not running;
     * makeDialProfileUpToDate then reloads the profile.
     */
    private boolean isDialProfileUpToDate = false;
    /**
     * Run counter compared against indexes captured by delayed notifications;
     * waitForShutdownCompleted sets it to Integer.MIN_VALUE.
     */
    private int lifeCircleIndex = LIFE_CYCLE_INDX_BASE;
    /**
     * One of the three conditions checked by canBeEnded; reset on each start and set by
     * onSpawnedTasksCompleted.
     */
    private boolean isExternalTasksCompleted = false;

    private final CampaignsStateListener campaignsStateListener;
    protected final CampaignPersistenceMgr persistanceMgr;
    private final CampaignService campaignService;
    private final CampaignStateMgr campaignStateMgr;
    protected final CampaignEventListener campaignEventListener;

    /**
     * Built from domain id, campaign id and name, so the constructor must set domainId and
     * campaign before creating the logger.
     */
    protected String getLoggerName() {
        return "." + domainId + "." + campaignId + "." + campaign.getName();
    }

    public final CampaignState getCampaignState() {
        return getCampaignStateMgr().getState();
    }

    /**
     * Bumps the run counter first, so notifications captured during the previous run no longer
     * match, and clears the external-completion flag for this run.
     */
    protected final void onStateSTARTING() {
        lifeCircleIndex++;
        isExternalTasksCompleted = false;
        log.trace(this, "entering onStateSTARTING");
        ccs.getCampaignController().onCampaignStarting(this);
        log.info(this, " Starting.");
    }

    /**
     * Clears any leftover tasks, then recomputes the IVR error message and flag; a failure in the
     * ACD manager is logged at debug level and does not stop the start.
     */
    protected void onStateSTARTED() {
        log.trace(this, "entering onStateSTARTED");
        ccs.getCampaignController().onCampaignStarted(this);
        activeTasks.clear();
        updateErrorMsg(); //refresh IVR scripts error message
        try {
            log.debug("Notify ACDManager with CampaignStart");
            ccs.getACDManager().onCampaignStarted(campaignId, lifeCircleIndex);
        } catch (Throwable e) {
            log.debug("ACDManger doesn't process CampaignStart", e);
        }
        log.info(this, " Started.");
    }

    /**
     * Removes the hold requestor, notifies the controller and clears flag bit 15; dropping the IVR
     * scheduler makes the next start build a fresh one.
     */
    protected void onStateENDED() {
        hmMgr.onStop();
        ccs.getCampaignController().onCampaignEnded(this);

        long flags = persistanceMgr.readFlags();
        persistanceMgr.updateFlags(FlagsUtil.unset(flags, 15));

        ivrScripts = null;
        log.info(this, " Ended.");
    }

    /**
     * Passes the current shutdown flag and run counter to the ACD manager, ignoring any error it
     * throws, before the controller hears of the stop.
     */
    protected void onStateSTOPPING() {
        log.trace(this, "entering onStateSTOPPING");
        try {
            log.debug("Notify ACDManager with CampaignStop (shutdown=", isShutdown, ")");
            ccs.getACDManager().onCampaignStop(campaignId, lifeCircleIndex, isShutdown);
        } catch (Throwable err) {
            log.debug("ACDManger doesn't process CampaignStop");
        }
        ccs.getCampaignController().onCampaignStopping(this);
        log.info(this, "Stopping... activeCalls=", getActiveTasksCount());
    }

    protected final void onLeaveStateRESETTING() {
        ccs.getCampaignController().onCampaignResetCompleted(this);
        log.info(this, "Leave state resetting...");
    }

    protected final void onStateRESETTING() {
        ccs.getCampaignController().onCampaignResetting(this);
        log.info(this, "Resetting...");
    }

    /**
     * Pre-start sequence: validate dialing config, clear the system message, run the subclass
     * hook, and, unless errors are tolerated, load and validate the IVR scripts; hold music is
     * registered last.
     */
    final void onBeforeRunning(
            PDCampaignValue campaignValue,
            boolean canRunWithErrors,
            boolean isDomainDeploying
    ) throws CampaignException {
        canStart(campaignValue, isDomainDeploying);

        // The subclass hook gets the campaign value taken from the object cache by this campaign's
        // id, not the value passed in.
        PDCampaignValue campaign = ccs.getObjectsManager().getCache().getCampaigns().findById(getCampaignId());

        updateSysMsg("");
        onBeforeStart(campaign, isDomainDeploying);
        if (!canRunWithErrors) {
            ensureIvrScriptsLoaded();
            ivrScripts.validate();
        }
        hmMgr.onStart();
    }

    abstract void onBeforeShutdown();

    /**
     * Sorts the skill groups by ascending priority value and returns their user-group ids as a
     * read-only collection; for priorities 3, 1, 2 the ids come out in the order of priority 1, 2,
     * 3.
     */
    public static Collection<Long> getCampaignPrioritySortedSkills(CampaignSettings campaignSettings) {
        List<SkillGroupValue> skillGroupValues = campaignSettings.getSkillGroups();
        // Collections.sort reorders the list returned by getSkillGroups in place.
        Collections.sort(skillGroupValues, new Comparator<SkillGroupValue>() {
            @Override
            public int compare(SkillGroupValue v1, SkillGroupValue v2) {
                return v1.getPriority() - v2.getPriority();
            }
        });

        ArrayList<Long> sortedSkills = new ArrayList<>(skillGroupValues.size());
        for (SkillGroupValue sgv : skillGroupValues) {
            sortedSkills.add(sgv.getUserGroup().getId());
        }

        return Collections.unmodifiableCollection(sortedSkills);
    }

    /**
     * Removes the task for the session; a missing or null id just logs a null task.
     */
    protected void onTaskEnded(String callSessionId) {
        T task = removeTask(callSessionId);
        log.debug(this, " Task ", task, " has been ended");
    }

    /**
     * Replaces any task with the same id and calls onCreated on the new task in either case.
     */
    final void addTask(T task) {
        T oldTask = activeTasks.put(task.getId(), task);
        task.onCreated();
        if (Objects.isNull(oldTask)) {
            log.debug(this, " New Task ", task, " has been added");
        } else {
            log.debug(this, " A task " + oldTask + " already exists, replace it with new task ", task);
        }
    }

    /**
     * Keeps an existing task with the same id; onCreated runs only for a task actually inserted,
     * and the caller gets whichever task is now in the map.
     */
    final T addTaskIfAbsent(T task) {
        T oldTask = activeTasks.putIfAbsent(task.getId(), task);
        if (Objects.isNull(oldTask)) {
            task.onCreated();
            log.debug(this, " New Task ", task, " has been added");
            return task;
        } else {
            log.debug(this, " A task " + oldTask + " already exists, skip adding new task ", task);
            return oldTask;
        }
    }

    /**
     * Adds the task under the campaign lock only while the state says the campaign should run;
     * returns whether it was added. Unlike addTask, onCreated is not called here.
     */
    boolean addRescheduledTask(String oldSessionId, T task) {
        Lock lock = getLock();
        lock.lock();
        try {
            if (getCampaignState().shouldRun()) {
                activeTasks.put(task.getId(), task);
                log.debug(this, " add rescheduled task ", task, " instead ", oldSessionId);
                return true;
            } else
                log.debug(this, " ignore add rescheduled task ", task, " instead ", oldSessionId, " campaign is not running");
        } finally {
            lock.unlock();
        }
        return false;
    }

    /**
     * Returns a snapshot list, so callers can iterate while tasks are added or removed.
     */
    protected List<T> getActiveTasks() {
        return new ArrayList<>(activeTasks.values());
    }

    public T getTask(String taskId) {
        if(taskId == null) return null;

        return activeTasks.get(taskId);
    }

    private T removeTask(String taskId) {
        if(taskId == null) return null;

        return activeTasks.remove(taskId);
    }

    protected boolean isAdvancedMode() {
        return CampaignUtils.isAdvancedMode(campaign);
    }

    /**
     * Stores a new DialProfileFullValue built from the given one and marks the profile current.
     */
    protected void setDialProfile(DialProfileFullValue newDialProfile) throws CampaignException {
        dialProfile = new DialProfileFullValue(newDialProfile);
        isDialProfileUpToDate = true;
    }

    @Deprecated
    public CRMFieldInfo getCRMFieldInfo(String fieldName)
    {
        return ccs.getCRMManager().getCRMTable().getFieldInfo(fieldName);
    }

    /**
     * In advanced mode the profile is looked up by domain and the campaign's profile id; otherwise
     * a default profile is built from the campaign settings.
     */
    protected final void loadDialProfile() throws CampaignException {
        log.info("Setting dial profile...");
        DialProfileFullValue newDialProfile;

        if (isAdvancedMode()) {
            log.info("ADVANCED mode set for campaign");
            DialProfileLocal profileLocal;
            try {
                profileLocal = DialProfileUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, campaign.getProfileId());
            }
            catch (FinderException e) {
                // The lookup failure is reported as a CampaignException with a fixed message.
                throw new CampaignException("Couldnot find dial profile");
            }

            newDialProfile = profileLocal.getDialProfileFullValue();
        } else {
            log.info("Applying default dial profile ");
            newDialProfile = CampaignUtils.createDefaultDialProfile(campaign);
        }
        setDialProfile(newDialProfile);
    }

    /**
     * While running, a matching profile in advanced mode is applied at once and, unless stopping,
     * the stop criteria are checked. Otherwise a matching profile only marks the stored one stale.
     * Returns true only when applied now.
     */
    public boolean onDialProfileUpdated(DialProfileFullValue newDialProfile) {
        boolean updated = false;
        getLock().lock();
        try {
            if (getCampaignState().isRunning()) {
                if (isAdvancedMode() && dialProfile.getId().equals(newDialProfile.getId())) {
                    setDialProfile(newDialProfile);
                    log.info(toStringExtended());
                    log.info("Update for dial profile completed.");
                    updated = true;
                    if (!getCampaignState().isStopping()) {
                        checkProfileCriteriaAndStop();
                    }
                }
            } else if (isAdvancedMode() && dialProfile != null && dialProfile.getId().equals(newDialProfile.getId()))
                isDialProfileUpToDate = false;
        } catch (CampaignException e) {
            log.error("Error updating campaign: ", e);
        } finally {
            getLock().unlock();
        }
        return updated;
    }

    /**
     * Reloads the profile under the lock only if an update arrived while the campaign was not
     * running.
     */
    protected final void makeDialProfileUpToDate() throws CampaignException {
        Lock lock = getLock();
        lock.lock();
        try {
            if (!isDialProfileUpToDate) {
                log.debug("Dial profile is not up-to-date. Try to load it...");
                loadDialProfile();
            }
        } finally {
            lock.unlock();
        }
    }

    public boolean onDomainAniUpdated(String newAni) {
        return false;
    }

    /**
     * Builds the IVR scheduler once under the lock; later calls reuse it until the campaign ends
     * or its settings change.
     */
    private void ensureIvrScriptsLoaded() throws CampaignException {
        getLock().lock();
        try {
            if (ivrScripts == null) {
                ivrScripts = createIvrScheduler(campaign);
            }
        } finally {
            getLock().unlock();
        }
    }

    protected abstract AbstractIvrScheduler createIvrScheduler(CampaignSettings campaign) throws CampaignException;

    protected abstract void onBeforeStart(
            PDCampaignValue campaignValue,
            boolean isDomainDeploying) throws CampaignException;

    /**
     * All three are needed: external tasks reported done, no active tasks, and a stopping state.
     * The three callers of end() check it first.
     */
    private final boolean canBeEnded() {
        return isExternalTasksCompleted && getActiveTasksCount() == 0 && getCampaignState().isStopping();
    }

    /**
     * Returns a predefined disposition for a call completed with some dial result
     *
     * @param dialResult
     * @return
     */
    public static int getDispositonByDialResult(DialResult dialResult) {
        // Reads the fixed disposition for the dial result from DialResultToDisposition.
        return DialResultToDisposition.get(dialResult);
    }

    /**
     * @param ccs      owner call center service
     * @param listener campaign states listener
     * @throws CampaignException
     */
    @SuppressWarnings("OverridableMethodCallInConstructor")
    public CampaignMgr(CallCenterService ccs, CampaignsStateListener listener, Long campaignId, boolean isStarting) throws CampaignException {
        // Any failure while wiring the instance is wrapped in a CampaignException that carries the
        // cause.
        try {
            // A fair ReentrantLock wrapped so that long waits or long holds are reported through
            // the listener below.
            this.campaignLock = new VerboseReentrantPriorityLock(
                    1020, new ReentrantLock(true), "CampaignLayer",
                    LOCK_ACQUIRE_VERBOSE_LIMIT(),
                    LOCK_HOLD_VERBOSE_LIMIT(),
                    new VerboseReentrantPriorityLock.Listener() {
                @Override
                public void onLockedTooLong(long ms) {
                    // At debug level a new Exception is logged so the stack of the slow caller
                    // shows; otherwise only the duration is logged.
                    if (getLogger().isDebugEnabled())
                        getLogger().debug("Lock was being obtained too long: " + ms + " ms", new Exception());
                    else
                        getLogger().info("Lock was being obtained too long: " + ms + " ms");
                }

                @Override
                public void onHeldTooLong(long ms) {
                    if (getLogger().isDebugEnabled())
                        getLogger().debug("Lock was being held too long: " + ms + " ms", new Exception());
                    else
                        getLogger().info("Lock was being held too long: " + ms + " ms");
                }
            });
            this.ccs = ccs;
            this.campaignId = campaignId;
            this.channelService = ccs.getChannelService();
            domainLocal = ccs.getDomainLocal();
            partLocal = domainLocal.getPartition();
            domainId = ccs.getDomainId();
            persistanceMgr = ccs.getCampaignController().getOrCreateCampaignPersistenceMgr(campaignId);
            // Settings are built from the persisted campaign value, then the domain config is
            // applied on top.
            this.campaign = CampaignSettings.builder().apply(persistanceMgr.readPDCampaignValue())
                    .apply(ccs.getConfigManager().getDomainConfig()).build();
            callManager = ccs.getCallManager();
            statsManager = ccs.getStatsManager();
            hmMgr = new HoldMusicManager();
            campaignEventListener = ccs.getCampaignController().createCampaignEventListener(this);
            campaignsStateListener = listener;
            // Created after domainId and campaign are set, since the logger name reads both.
            log = new BasicLogger(org.jboss.logging.Logger.getLogger(getLoggerName()));

            // Starts the state machine in STARTING or NEW as requested; the same object serves as
            // both the campaign service and the state manager.
            CampaignServiceImpl competitiveCampaignService = new CampaignServiceImpl(
                    this,
                    isStarting ? CampaignState.STARTING : CampaignState.NEW,
                    log
            );
            campaignService = competitiveCampaignService;
            campaignStateMgr = competitiveCampaignService;
        } catch (Exception e) {
            throw new CampaignException("Exception while creating new campaign instance" + e.toString(), e);
        }
    }

    public Logger getLogger() {
        return log;
    }

    public final Lock getLock() {
        return campaignLock;
    }

    public long getCampaignFlags() {
        return campaign.getFlags();
    }

    public DialProfileValue getDialProfile() {
        return dialProfile;
    }

    public void updateSysMsg(String msg) {
        persistanceMgr.updateSysMsg(msg);
    }

    public int getAnalyzeLevel() {
        return campaign.getAnalyzeLevel();
    }

    /**
     * Asks the scheduler for the current script of the given channel type, turning any unexpected
     * exception into CannotCreateIvrScriptAndParamsException.
     */
    public IvrScheduler.IvrScriptAndParams getIVRScriptAndParams(MediaType channelType)
            throws CannotCreateIvrScriptAndParamsException {
        try {
            return ivrScripts.getCurrentScript(channelType);
        } catch (CannotCreateIvrScriptAndParamsException e) {
            log.error("Could not get IVR script", e);
            throw e;
        } catch (Exception e) {
            log.error("Could not get IVR script", e);
            throw CannotCreateIvrScriptAndParamsException.unknownCause(e);
        }
    }


    /**
     * Returns error message to be stored in database.
     *
     * @return error message, empty string if there are no errors.
     */
    protected String getErrorMessage() {
        String systemMsg = "";
        // Nothing is reported before a scheduler exists.
        if (ivrScripts != null) {
            Collection<IvrExecutor> badScripts = ivrScripts.getScriptsWithErrors();
            if (badScripts != null && !badScripts.isEmpty()) {
                Collection<String> badScriptNames = new ArrayList<>(badScripts.size());
                for (IvrExecutor script : badScripts) {
                    // Scripts without an id, or whose id is not in the object cache, are left out
                    // of the message.
                    if (script.getId() != null) {
                        IvrScriptValue value = ccs.getObjectsManager().getCache().getIvrScripts().findById(script.getId());
                        if (value != null) {
                            badScriptNames.add(value.getName());
                        }
                    }
                }
                if (!badScriptNames.isEmpty()) {
                    // The names are added in list form, for example two bad scripts give a message
                    // ending in "[A, B]".
                    systemMsg = "Following IVR scripts used by campaign have errors: " + badScriptNames;
                }
            }
        }
        return systemMsg;
    }

    /**
     * Runs the service start under the lock; on any failure the campaign is ended before the error
     * reaches the caller.
     */
    public final void start(
            PDCampaignValue campaignValue,
            boolean canRunWithErrors,
            boolean isDomainDeploying
    ) throws CampaignException, IllegalCampaignStateException {
        Lock lock = getLock();
        lock.lock();
        try {
            getCampaignService().start(campaignValue, canRunWithErrors, isDomainDeploying);
        } catch (IllegalCampaignStateException | CampaignException e) {
            getCampaignService().end();
            throw e;
        } catch (RuntimeException e) {
            // Runtime errors are logged with their stack and rethrown as a CampaignException
            // carrying the error's text.
            log.error("Campaign starting process failed with exception ", e);
            getCampaignService().end();
            throw new CampaignException(e.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Delegates without taking the campaign lock here.
     */
    public final void stop(
            boolean force,
            boolean isShutdown,
            int forceStopDisposition
    ) throws IllegalCampaignStateException {
        getCampaignService().stop(force, isShutdown, forceStopDisposition);
    }

    /**
     * The listener hears the reason first, then a non-forced, non-shutdown stop with disposition 0
     * follows; a stop refused because of the current state is logged and ignored.
     */
    final void stopAndLogReason(CampaignStopReason stopReason) {
        try {
            campaignEventListener.onStopCampaign(stopReason);
            stop(false, false, 0);
        } catch (IllegalCampaignStateException e) {
            log.debug("Ignore stop request. Campaign already in stopping state.");
        }
    }

    final void stopAndLogReason() {
        stopAndLogReason(CampaignStopReason.UNDEFINED);
    }

    /**
     * Uses the scheduler's time zone only when the scheduler is an IvrScheduler; otherwise the JVM
     * default zone.
     */
    public TimeZone getTimeZone() {
        if (ivrScripts != null && ivrScripts instanceof IvrScheduler) {
            return ((IvrScheduler) ivrScripts).getTimeZone();
        }
        return Calendar.getInstance().getTimeZone();
    }

    public CampaignEventListener getCampaignEventListener() {
        return campaignEventListener;
    }

    public Long getDomainId() {
        return domainId;
    }

    public DomainLocal getDomainLocal() {
        return domainLocal;
    }

    public PartitionLocal getPartitionLocal() {
        return partLocal;
    }

    private final int getActiveTasksCount() {
        return activeTasks.size();
    }

    /**
     * Needs a loaded dial profile.
     */
    public String getDialProfileANI() {
        return dialProfile.getAnisForOutbound().getDefaultANI();
    }

    public String getCampaignName() {
        return campaign.getName();
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public ResourceCounter getCampaignLines() {
        return campaignLines;
    }

    /**
     * The manager itself is the object registered with the call manager for hold music.
     */
    public Object getHoldRequestor() {
        return this;
    }

    public void onAccountException(String msg, CallType callType) {
        //for inheritance
    }

    /**
     * Records the message as the system message, then stops the campaign with an undefined reason.
     */
    public void onAccountException(String msg) {
        updateSysMsg(msg);
        log.error(this, "Stopping campaign due to account exception. Reason: " + msg);
        stopAndLogReason();
    }

    public CallManager getCallManager() {
        return callManager;
    }

    public CallCenterService getCallCenterService() {
        return ccs;
    }

    public CCCampaignController getCampaignController() {
        return ccs.getCampaignController();
    }

    public final void shutdown() {
        getCampaignService().shutdown();
    }

    /**
     * Each task is forced to complete with the disposition, then ended through onEnd if it is
     * still listed; errors on one task do not stop the loop.
     */
    private final void completeTasks(List<T> localActiveTasks, long dispositionId) {
        for (T task : localActiveTasks) {
            try {
                task.abnormallyComplete(dispositionId);
            } catch (Throwable t) {
                log.error("Task:" + task + " was not stopped correctly", t);
            }
            try {
                if (getTask(task.getId()) != null) { // double check to be safe
                    log.warn("To end task=" + task);
                    this.onEnd(task.getId());
                }
            } catch (Throwable t) {
                log.error("Task:" + task + " was not stopped forcibly", t);
            }
        }

        // Any tasks still listed are dropped; the campaign may then end, unless the controller is
        // shutting down.
        if (activeTasks.size() > 0) {
            log.warn("Clear the active tasks list");
            activeTasks.clear();
            getLock().lock();
            try {
                if (!ccs.getCampaignController().isShutdownInProgress() && canBeEnded())
                    getCampaignService().end();
            } finally {
                getLock().unlock();
            }
        }
    }

    /**
     * Tells the ACD manager now and returns work to be run later that completes a snapshot of the
     * current tasks.
     */
    final Runnable onForceStop(long dispositionId) {
        try {
            log.debug("Notify ACDManager with CampaignForceStop (shutdown=", isShutdown, ")");
            ccs.getACDManager().onCampaignForceStop(campaignId, lifeCircleIndex, isShutdown, dispositionId);
        } catch (Throwable err) {
            log.debug("ACDManger doesn't process CampaignForceStop");
        }
        return new Runnable() {
            // Snapshot and run counter are captured when the Runnable is created, not when it
            // runs.
            private final List<T> localActiveTasks = getActiveTasks();
            private final int lifeCircleIndex = CampaignMgr.this.lifeCircleIndex;

            @Override
            public void run() {
                completeTasks(localActiveTasks, dispositionId);
                // Uses the captured counter: a Runnable made after waitForShutdownCompleted set
                // the counter to Integer.MIN_VALUE schedules nothing.
                if (getCampaignState().isStopping() && lifeCircleIndex > Integer.MIN_VALUE) {
                    log.debug("Campaign is not stopped. Schedule self notify.");
                    // After 70 seconds the manager reports external tasks as done for the captured
                    // run; onSpawnedTasksCompleted ignores it if a new run has started.
                    ccs.getCampaignController().getScheduledThreadPool().schedule(
                            new Runnable() {
                        @Override
                        public void run() {
                            onSpawnedTasksCompleted(lifeCircleIndex);
                        }
                    }, 70, TimeUnit.SECONDS);
                }
            }
        };
    }

    @Override
    public String toString() {
        return "{Campaign ID=" + campaignId + ", State=" + getCampaignState() + " activeTasks=" + activeTasks.size() + '}';
    }

    protected boolean monitorDropLevel() {
        return false;
    }

    protected double getMonitorLevel() {
        return 0.0;
    }

    protected double getCallsToAgentRatio() {
        return 1.0;
    }

    /**
     * Holds the lock so state, settings and the task list are printed from one consistent moment.
     */
    public StringBuilder toStringExtended() {
        StringBuilder buf = new StringBuilder();
        Lock lock = getLock();
        try {
            lock.lock();

            dumpFullState(buf);

            buf.append("\n  --------- Campaign calls ---------");
            for (T task : activeTasks.values()) {
                buf.append("\n    " + task);
            }
            buf.append("\n}");

        } finally {
            lock.unlock();
        }

        return buf;
    }

    protected void dumpFullState(StringBuilder buf) {
        String profile = "";
        String campaignValue = "";

        if (campaign != null) {
            campaignValue = campaign.toString();
        }
        if (dialProfile != null) {
            profile = dialProfile.toString();
        }
        buf.append("\n{ Domain Id=");
        buf.append(domainId);
        buf.append(",\n  Campaign Id=");
        buf.append(campaignId);
        buf.append(",\n  State=");
        buf.append(getCampaignState());
        buf.append(",\n  activeCalls=");
        buf.append(getActiveTasksCount());
        buf.append(",\n  isExternalTasksCompleted=");
        buf.append(isExternalTasksCompleted);
        buf.append(",\n  campaignValue=");
        buf.append(campaignValue);
        buf.append(",\n  profile=");
        buf.append(profile);
        buf.append(",\n  monitorDrops=");
        buf.append(monitorDropLevel());
        buf.append(",\n  monitorLevel=");
        buf.append(getMonitorLevel());
        buf.append(",\n  callToAgentRatio=");
        buf.append(getCallsToAgentRatio());
        buf.append(",\n  campaignLines=");
        buf.append(campaignLines);
    }

    public CampaignSettings getCampaignSettings() {
        return campaign;
    }

    /**
     * Rebuilds the settings from the current ones plus the new value under the lock; unlike
     * onCampaignUpdated it does not rebuild scripts, skills or the profile.
     */
    public void onRenamed(PDCampaignValue campaignValue) {
        setCampaignValue(campaignValue);
    }

    private void setCampaignValue(PDCampaignValue campaignValue) {
        campaignLock.lock();
        try {
            this.campaign = CampaignSettings.builder()
                    .from(this.campaign)
                    .apply(campaignValue)
                    .build();
        } finally {
            campaignLock.unlock();
        }
    }

    public abstract void reset() throws IllegalCampaignStateException;

    public abstract void resetCampaignDispositions(Collection<? extends Number> dispositionIds,
                                                   long startTime,
                                                   long endTime,
                                                   Consumer<Boolean> resultConsumer)
            throws IllegalCampaignStateException;


    /**
     * Removes the task and, even if that throws, checks under the lock whether the campaign can
     * now end.
     */
    final void onEnd(String sessionId) {
        log.trace(this, "entering onEnd(), callSessionId:", sessionId);

        Lock lock = getLock();
        lock.lock();
        try {
            try {
                onTaskEnded(sessionId);
            } finally {
                if (canBeEnded()) {
                    getCampaignService().end();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Refreshes the error message only when the changed script, or a child of one, belongs to this
     * campaign's scheduler.
     */
    public boolean onIvrScriptChanged(IvrExecutor executor) {
        if (ivrScripts == null) {
            return false;
        }
        if (ivrScripts.containsExecutorIncludeChildren(executor.getId())) {
            log.debug("Script is contained among IVR scripts of this campaign. Updating system error msg");
            return updateErrorMsg();
        }
        return false;
    }

    /**
     * updates error message and error flag in database
     *
     * @return true if the message has changed
     */
    protected boolean updateErrorMsg() {
        // Writes the new message and sets flag bit 15 when it is non-empty, clearing it when
        // empty. Returns true when there was no old message or the text differs; "" followed by ""
        // returns false.
        String oldMsg = persistanceMgr.readSysMsg();
        String newMsg = getErrorMessage();
        updateSysMsg(newMsg);

        long flags = persistanceMgr.readFlags();
        if (StringUtils.isEmpty(newMsg)) {
            persistanceMgr.updateFlags(FlagsUtil.unset(flags, 15));
        } else {
            persistanceMgr.updateFlags(FlagsUtil.set(flags, 15));
        }

        return oldMsg == null ? true : !oldMsg.equals(newMsg);
    }

    public abstract boolean isTrainingMode();

    /**
     * True for a training-mode campaign in any state other than NEW and ENDED.
     */
    public boolean isActiveInTrainingMode() {
        return isTrainingMode() && !getCampaignState().isNew() && !getCampaignState().isEnded();
    }

    /**
     * Merges the new value into the current settings under the lock and applies the result.
     */
    public final void onCampaignUpdated(
            PDCampaignValue campaignValue
    ) throws CampaignException {
        Lock lock = getLock();
        lock.lock();
        try {
            updateCampaignSettings(
                    CampaignSettings.builder().from(this.campaign).apply(campaignValue).build()
            );
        } finally {
            lock.unlock();
        }
    }

    /**
     * The new settings are stored before anything else, so they stay in place even if a later step
     * throws.
     */
    protected final void updateCampaignSettings(
            CampaignSettings campaignSettings
    ) throws CampaignException {
        this.campaign = campaignSettings;
        // An active campaign gets a new IVR scheduler and a refreshed error message; a scheduler
        // left from an inactive one is replaced at next start.
        if (getCampaignState().isActive()) {

            try {
                ivrScripts = createIvrScheduler(campaign);

                updateErrorMsg();
            } catch (IncompleteCampaignData e) {
                log.info("Error occured while updated IVR scheduler", e);
                throw e;
            }
        }

        hmMgr.onUpdate();
        // Order matters: hold music, skills and the subclass hook see the new settings before the
        // dial profile is reloaded from them.
        skills = getCampaignPrioritySortedSkills(campaign);
        onCampaignSettingsUpdated();
        loadDialProfile();
        log.info("Campaign updated: ", toStringExtended());
    }

    /**
     * Runs two checks: dialing config against the domain's allowed dialing config, and call
     * wrap-up settings.
     */
    public void canStart(PDCampaignValue campaign, boolean isDomainDeploying) throws CampaignException {
        CampaignConfigUtils.checkDialingConfigAllowed(campaign, ccs.getConfigManager().getCampaignDialingConfig());
        CampaignDialSettingsValidationUtils.get().checkCallWrapupSettings(campaign);
    }

    protected abstract void onCampaignSettingsUpdated() throws CampaignException;

    public abstract DispositionResult setDisposition(CDRSession session, DispositionSetting dispSetup);

    public abstract void accept(CampaignVisitor visitor);

    public void checkProfileCriteriaAndStop() {
    }

    /**
     * Registers or swaps this manager as a hold requestor with the campaign prompt, and removes it
     * on stop.
     */
    class HoldMusicManager {
        void onStart() {
            setPrompt(true);
        }

        void onStop() {
            log.debug("Try to removeHoldRequestor()...");
            callManager.removeHoldRequestor(CampaignMgr.this);
            log.debug("removeHoldRequestor() done.");
        }

        void onUpdate() {
            setPrompt(false);
        }

        /**
         * On start it always registers; on update only while running. No prompt gives a null
         * prompt id; errors are logged and swallowed.
         */
        protected void setPrompt(boolean starting) {
            log.trace(CampaignMgr.this, " entering setPrompt");
            Long promptId = campaign.getPrompt() != null ? campaign.getPrompt().getId() : null;
            try {
                if (starting || getCampaignState().isRunning()) {
                    log.debug("Try to addOrSwapHoldRequestor()...");
                    callManager.addOrSwapHoldRequestor(CampaignMgr.this, promptId);
                    log.debug("addOrSwapHoldRequestor() done....");
                }
            } catch (Throwable t) {
                log.error(CampaignMgr.this, " Exception while setting hold requestor: ", t);
            }
        }
    }

    public boolean isSwitchoverStartedOnPrimary() {
        return isSwitchoverStartedOnPrimary;
    }

    public boolean isShutdown() {
        return isShutdown;
    }

    void setShutdown(boolean isShutdown) {
        this.isShutdown = isShutdown;
    }

    public boolean canUpdateListStatesInDB() {
        return !canNotUpdateListStatesInDB;
    }

    public PDListStateLocal findPDListStateByPDListId(Long listId) throws FinderException {
        return persistanceMgr.findPDListStateByPDListId(listId);
    }

    public abstract CampaignSwithoverController getCampaignSwitchoverController();

    /**
     * Loads the scheduler first, so this works before the campaign has started.
     */
    public Map<String, Collection<String>> findIvrModulesQueueTimeLessThan(int lessThanTimeMs) throws CampaignException {
        ensureIvrScriptsLoaded();
        return ivrScripts.findModulesQueueTimeLessThan(lessThanTimeMs);
    }

    /**
     * Acts only when the given index matches the current run, so a delayed notice from an earlier
     * run does nothing.
     */
    public final void onSpawnedTasksCompleted(int lifeCircleIndex) {
        getLock().lock();
        try {
            log.info(this, "Process notification onSpawnedTasksCompleted");
            if (lifeCircleIndex == this.lifeCircleIndex) {
                log.debug("External tasks were completed");
                onSpawnedTasksCompleted();
            } else {
                log.debug("Ignore, lifeCircleIndex: expected=" +
                        this.lifeCircleIndex + ", actual=" + lifeCircleIndex);
            }
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Marks external work done and ends the campaign if no tasks remain and it is stopping;
     * callers hold the lock.
     */
    private final void onSpawnedTasksCompleted() {
        log.debug("onSpawnedTasksCompleted: end campaign");
        isExternalTasksCompleted = true;
        if (canBeEnded()) {
            getCampaignService().end();
        }
    }

    /**
     * Polls in steps of at most one second; 5000 ms gives five 1000 ms steps, 300 ms gives one 300
     * ms step. Returns the last poll result, null if the lock was never obtained.
     */
    public Boolean waitForShutdownCompleted(long timeout) throws InterruptedException {
        long step = Math.min(timeout, 1000);
        long attempts = Math.max(timeout / step, 1);
        try {
            Boolean isShutdownCompleted;
            do {
                isShutdownCompleted = checkShutdownCompleted(step);
                attempts--;
            } while (attempts > 0 && !Boolean.TRUE.equals(isShutdownCompleted));
            return isShutdownCompleted;
        } finally {
            // Whatever the outcome, sets the counter to Integer.MIN_VALUE so pending delayed
            // notices are ignored, and marks external work done so the campaign can end.
            getLock().lock();
            try {
                lifeCircleIndex = Integer.MIN_VALUE;
                onSpawnedTasksCompleted();
            } finally {
                getLock().unlock();
            }
        }
    }

    /**
     * Checks within the step for ENDED or NEW; if not done, sleeps out the rest of the step so
     * each attempt lasts about the step length.
     */
    private Boolean checkShutdownCompleted(long timeout) throws InterruptedException {
        long startTime = System.currentTimeMillis();
        Boolean result = null;
        try {
            // Failing to get the lock in time leaves the result null.
            if (this.getLock().tryLock(timeout, TimeUnit.MILLISECONDS)) {
                try {
                    result = this.getCampaignState().isEnded() || this.getCampaignState().isNew();
                } finally {
                    this.getLock().unlock();
                }
            }
        } finally {
            if(!Boolean.TRUE.equals(result)) {
                long timeToSleep = timeout - (System.currentTimeMillis() - startTime);
                // Sleeps only when more than 1 ms of the step remains.
                if (timeToSleep > 1)
                    Thread.sleep(timeToSleep);
            }
        }
        return result;
    }

    public void onDomainConfigChanged(DomainConfig domainConfig) {}

    /**
     * Sends the listener a notification with the current state and time.
     */
    protected final void postCampaignStateChanged() {
        campaignsStateListener.onStateChanged(generateCampaignStateNotification());
    }

    public CampaignStateNotification generateCampaignStateNotification() {
        return new CampaignStateNotification(
                campaignId, getCampaignState(),false, System.currentTimeMillis()
        );
    }

    public final CampaignService getCampaignService() {
        return campaignService;
    }

    public final CampaignStateMgr getCampaignStateMgr() {
        return campaignStateMgr;
    }
}
