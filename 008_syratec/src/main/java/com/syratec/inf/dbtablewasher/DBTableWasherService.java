/*
 * Runs cleanup for each domain deployed on this host inside a daily start/stop window, and exposes
 * it as a managed bean. At startup one single-thread scheduled pool is created and a
 * CleanupExecutor schedules itself on it. Each run picks a ready controller from mgrs, preferring
 * force-started domains and then the least recently run, or else starts a controller for the next
 * deployed domain not yet completed this round; it runs that task and reschedules. Outside the
 * window the executor sleeps until the next start time unless woken. The mgrs lock guards mgrs,
 * forceStartedDomainIds and completedTaskStats.
 */
package com.syratec.inf.dbtablewasher;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.ha.HaManagerService;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(
    name = DBTableWasherService.SERVICE_NAME,
    roles = {"core"},
    dependsOn = {"EJB", "HAManager", "Persistence"}
)
@MBean(
    objectName = DBTableWasherService.OBJECT_NAME,
    description = "Cleanup db tables, remove dead reference and etc."
)
public class DBTableWasherService implements CleanupListener {
    private static final String RCSID = 
            "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/inf/dbtablewasher/DBTableWasherService.java#1 $";
    public static final String SERVICE_NAME = "DBTableWasher";
    public static final String OBJECT_NAME = "five9.inf:service=DBTableWasher";
    @Inject
    private Logger log;
    @Inject
    private HaManagerService haManagerService;
    private static final String START_TIME_PROPERTY_NAME = "five9.inf.DBTableWasher.StartTime";
    private static final String STOP_TIME_PROPERTY_NAME = "five9.inf.DBTableWasher.StopTime";
    // 1 hour in milliseconds
    private static final long MS_IN_HOUR = 60*60*1000;
    // 1 minute in milliseconds
    private static final long MS_IN_MINUTE = 60*1000;
    // Delay between executor runs while work is pending, and the first delay after an executor is
    // created.
    private static final long SLEEP_TIMEOUT = 5 * 1000;
    // Times are stored as milliseconds since the epoch, which the GMT "HH:mm" formatter reads as a
    // time of day, so this is 22:00 and the stop default is 05:00.
    private static final Date DEFAULT_START_TIME = new Date(22 * MS_IN_HOUR);
    private static final Date DEFAULT_STOP_TIME = new Date(5 * MS_IN_HOUR);
    // Latest allowed time of day, 23:59, which is 86,340,000 ms.
    private static final long MAX_TIME = 23 * MS_IN_HOUR + 59 * MS_IN_MINUTE;
    private static final int MAX_THREADS_COUNT = 1;
    // Caps how many controllers internalStartCleanup creates up front, tied to the thread count,
    // so currently one.
    private static final int MAX_PROCESSED_TASKS_COUNT = MAX_THREADS_COUNT;
    // Shared across threads, so every use goes through a synchronized block because
    // SimpleDateFormat is not thread-safe.
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    // Domains that finished in the current round; findNewTask skips them until
    // removeTasksCompletedInPreviousRound clears them.
    private final List<TaskStatistics> completedTaskStats = new ArrayList<TaskStatistics>();
    // Domains started by an operator; these run even outside the window or while stopped, and win
    // over automatic tasks.
    private final Set<Long> forceStartedDomainIds = new HashSet<Long>();
    private Date startTime = DEFAULT_START_TIME;
    private Date stopTime = DEFAULT_STOP_TIME;
    /** Id of first domain where new cleanup procedure should to starts. */
    private volatile long startFromDomainId = 0;
    // True after stopCleanup(); blocks automatic tasks until wakeUp(false) clears it.
    private boolean stopped = false;
    
    static {
        // GMT keeps a parsed "HH:mm" value equal to that many milliseconds from the epoch, e.g.
        // "01:30" gives 5,400,000.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    private static String format(Date date) {
        synchronized(timeFormat) {
            return timeFormat.format(date);
        }
    }
    
    private static Date parse(String date) throws ParseException {
        synchronized(timeFormat) {
            return timeFormat.parse(date);
        }
    }

    @MBeanAttribute(description = "Start time  for batch cleanup in format HH:MM")
    public String getStartTime() {
        return format(startTime);
    }

