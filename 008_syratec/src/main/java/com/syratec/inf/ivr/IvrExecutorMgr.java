/*
 * Loads, caches and maintains IVR script executors for one call center service, and supplies the
 * threads they run on. Loading is delegated to a BaseIvrExecutorLoader that shares this class's
 * IvrExecutorsCache and reads scripts from the database through readLatestIvrScript, which first
 * brings each stored script to the latest format version. init schedules a daily
 * IvrVersionCorrectTask that upgrades stored scripts in the background, and shutdown stops both
 * the additional-task pool and the scheduled executor. CRM field and CAV changes are pushed into
 * every cached executor, and testLoadIvrScript builds an executor outside the cache to check a
 * script value.
 */
package com.syratec.inf.ivr;

import com.syratec.cc.campaign.DispositionSetterData;
import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.cc.interfaces.IvrScriptLocal;
import com.syratec.cc.interfaces.IvrScriptLocalHome;
import com.syratec.cc.interfaces.IvrScriptUtil;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.ivr.common.DispositionSetter;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.IvrExecutionEnvImpl;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.scheduler.domain.DomainScheduleException;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.ivr.version.IvrUpdatesHolder;
import com.syratec.jaxb.VersionViolationJAXBException;
import com.google.common.base.Throwables;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.ejb.FinderException;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

/**
 * Caches and loads IVR scripts. Every executor's owner must keep a strong reference to the executor.
 * IvrExecutorMgr is unable to store only weak references in cache and re-load every time IVR script it really needed.
 *
 */
public class IvrExecutorMgr implements ExecutorServiceProvider, IvrExecutorLoader {

    private final Logger log;
    private final CallCenterService ccs;
    /**
     * Runs the daily version correction task; it is supplied by the caller but shut down by
     * shutdown().
     */
    private final ScheduledExecutorService scheduledExecutorService;

    /**
     * Seconds that shutdown() waits for the scheduled executor to terminate.
     */
    private static final long WAIT_TERMINATION_TIMEOUT = 15;

    /**
     * System property holding the daily start time of the version correction task in HH:mm form,
     * read in init().
     */
    public static final String START_TIME_PROPERTY_NAME = "five9.inf.ivr.IvrVersionCorrectTask.StartTime";
    /**
     * System property holding the time zone id in which that start time and the current time are
     * interpreted.
     */
    public static final String TIMEZONE_PROPERTY_NAME = "five9.inf.ivr.IvrVersionCorrectTask.TimeZone";

    /**
     * Fallbacks used when the properties are unset; the start time default is also used when the
     * property value cannot be parsed.
     */
    private static final String DEFAULT_START_TIME = "23:00";
    private static final String DEFAULT_TIMEZONE = "PST";

    private IvrVersionCorrectTask ivrVersionCorrectTask;

    /**
     * Cached thread pool returned by getExecutorForAdditionalTasks, with threads named after the
     * domain id.
     */
    private final ExecutorService executor;

    /**
     * Does the actual get-or-load work and shares the cache with this manager, so scripts loaded
     * through it are visible to putIvrExecutor, removeIvrExecutor and the change notifications.
     */
    private final BaseIvrExecutorLoader ivrLoader;
    private final IvrExecutorsCache cache;

    /**
     * Builds a setter that forwards every disposition to the campaign controller of the given
     * service.
     */
    public static DispositionSetter defaultDispositionSetter(CallCenterService ccs) {
        return defaultDispositionSetter(ccs.getCampaignController()::setDisposition);
    }

    /**
     * Adapts any consumer of disposition data into a DispositionSetter that just passes the data
     * on.
     */
    public static DispositionSetter defaultDispositionSetter(Consumer<DispositionSetterData> setDisposition) {
        return data -> setDisposition.accept(data);
    }