    @MBeanAttribute
    public void setStartTime(String value) throws ParseException {
        if (value == null) {
            throw new IllegalArgumentException("Parameter can not be null");
        }
        Date startTime = parse(value);
        // The default lenient parser accepts values such as "24:10", which land past MAX_TIME and
        // are rejected here.
        if (startTime.getTime() > MAX_TIME || startTime.getTime() < 0) {
            throw new IllegalArgumentException("Time must be in interval [00:00 - 23:59]");
        }
        // Equal start and stop is allowed; nowIsWorkTime then treats the whole day as work time.
        if (startTime.getTime() == stopTime.getTime()) {
            log.info("Start time == Stop time " + startTime.getTime());
        }
        this.startTime = startTime;
        log.info("Set start time to " + value);
        // Under the mgrs lock, a running service immediately tries to create controllers for the
        // new window instead of waiting for the executor to sleep out its old timeout.
        synchronized (mgrs) {
            if (stopped) {
                log.info("Service stopped.");
            } else {
                log.info("Service started. Try to start cleanup procedures.");
                try {
                    internalStartCleanup();
                } catch (Exception e) {
                    log.error("Error when restart cleanup procedures", e);
                }
            }
        }
    }
    
    @MBeanAttribute(description = "Stop time for batch cleanup in format HH:MM")
    public String getStopTime() {
        return format(stopTime);
    }
    
    @MBeanAttribute
    public void setStopTime(String value) throws ParseException {
        if (value == null) {
            throw new IllegalArgumentException("Parameter can not be null");
        }
        Date stopTime; 
        synchronized(timeFormat) {
            stopTime = timeFormat.parse(value);
        }
        if (stopTime.getTime() > MAX_TIME || stopTime.getTime() < 0) {
            throw new IllegalArgumentException("Time must be in interval [00:00 - 23:59]");
        }
        // Unlike setStartTime, the new stop time takes effect only when nowIsWorkTime next runs;
        // no cleanup is restarted here.
        if (startTime.getTime() == stopTime.getTime()) {
            log.info("Start time == Stop time " + startTime.getTime());
        }
        this.stopTime = stopTime;
        log.info("Set stop time to " + stopTime);
    }

    @MBeanAttribute(description = "Cleanup procedures can be running automatically in [start time : stop time]")
    public String getAutoStartEnabled() {
        return stopped ? "No" : "Yes";
    }
    
    @MBeanAttribute(description = "Cleanup procedures can be running for domain ...")
    public String getStartFromDomain() {
        // Zero is the reset value and means no lower bound on domain ids.
        return (startFromDomainId == 0) ?
                "For all domains" : "For domain with id > " + startFromDomainId;
    }

    @MBeanOperation(description = "Start cleanup procedures for domain immediately")
    public synchronized String startCleanup(@MBeanParameter(
        name = "domainId", description = "Domain ID") Long domainId) {
        if (domainId == null) {
            return "Domain ID can not be null";
        }
        synchronized (mgrs) {
            // A domain that already has a controller is only marked as forced, which lets it run
            // outside the window, and the executors are woken without clearing the stopped flag.
            if (!doesNotRunning(domainId)) {
                String msg = "Cleanup procedures for domain " 
                    + domainId + " already started.";
                if (forceStartedDomainIds.add(domainId)) {
                    msg = msg + "Force it.";
                }
                wakeUp(true);
                log.info(msg);
                return msg; 
            }
            try {
                // Only domains deployed on this host may be started; the forced controller is
                // created and the executors woken so it can run within about SLEEP_TIMEOUT.
                for (Long domain : getDomains()) {
                    if (domainId.longValue() != domain.longValue()) { continue; } 
                    if (startCleanup(domainId, true) != null) {
                        String msg = "Cleanup procedures for domain " 
                            + domainId + " started with force mode.";
                        log.info(msg);
                        wakeUp(true);
                        return msg;
                    }
                    // cleanup procedures for domain already started.
                    break;
                }
                String msg = "Cleanup procedures for domain "
                    + domainId + " is not started."
                    + " Domain is not deployed on this server.";
                log.info(msg);
                return msg; 
            } catch (Exception e) {
                String msg = "Can not start cleanup procedures for domain "
                    + domainId;
                log.error(msg, e);
                return msg;
            }
        }
    }

    @MBeanOperation(description = "Stop cleanup procedures for domain immediately")
    public synchronized String stopCleanup(@MBeanParameter(
        name = "domainId", description = "Domain ID") Long domainId) {
        if (domainId == null) {
            return "Domain ID can not be null";
        }
        synchronized (mgrs) {
            // The stopped controller stays in mgrs; only removeCompletedTasks or reset take it
            // out.
            for (DBTableWasherController mgr : mgrs) {
                if (mgr.getDomainId() == domainId) {
                    mgr.stop();
                    forceStartedDomainIds.remove(domainId);
                    return "Cleanup procedures for " + domainId + " is stopped";
                }
            }
        }
        return "Cleanup procedures for " + domainId + " already inactive"; 
    }
    
    @MBeanOperation(description = "Start cleanup procedures from domain id")
    public synchronized String startCleanupFrom(@MBeanParameter(
        name = "domainId", description = "Domain ID, with start cleanup procedures")
        Long domainId) {
        if (domainId == null) {
            return "Domain ID can not be null";
        }
        // findNewTask skips domains below this id; getNewTask resets it to 0 when a new round
        // begins.
        startFromDomainId = domainId;
        // wakeUp(false) also clears the stopped flag, so this re-enables automatic runs.
        wakeUp(false);
        String msg = "Cleanup procedures started beginning from domain [" + domainId + "]"; 
        log.info(msg);
        return msg;
    }
    
    @MBeanOperation(description = "Start cleanup procedures for all domains")
    public synchronized String startCleanup() {
        synchronized (mgrs) {
            // Acts only after a full stop, so while the service runs, including the call from
            // initializeService, it returns at once and the executor finds work on its own.
            if (!stopped) {
                return "Cleanup procedures already started.";
            }
            try {
                internalStartCleanup();
                return "Completed";
            } catch (Exception e) {
                log.error("Error when start cleanup procedures", e);
                return "Error when start cleanup procedures";
            }
        }
    }

    @MBeanOperation(description = "Stop cleanup procedures for all domains")
    public synchronized void stopCleanup() {
        // Stop requests go out under the lock, but the wait below happens outside it so executors
        // can still enter getAndPrepareTask and let controllers finish.
        synchronized (mgrs) {
            for (DBTableWasherController mgr : mgrs) {
                mgr.stop();
            }
            stopped = true;
        }
        this.waitForAllTasksStopped();
        // Clears active controllers, forced marks, completed statistics and the start domain, so a
        // later start begins a fresh round.
        reset();
    }
    
    @MBeanOperation(description = "Show status of cleanup procedures")
    public synchronized String showStatus() { 
        StringBuilder status = new StringBuilder();
        status.append("Status :\n");
        synchronized (mgrs) {
            // The report is built under the mgrs lock so active and completed lists are read
            // consistently.
            if (mgrs.size() == 0) {
                status.append("No active tasks.\n");
            } else {
                for (DBTableWasherController mgr : mgrs) {
                    status.append(mgr.toString());
                    if (forceStartedDomainIds.contains(mgr.getDomainId())) {
                        status.append(" Task started forcedly");
                    }
                    status.append("\n");
                }
                status.append("--------------------------------------------------\n");
                status.append("Total active tasks - ").append(mgrs.size()).append("\n");
            }
            
            if (completedTaskStats.size() == 0) {
                status.append("--------------------------------------------------\n");
                status.append("No completed tasks.\n");
            } else {
                status.append("--------------------------------------------------\n");
                for (TaskStatistics taskStats : completedTaskStats) {
                    status.append(taskStats.toString());
                    status.append("\n");
                }
                status.append("--------------------------------------------------\n");
                status.append("Total completed tasks - ").append(completedTaskStats.size());
            }
        }
        log.info(status.toString());
        return status.toString();
    }
    
    @PreDestroy
    private void destroyService() {
        try {
            // Stopping can wait up to ten minutes for tasks to end before the pool is shut down.
            this.stopCleanup();
        } catch (Exception e) {
            log.warn("Exception when stopping DBTableWasher: " + e);
        }
        if (threadPool != null) {
            threadPool.shutdownNow();
        }
        log.info("DBTableWasher successfully stopped");
    }