    public IvrExecutorMgr(CallCenterService ccs, ScheduledExecutorService schedule) {
        // The logger name is derived from the service's logger name with this class's simple name
        // as suffix, and this logger is shared with the cache and the loader.
        log = Logger.getLogger(ccs.getLogger().getName(), IvrExecutorMgr.class.getSimpleName());
        this.ccs = ccs;
        cache = new IvrExecutorsCache(log);

        // The loader gets readLatestIvrScript as its script provider, so every script it has to
        // create is read from the database and version-corrected first.
        ivrLoader = new BaseIvrExecutorLoader(
                log,
                new IvrExecutionEnvImpl(ccs),
                IvrExecutorMgr.this::readLatestIvrScript,
                cache);

        this.scheduledExecutorService = schedule;
        this.executor = Executors.newCachedThreadPool(F9ThreadFactoryFactory.newThreadFactory("IVR additional tasks-" + ccs.getDomainId()));
    }

    public void init() {
        log.debug("Initializing IvrExecutorMgr");

        // Starting ivr version correct task
        String startTimePropValue = System.getProperty(START_TIME_PROPERTY_NAME, DEFAULT_START_TIME);
        String timeZonePropValue = System.getProperty(TIMEZONE_PROPERTY_NAME, DEFAULT_TIMEZONE);
        // The configured start time and the current time are both parsed with this same HH:mm
        // format and zone, so both land on the same epoch day and their difference is a
        // time-of-day offset.
        DateFormat timeFormat = new SimpleDateFormat("HH:mm");
        TimeZone timeZone = TimeZone.getTimeZone(timeZonePropValue);
        timeFormat.setTimeZone(timeZone);
        Date startTime = null;
        // An unparsable start time falls back to the 23:00 default.
        try {
            startTime = timeFormat.parse(startTimePropValue);
        } catch (ParseException e) {
            try {
                startTime = timeFormat.parse(DEFAULT_START_TIME);
            } catch (ParseException e1) {
            }
        }
        try {
            // Current wall-clock time in the configured zone, cut to minutes and parsed the same
            // way as the start time.
            long msNow = timeFormat.parse(String.format("%1$tH:%1$tM", Calendar.getInstance(timeZone))).getTime();
            long msToSchedule = startTime.getTime();
            long delay = msToSchedule - msNow;
            // Starts less than 30 minutes away, or already past for today, move to the next day;
            // start 23:00 and now 22:50 give 600000 ms, which becomes 87000000 ms, while now 21:00
            // gives 7200000 ms and stays as is.
            if (delay < 30 * 60 * 1000L) {
                delay += 24 * 60 * 60 * 1000L;
            }
            // Adds domain id modulo 60 seconds, spreading domains across the first minute; domain
            // 125 adds 5000 ms.
            delay += 1000 * (ccs.getDomainId() % 60);
            log.debug("Initializing script version correctness task. Start time: " + startTime + " " + timeZone + ". Scheduling first check in " + delay + " ms");
            ivrVersionCorrectTask = new IvrVersionCorrectTask(ccs, log);
            // Repeats every 24 hours after the first delay; any exception while computing the
            // delay or scheduling is logged and leaves no task scheduled.
            scheduledExecutorService.scheduleAtFixedRate(ivrVersionCorrectTask, delay, 24 * 60 * 60 * 1000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            log.error("Error starting IVR script version correctness task", e);
        }
    }

    public void shutdown() {
        log.debug("Shutting donw IvrExecutorMgr");
        ivrVersionCorrectTask = null;

        // The additional-task pool only stops taking new work, while the scheduled executor is
        // interrupted via shutdownNow; only the latter is awaited, for at most 15 seconds.
        executor.shutdown();
        scheduledExecutorService.shutdownNow();
        try {
            if (!scheduledExecutorService.awaitTermination(WAIT_TERMINATION_TIMEOUT, TimeUnit.SECONDS)) {
                log.warn("Await termination of IvrVersionCorrectTask timeout has reached");
            }
        } catch (InterruptedException e) {
            log.info("Await termination of IvrVersionCorrectTask has been interrupted");
        }
    }

    /**
     * Delegates to the loader, which returns a cached reference when present and otherwise loads
     * the script together with its child scripts into the cache.
     */
    @Override
    public IvrExecutorReference getOrLoadIvrScript(long id) throws ScriptException {
        return ivrLoader.getOrLoadIvrScript(id);
    }

    /**
     * Script provider for the loader: finds the entity by id in this service's partition and
     * returns its value upgraded to the latest version; a missing script becomes a ScriptException
     * carrying the script name from the objects manager cache.
     */
    private IvrScriptValue readLatestIvrScript(long scriptId) throws ScriptException {
		try {
			IvrScriptLocalHome ivrScriptLocalHome = IvrScriptUtil.getLocalHome(ccs.getPartitionId());
			IvrScriptLocal scriptLocal = ivrScriptLocalHome.findByPrimaryKey(scriptId);
			return getLatestVersionIvrScript(scriptLocal);
		} catch (FinderException e) {
			log.error("Cannot find IvrScript: ", e);
			throw new ScriptException("IVR script not found", ccs.getObjectsManager().getCache().getIvrScripts().getName(scriptId));
		}
    }

    /**
     * Returns the stored value unchanged when it is already at the latest version; otherwise
     * unmarshalls it, marshals it back in the latest format, persists it and returns the re-read
     * value.
     */
    public IvrScriptValue getLatestVersionIvrScript(IvrScriptLocal ivrLocal) {
		IvrScriptValue value = ivrLocal.getIvrScriptValue();
		if (value.getVersion() != IvrUpdatesHolder.LATEST_VERSION) {
			// convert version
			log.info("IVR script id=" + value.getId() + ", name=" + value.getName() + " is read from DB. It needs version correctness from " + value.getVersion() + " to " + IvrUpdatesHolder.LATEST_VERSION);
			Exception e = null;
			try {
				IVRScript script = null;
				try {
					script = IVRSerializer.getInstance().unmarshall(value);
				} catch (ScriptException ex) {
					log.debug("IVR data cannot be unmarshalled");
					boolean restored = false;
					// Only an unmarshalling failure caused by VersionViolationJAXBException leads
					// to a restore attempt from the backup.
					boolean tryToRestore = ex.getCause() instanceof VersionViolationJAXBException;
					if (tryToRestore) {
					// Restore IVR data from backup
					log.debug("Try to rolled back to backup IVR data");
					String ivrDataBackup = ivrLocal.getBackup();
					if (StringUtils.isNotBlank(ivrDataBackup)) {
						value.setData1(ivrDataBackup);
						// A backup made by an automatic update is unmarshalled and then converted
						// again below, and the value is marked as auto rolled back.
						if (value.isAutoUpdated()) {
							script = IVRSerializer.getInstance().unmarshall(value);
							value.markAsAutoRolledBack();
							log.debug("IVR data was restored from backup");
						} else {
							// backup was created not by autoUpdate, force restore
							try {
								// A backup not made by an automatic update is saved as is through
								// the config manager and the re-read value is returned, skipping
								// conversion.
								ccs.getConfigManager().saveIvrScript(value, true, false);
								log.debug("IVR data was restored from backup forcibly!");
								return ivrLocal.getIvrScriptValue();
							} catch (FinderException fex) {
								// Throwables.propagate wraps the checked FinderException in a
								// RuntimeException, which the outer catch turns into the generic
								// error below.
								Throwables.propagate(fex);
							}
						}
						restored = true;
					} else {
						log.debug("IVR backup data was empty");
					}
				}
				// in all bad cases - rethrow exception
				if (!restored) {
					// Reached when no restore was attempted or the backup was blank.
					throw ex;
				}
			}
			String xml = IVRSerializer.marshalScript(script);
			if (xml != null) {
				String oldData = value.getData1();
				log.debug("IVR script converted. Old data length=" + oldData.length()
					+ ", new data length=" + xml.length());
				// The old data is kept as backup only when the stored major version is below the
				// latest major version; a minor-only upgrade sets no backup here.
				if (IvrUpdatesHolder.getMajorVersion(value.getVersion())
					< IvrUpdatesHolder.getMajorVersion(IvrUpdatesHolder.LATEST_VERSION)) {
					value.setBackup(oldData);
					value.markAsAutoUpdated();
					log.debug("Backup IVR data is created, version=" + value.getVersion());
				}
				// Data and version are written to the entity before resetBackup is called on the
				// value, and the objects manager is then updated with the full and light values.
				value.setData1(xml);
				value.setVersion(IvrUpdatesHolder.LATEST_VERSION);
				ivrLocal.setIvrScriptValue(value);
				value.resetBackup();
				ccs.getObjectsManager().update(ObjectType.IVRSCRIPT, value, ObjectType.IVRSCRIPT, value.toLightValue());
				return ivrLocal.getIvrScriptValue();
			}
		} catch (ScriptException | JAXBException | RuntimeException ex) {
			e = ex;
		}
		// Reached after every conversion failure and also when marshalScript returns null; the
		// cause is only logged, and the thrown RuntimeException carries just a user-facing
		// message.
		log.error("Error occured while IVR version updaing: ", e);
		throw new RuntimeException("Sorry, error opening IVR script. Please contact technical support.");
	} else {
		log.debug("IVR script id=" + value.getId() + " is last version, no version correcting is needed");
	}
	return value;
    }

    /**
     * Same as the two-argument form with ensureConsistency set to true.
     */
    public IvrExecutor testLoadIvrScript(IvrScriptValue scriptValue) throws ScriptException {
	return testLoadIvrScript(scriptValue, true);
    }

    public IvrExecutor testLoadIvrScript(IvrScriptValue scriptValue, boolean ensureConsistency) throws ScriptException {
	IvrExecutor exec = null;
	try {
	    // Problems found while creating and validating the executor are read from getErrors rather
	    // than thrown.
	    exec = ivrLoader.createIvrExecutor(scriptValue);
	    if(!exec.getErrors().isEmpty()) {
		// With ensureConsistency the first collected error is thrown; without it all messages are
		// joined with commas and logged as a warning.
		if(ensureConsistency) {
		    throw exec.getErrors().get(0);
		} else {
		    log.warn("Errors are suppressed: " 
			+ exec.getErrors().stream().map(e -> e.getMessage()).collect(Collectors.joining(", ")));
		}
	    }
	    // Child scripts are resolved against the loader only with ensureConsistency.
	    if (ensureConsistency)
		exec.resolveChildScripts(ivrLoader);
	    return exec;
	} catch(ScriptException se) {
	    throw se;
	} catch(Exception e) { // we don't expect Exception here, so just catch it to avoid unlogged errors
	    if(exec != null && !exec.getErrors().isEmpty())
		throw exec.getErrors().get(0);
	    else {
		log.warn("Non-ScriptException occurred: ", e);
		throw new ScriptException("Could not save IVR script", e, scriptValue.getName());
	    }
	}
    }

    /**
     * Each cached executor recreates its CRM variables; the collection is a copy taken under the
     * cache lock, so the cache stays unlocked while executors update.
     */
    public void onCrmFieldsChanged() {
        for (IvrExecutor exec : cache.getAllCachedIvrExecutors()) {
            exec.createCRMVariables();
        }
    }

    /**
     * Stores the executor under its id; an existing reference for that id is repointed to the new
     * executor, so holders of that reference see the replacement.
     */
    public IvrExecutorReference putIvrExecutor(IvrExecutor executor) {
        return cache.putIvrExecutor(executor);
    }


    /**
     * Returns false when no executor with that id is cached.
     */
    public boolean removeIvrExecutor(long id) {
        return cache.removeIvrExecutor(id);
    }

    public Collection<IvrExecutor> getAllCachedIvrExecutors() {
        return cache.getAllCachedIvrExecutors();
    }

    /**
     * Re-applies CAV groups to a copied snapshot of the cached executors, like onCrmFieldsChanged.
     */
    public void onCavsChanged() {
        for (IvrExecutor exec : cache.getAllCachedIvrExecutors()) {
            exec.setCavGroups();
        }
    }

    @Override
    public Executor getFsmExecutor() {
        // Returns the campaign controller's scheduled thread pool, the same object
        // getTaskScheduler returns.
        return ccs.getCampaignController().getScheduledThreadPool();
    }

    @Override
    public ExecutorService getExecutorForAdditionalTasks() {
        return this.executor;
    }

    @Override
    public TaskScheduler getTaskScheduler() {
        return ccs.getCampaignController().getScheduledThreadPool();
    }

    public DomainScheduleValue getDomainSchedule(long domainScheduleId) throws DomainScheduleException {
        return ccs.getDomainScheduleManager().getScheduleById(domainScheduleId);
    }
}