    @PostConstruct
    protected void initializeService() throws Exception {
        try {
            // The pool must exist before initializeWorkThreads, because each CleanupExecutor
            // schedules itself on it in its constructor.
            threadPool = new ScheduledThreadPoolExecutor(MAX_THREADS_COUNT, 
                F9ThreadFactoryFactory.newThreadFactory(SERVICE_NAME));
            initializeWorkTime();
            initializeWorkThreads();
            startCleanup();
        } catch (Exception e) {
            log.error("Exception when starting DBTableWasher", e);
            throw e;
        }
        log.info("DBTableWasher successfully started");
        log.info("Start time for table washing is " + format(startTime));
        log.info("Stop time for table washing is " + format(stopTime));
    }

    private void internalStartCleanup() {
        // Outside the window or at capacity no controller is created here, but the executors are
        // still woken and the stopped flag cleared.
        if (nowIsWorkTime() && mgrs.size() < MAX_PROCESSED_TASKS_COUNT) {
            Iterator<Long> domains = getDomains().iterator();
            // With a capacity of one this creates at most one controller; it does not check
            // startFromDomainId or completed statistics.
            while (mgrs.size() < MAX_PROCESSED_TASKS_COUNT && domains.hasNext()) {
                Long domain = domains.next();
                startCleanup(domain, false);
            }
        }
        wakeUp(false);
    }
    
    private Collection<Long> getDomains() {
        return haManagerService.getDeployedDomainsOnThisHost();
    }
    
    // Returns the new controller, or null if the domain already has one; every caller holds the
    // mgrs lock.
    private DBTableWasherController startCleanup(Long domainId, boolean force) {
        DBTableWasherController mgr = null; 
        if (doesNotRunning(domainId)) {
            mgr = new DBTableWasherManagerImpl(domainId, this);
            mgr.initialize();
            mgrs.add(mgr);
            if (force) {
                forceStartedDomainIds.add(domainId);
            }
        }
        return mgr;
    }
    
    // True when mgrs holds no controller for the domain, ended or not.
    private boolean doesNotRunning(Long domainId) {
        for (DBTableWasherController mgr : mgrs) {
            if (mgr.getDomainId() == domainId) {
                return false;
            }
        }
        return true;
    }
    
    private final List<DBTableWasherController> mgrs = 
        new ArrayList<DBTableWasherController>();
    private ScheduledThreadPoolExecutor threadPool;
    private final List<CleanupExecutor> executors = 
        new ArrayList<CleanupExecutor>();
    // Listeners keyed by domain id; syncObject forwards each finished resource to the listener for
    // its domain.
    private final Map<Long, CleanupListener> listeners = 
        new HashMap<Long, CleanupListener>();
    
    // Self-rescheduling task: each run ends by scheduling the next one, so exactly one future is
    // pending or running at a time.
    private class CleanupExecutor implements Runnable {
        /**
         * isRunning, wakeUp, lastExecutionTime and sf are guarded by the executor's own monitor.
         */
        private boolean isRunning = false;
        private boolean wakeUp = false;
        private long lastExecutionTime = 0;
        private ScheduledFuture<?> sf = null;
        
        private CleanupExecutor() {
            schedule(SLEEP_TIMEOUT);
        }
        
        @Override
        public void run() {
            synchronized(this) {
                isRunning = true;
            }
            // Automatic tasks run only inside the window and while not stopped; otherwise only
            // force-started tasks are considered.
            boolean isWorkTime = nowIsWorkTime();
            DBTableWasherController activeTask = 
                getAndPrepareTask(isWorkTime && !stopped); 
            if (activeTask == null) {
                synchronized (this) {
                    isRunning = false;
                    // With no wake request the executor sleeps until the next start time; a wake
                    // request that arrived during this run instead retries in SLEEP_TIMEOUT.
                    if (!wakeUp) {
                        long sleepTimeout = getSleepTimeout();
                        log.info("Sleep(" + sleepTimeout + ") ms, no task.");
                        schedule(sleepTimeout);
                        return;
                    } else {
                        log.info("WakeUp in " + SLEEP_TIMEOUT + " ms");
                        schedule(SLEEP_TIMEOUT);
                    }
                }
                return;
            }
            // Runs outside the executor lock so wakeUp calls do not block on a long cleanup.
            activeTask.execute();
            synchronized(this) {
                isRunning = false;
                lastExecutionTime = System.currentTimeMillis();
                schedule(SLEEP_TIMEOUT);
            }
        }
        
        public synchronized void wakeUp() {
            // A running executor only records the request; run() then reschedules after
            // SLEEP_TIMEOUT instead of sleeping until the start time.
            if (isRunning) {
                wakeUp = true;
                return;
            }
            long currentTimeout = System.currentTimeMillis() - lastExecutionTime;
            // Removing the pending future succeeds only if it has not started. If it ran 2,000 ms
            // ago, 2,000 + 500 < 5,000, so it is rescheduled in 3,000 ms; if 4,800 ms ago, the
            // future is run at once on the pool.
            if (threadPool.remove((Runnable) sf)) {
                if (currentTimeout + 500 < SLEEP_TIMEOUT) {
                    schedule(SLEEP_TIMEOUT - currentTimeout);
                } else {
                    threadPool.execute((Runnable) sf);
                }          
            } else if (log.isDebugEnabled()) {
                log.debug("Executor already running...");
            }
        }
        
        private void schedule(long delay) {
            // Each new schedule consumes any pending wake request.
            wakeUp = false;
            sf = threadPool.schedule(this, delay, TimeUnit.MILLISECONDS);   
        }
    }
    
    private void reset() {
        synchronized (mgrs) {
            mgrs.clear();
            forceStartedDomainIds.clear();
            completedTaskStats.clear();
            startFromDomainId = 0;
        }
    }
    
    private void initializeWorkTime() {
        String startTimePropertyValue = System.getProperty(START_TIME_PROPERTY_NAME);
        // A value that fails to parse is logged and the default kept; a parsed value out of range
        // is also replaced by the default.
        startTime = DEFAULT_START_TIME;
        if (startTimePropertyValue != null) {
            try {
                startTime = parse(startTimePropertyValue);
            } catch (ParseException pe) {
                log.error("Error when parse " 
                    + START_TIME_PROPERTY_NAME + " property", pe);
            }
            if (startTime.getTime() > MAX_TIME || startTime.getTime() < 0) {
                log.warn("Start time is wrong. Use default instead.");
                startTime = DEFAULT_START_TIME;
            }
        }
        
        String stopTimePropertyValue = System.getProperty(STOP_TIME_PROPERTY_NAME);
        stopTime = DEFAULT_STOP_TIME;
        if (stopTimePropertyValue != null) {
            try {
                stopTime = parse(stopTimePropertyValue);
            } catch (ParseException pe) {
                log.error("Error when parse " 
                    + STOP_TIME_PROPERTY_NAME + " property", pe);
            }
            if (stopTime.getTime() > MAX_TIME || stopTime.getTime() < 0) {
                log.warn("Stop time is wrong. Use default instead.");
                stopTime = DEFAULT_STOP_TIME;
            }
        }
    }
    
    private void initializeWorkThreads() {
        // Each executor schedules its first run SLEEP_TIMEOUT after creation.
        while (executors.size() < MAX_THREADS_COUNT) {
            executors.add(new CleanupExecutor());
        }
    }
    
    private boolean doesSomeTaskIsNotCompleted() {
        boolean someTaskIsNotCompleted = false;
        synchronized (mgrs) {
            for (DBTableWasherController mgr : mgrs) {
                if (!mgr.isEnded()) {
                    someTaskIsNotCompleted = true;
                }
            }
        }
        return someTaskIsNotCompleted;
    }

    // Polls every five seconds for up to ten minutes; an interrupt is logged and the loop keeps
    // waiting.
    private void waitForAllTasksStopped() {
        long startWaitIn = System.currentTimeMillis();
        while (doesSomeTaskIsNotCompleted() 
            && System.currentTimeMillis() - startWaitIn < (10*MS_IN_MINUTE)) {
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException ie) {
                log.warn("Not all tasks completed.", ie);
            }
        }
        if (System.currentTimeMillis() - startWaitIn >= (10*MS_IN_MINUTE)) {
            log.error("Wait for complete all tasks more then 10 minutes...");
        }
    }

    private void wakeUp(boolean forcedOnly) {
        // Forced-only wakes leave the stopped flag as is, so only force-started tasks can run.
        if (!forcedOnly) { stopped = false; }
        if (log.isDebugEnabled()) {
            log.debug("Wake up, run forced only task - " + forcedOnly + " stopped = " + stopped);
        }
        for (CleanupExecutor executor : executors) {
            executor.wakeUp();
        }
    }
    
    private boolean nowIsWorkTime() {
        boolean isWorkTime = false;
        Calendar calendar = Calendar.getInstance();
        // The current time of day comes from the default calendar at minute precision and is
        // compared with the stored millisecond values.
        long currentTimeOfDay = 
            calendar.get(Calendar.HOUR_OF_DAY) * MS_IN_HOUR 
            + calendar.get(Calendar.MINUTE) * MS_IN_MINUTE;
        // Equal times make the whole day work time; the else branch below also yields true in that
        // case because the two comparisons then cover every time.
        if (startTime.getTime() == stopTime.getTime()) {
            isWorkTime = true;
        } if (startTime.getTime() < stopTime.getTime()) { 
            if (startTime.getTime() <= currentTimeOfDay
                    && currentTimeOfDay < stopTime.getTime()) {
                isWorkTime = true;
            } 
        } else {
            // A window that crosses midnight, such as 22:00 to 05:00, is work time at 23:00 or
            // 03:00 but not at 12:00.
            if (currentTimeOfDay < stopTime.getTime() 
                    || currentTimeOfDay >= startTime.getTime()) {
                isWorkTime = true;
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Now is work time - " + (isWorkTime ? "yes" : "no"));
        }
        return isWorkTime;
    }

    private long getSleepTimeout() {
        Calendar calendar = Calendar.getInstance();
        long currentTimeOfDay = 
            calendar.get(Calendar.HOUR_OF_DAY) * MS_IN_HOUR 
            + calendar.get(Calendar.MINUTE) * MS_IN_MINUTE;
        long sleepTimeout;
        // Time until the next start; with start 22:00, at 23:30 it is 22h + (24h - 23.5h) = 22.5
        // hours, and at 10:00 it is 12 hours.
        if (startTime.getTime() <= currentTimeOfDay) {
            sleepTimeout = startTime.getTime() + (24 * MS_IN_HOUR - currentTimeOfDay);
        } else {
            sleepTimeout = startTime.getTime() - currentTimeOfDay;
        }
        if (log.isDebugEnabled()) {
            log.debug("Sleep timeout = " + sleepTimeout);
        }
        return sleepTimeout;
    }

    private DBTableWasherController getAndPrepareTask(
            boolean useAutomaticTasks) {
        if (log.isDebugEnabled()) {
            log.debug(" getAndPrepareTask useAutomaticTasks = " + useAutomaticTasks);
        }
        DBTableWasherController activatedMgr = null;
        synchronized (mgrs) {
            // Completed controllers are moved to statistics first so they are never picked again.
            removeCompletedTasks();
            for (DBTableWasherController mgr : mgrs) {
                if (!mgr.isReady()) { continue; }
                // In forced-only mode, controllers that were not force-started are ignored.
                if (!useAutomaticTasks && !forceStartedDomainIds.contains(mgr.getDomainId())) { continue; }
                if (activatedMgr == null) {
                    activatedMgr = mgr;
                } else if (forceStartedDomainIds.contains(mgr.getDomainId())) {
                    if (forceStartedDomainIds.contains(activatedMgr.getDomainId())) {
                        if (activatedMgr.getLastExecutionTime() > mgr.getLastExecutionTime()) {
                            activatedMgr = mgr;
                        }
                    } else {
                        activatedMgr = mgr;
                    }
                } else if (useAutomaticTasks) {
                    // An automatic controller replaces only an automatic pick, and only if it ran
                    // less recently, so a forced pick is never displaced.
                    if (!forceStartedDomainIds.contains(activatedMgr.getDomainId())
                            && activatedMgr.getLastExecutionTime() > mgr.getLastExecutionTime()) {
                        activatedMgr = mgr;
                    }
                }
            }
            // With no existing ready controller, automatic mode starts a controller for a new
            // domain.
            if ((activatedMgr == null) && useAutomaticTasks) {
                activatedMgr = getNewTask();
            }
            if (activatedMgr != null) {
                // Prepared under the mgrs lock, before the executor runs it outside the lock.
                activatedMgr.prepareToExecute();
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Prepare to execute task " + activatedMgr);
        }
        return activatedMgr;
    }
    
    private DBTableWasherController findNewTask(Iterator<Long> domains) {
        DBTableWasherController mgr = null;
        while (mgr == null && domains.hasNext()) {
            Long domainId = domains.next();
            // A domain qualifies if it has not completed this round, is at or above
            // startFromDomainId, and has no controller yet; the first such domain in deployment
            // order is started.
            if (doesTaskIsNotCompleted(domainId) 
                    && domainId >= startFromDomainId
                    && doesNotRunning(domainId)) {
                mgr = startCleanup(domainId, false);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug(mgr == null ? "No new task" : "New task founded " + mgr);
        }
        return mgr;
    }
    
    private DBTableWasherController getNewTask() {
        Collection<Long> domains = getDomains();
        DBTableWasherController mgr = findNewTask(domains.iterator());
        /* Try to start previous tasks. */
        if (mgr == null) {
            log.info("Complete first round for cleanup.");
            if (this.removeTasksCompletedInPreviousRound()) {
                log.info("Some tasks completed in previous round."
                    + " Try to restart this tasks.");
                startFromDomainId = 0;
                mgr = findNewTask(domains.iterator());
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("getNewTask return - " + mgr);
        } 
        return mgr;
    }
    
    private void removeCompletedTasks() {
        Iterator<DBTableWasherController> mgrsIt = mgrs.iterator();
        while (mgrsIt.hasNext()) {
            DBTableWasherController mgr = mgrsIt.next();
            // Only controllers both ended and completed are moved; any other controller stays in
            // mgrs.
            if (mgr.isEnded() && mgr.isCompleted()) {
                if (log.isDebugEnabled()) {
                    log.debug("Task " + mgr + " completed."
                        + " Move it to list of completed tasks"); 
                }
                completedTaskStats.add(new TaskStatistics(mgr.getDomainId(),
                        mgr.getInitializationTime(), mgr.getCompletitionTime()));
                mgrsIt.remove();
            }
        }
    }
    
    private boolean doesTaskIsNotCompleted(long taskId) {
        for (TaskStatistics taskStats : completedTaskStats) {
            if (taskStats.getId() == taskId) { 
                return false;
            }
        }
        return true;
    }
    
    private boolean removeTasksCompletedInPreviousRound() {
        Calendar calendar = Calendar.getInstance();
        long currentTimeOfDay = 
            (calendar.get(Calendar.HOUR_OF_DAY) * MS_IN_HOUR 
                    + calendar.get(Calendar.MINUTE) * MS_IN_MINUTE);
        currentTimeOfDay += (long) calendar.get(Calendar.SECOND) * 1000;
        currentTimeOfDay += calendar.get(Calendar.MILLISECOND);
        // Midnight today is the current time minus the exact time of day, including seconds and
        // milliseconds.
        long currentRoundStartTime = calendar.getTimeInMillis() - currentTimeOfDay;
        // Before today's start time the round began yesterday. With start 22:00 and now 03:00, the
        // round start is midnight minus 2 hours, 22:00 yesterday; at 23:00 it is midnight plus 22
        // hours.
        if (startTime.getTime() > currentTimeOfDay) {
            currentRoundStartTime -= (MS_IN_HOUR * 24 - startTime.getTime());    
        } else {
            currentRoundStartTime += startTime.getTime();
        }
        
        boolean removed = false;
        Iterator<TaskStatistics> completedTaskStatsIt 
            = completedTaskStats.iterator();
        while (completedTaskStatsIt.hasNext()) {
            TaskStatistics taskStats = completedTaskStatsIt.next();
            // Statistics from before the current round are dropped so findNewTask treats those
            // domains as not yet completed.
            if (taskStats.getInitializationTime() < currentRoundStartTime) {
                log.info("Cleanup procedures for domain[" + taskStats.getId()
                    + "] started in previous round. Restart it.");
                completedTaskStatsIt.remove();
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public void syncObject(Long domainId, ResourceType resourceType, 
            Long resourceId) {
        log.info("Complete cleanup for domain " + domainId 
            + ", resource type - " + resourceType 
            + " [" + resourceId + "]");
        CleanupListener listener = null;
        try {
            // The listener is read under the map lock but called outside it; exceptions from it
            // are logged and not passed on.
            synchronized (listeners) {
                listener = listeners.get(domainId);
            }
            if (listener != null) {
                listener.syncObject(domainId, resourceType, resourceId);
            } else {
                log.info("No listeners");
            }
        } catch (Exception e) {
            log.error("Error when notify listener" + listener, e);
        }
    }
    
    public void addListener(Long id, CleanupListener listener) {
        synchronized (listeners) {
            listeners.put(id, listener);
        }
    }
    
    public void removeListener(Long id) {
        synchronized (listeners) {
            listeners.remove(id);
        }
    }
}
