/*
 * Runs an event-driven rule engine for one domain. Producers registered with the manager turn rule
 * subscriptions into events and post them to a bounded queue. A single worker task on the
 * scheduled pool takes the events and hands each one to every enabled rule. Rules are created,
 * saved, removed, reloaded and dispatched under the AUTO_RULE lock from the dependency manager.
 * Subscriptions are kept in step with the enabled rules' needed events. `init()` or `onActivate()`
 * starts the engine; `shutdown()` stops it, and a later activation builds a new pool and time
 * producer.
 */
package com.syratec.cc.workflow;

import com.syratec.cc.conf.ConfigurationRelations;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.interfaces.AutoRuleLocal;
import com.syratec.cc.interfaces.AutoRuleLocalHome;
import com.syratec.cc.interfaces.AutoRuleUtil;
import com.syratec.cc.interfaces.AutoRuleValue;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.workflow.impl.switchover.interfaces.AbstractController;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.interfaces.AutomationRuleAlreadyExistException;
import com.syratec.inf.interfaces.AutomationRuleIsInconsistentException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

/**
 * Workflow manager with a simple rule engine. Events posted by registered
 * producers are queued and dispatched to the enabled rules.
 */
public class WorkflowManager implements AbstractController, EventSubscriber, Runnable {

    public static final String AGENT_NAME = "Workflow Rules";
    public static final String AGENT_ROLE = AGENT_NAME;
    /**
     * Core size of the scheduled pool, which is shared by the worker loop and the time event
     * producer.
     */
    private static final int MAX_THREADS_COUNT = 3;
    private static final int MAX_EVENT_QUEUE_SIZE = 50000;
    /**
     * Time budget for one batch in milliseconds; after each dispatched event the elapsed time
     * since the batch began is checked against it.
     */
    private static final long MAX_EVENTS_HANDLING_TIME = 1500;
    /**
     * How long a safe `postEvent` waits for queue space, in milliseconds, before it gives up and
     * drops the event.
     */
    private static final long MAX_EVENT_OFFER_TIME = 5000;
    final CallCenterService ccs;
    final AutoRuleLocalHome ruleLH;
    final Long domainId;
    final Logger log;
    /**
     * Volatile because `loadAndRun` replaces the pool after a shutdown while other threads may
     * still read it.
     */
    public volatile ScheduledExecutorService threadPool;
    private final F9ThreadFactory threadFactory;
    /**
     * Kept so that the producer bound to the old pool can be unregistered when the pool is
     * replaced.
     */
    private TimeEventProducer timeEventProducer;
    /**
     * Read and changed under the AUTO_RULE lock in most paths; the worker holds that lock while it
     * dispatches.
     */
    private final ArrayList<Rule> rules = new ArrayList<Rule>();
    /**
     * Guarded by synchronizing on the list itself, not by the AUTO_RULE lock.
     */
    private final List<EventProducer> eventProducers = new ArrayList<EventProducer>();
    /**
     * Bounded to 50000 events, so `offer` fails or waits once producers outrun the worker.
     */
    private final BlockingQueue<Event> queue = new LinkedBlockingQueue<Event>(MAX_EVENT_QUEUE_SIZE);
    /**
     * Set by `run` so that `shutdown` can interrupt a worker blocked in `queue.take()`.
     */
    private volatile Thread workingThread;
    private volatile boolean isActive = false;
    /**
     * The default implementation reports every host as active, so `init` always goes on to load
     * and run.
     */
    private HostLifeCycleManager hostManager = new HostLifeCycleManager() {

        public boolean isHostActive(long domainId) {
            return true;
        }
    };

    /**
     * Private; instances come from `createInstance`. A pool and a time producer bound to it are
     * created here, so the engine can be started without a `loadAndRun` pool swap.
     */
    private WorkflowManager(final CallCenterService ccs, F9ThreadFactory threadFactory) {
        assert null != threadFactory : "thread factory should not be null";

        this.threadFactory = threadFactory;
        threadPool = new ScheduledThreadPoolExecutor(MAX_THREADS_COUNT, threadFactory);
        this.ccs = ccs;
        this.ruleLH = AutoRuleUtil.getLocalHome(ccs.getPartitionId());
        this.domainId = ccs.getDomainId();
        this.log = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());
        registerEventProducer(timeEventProducer = new TimeEventProducer(this, this.threadPool, log));
    }

    public static WorkflowManager createInstance(CallCenterService ccs, F9ThreadFactory threadFactory) {
        return new WorkflowManager(ccs, threadFactory);
    }

    /**
     * Synchronized together with `onActivate` and `shutdown`, so changes to the active state never
     * interleave.
     */
    public synchronized void init() {
        if (isActive) {
            log.debug("Workflow already has been activate. Skip init");
            return;
        }
        if (hostManager.isHostActive(domainId)) {
            loadAndRun();
        } else {
            log.debug("The host is not active yet. Waiting an activate message");
        }
    }

    /**
     * The order matters here. The pool is replaced first, then the flag is set, then the rules and
     * subscriptions are loaded, and only then is the worker submitted. The worker checks
     * `isActive` first and would exit at once if the flag were still false.
     */
    private void loadAndRun() {
        // A pool is only found shut down here after `shutdown()`. Its subscriptions were already
        // dropped by `unsubscribeAll`, so `loadRules` can subscribe again from scratch.
        if (threadPool.isShutdown()) {
            // shutdown() ended the pool, so a restart takes a new one and a time producer on it.
            unRegisterEventProducer(timeEventProducer);
            threadPool = new ScheduledThreadPoolExecutor(MAX_THREADS_COUNT, threadFactory);
            registerEventProducer(timeEventProducer = new TimeEventProducer(this, threadPool, log));
        }
        isActive = true;
        loadRules();
        // The worker loop occupies one of the pool's threads for as long as the engine is active.
        threadPool.execute(this);
    }

    /**
     * Same as `init`, but skips the host check; used when the host has just become active.
     */
    public synchronized void onActivate() {
        if (isActive) {
            log.debug("Workflow already has been activate. Skip onActivate");
            return;
        }
        loadAndRun();
    }

    /**
     * The flag is cleared first, so `postEvent` drops new events and the worker leaves its loop.
     * Next, the worker is interrupted to wake it from `take()`. Then producers drop all
     * subscriptions, and finally the pool is stopped. Events still in the queue are not cleared.
     */
    public synchronized void shutdown() {
        if (!isActive) {
            log.debug("Already shutdown Autorule manager");
            return;
        }

        isActive = false;

        log.debug("Going to shutdown Autorule manager");
        Thread t = workingThread;

        if (t != null) {
            t.interrupt();
        }

        synchronized (eventProducers) {
            for (EventProducer producer : eventProducers) {
                producer.unsubscribeAll();
            }
        }

        // Cancels queued pool tasks, such as scheduled time events, and interrupts running ones.
        // The executor cannot be restarted after this, so a later init() or onActivate() creates
        // a new one.
        List<Runnable> tasks = threadPool.shutdownNow();

        // `shutdownNow` returns tasks that never started. Those that are `Future`s, such as
        // scheduled time events, are cancelled explicitly.
        for (Runnable task : tasks) {
            if (task instanceof Future) {
                ((Future) task).cancel(true);

                if (log.isDebugEnabled()) {
                    log.debug("Cancel task " + task);
                }
            }
        }
        try {
            // Waits up to 30 seconds for running tasks, including the worker, to finish. Its
            // boolean result is not checked, so the method returns either way.
            threadPool.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException ie) {
            log.warn("Interrupt waiting...");
        }
    }

    /**
     * Worker loop. It blocks for one event, then drains the queue in batches under the AUTO_RULE
     * lock.
     */
    public void run() {
        workingThread = Thread.currentThread();

        while (true) {
            try {
                // The flag is only checked between batches. A worker blocked in `take()` is
                // stopped by the interrupt instead.
                if (!isActive) {
                    log.debug("Shutdown flag is set. Going to shutdown Workflow manager");
                    break;
                }

                Event nextEvent = queue.take();

                // hold the rules lock while a batch of events is dispatched
                Releasable lock = ccs.getDependManager().lock(ObjectType.AUTO_RULE, 8);

                try {
                    long startOfProcessingTime = System.currentTimeMillis();

                    while (true) {
                        dispatchEvent(nextEvent);
                        long currentProcessingTime = System.currentTimeMillis() - startOfProcessingTime;

                        // Example: if each event takes 400 ms, the elapsed time is 400, 800, 1200
                        // and then 1600 ms. The fourth event exceeds 1500, so four events form the
                        // batch before the lock is released.
                        if (currentProcessingTime > MAX_EVENTS_HANDLING_TIME) {
                            if (log.isDebugEnabled()) {
                                log.debug("Processing event " + currentProcessingTime + " ms, it's too long, releasing lock");
                            }
                            break;
                        }

                        // `poll` does not block, so the batch also ends as soon as the queue is
                        // empty.
                        nextEvent = queue.poll();
                        if (nextEvent == null) {
                            break;
                        }
                    }
                } finally {
                    lock.release();
                }

                log.debug("All events are dispatched or timeout reached");
                // Gives other threads waiting for the AUTO_RULE lock a chance before the next
                // batch.
                Thread.yield();
            } catch (InterruptedException ie) {
                log.debug("Workflow manager thread was interrupted. Exiting message handling thread");
                break;
            } catch (Throwable t) {
                log.error("Exception is occured while handling events. Resuming events handling loop...", t);
            }
        }

        log.info("Leaving WorkflowManager processing thread");
    }

    /**
     * Returns `true` when the event is queued, and also when it is dropped because the engine is
     * inactive or has no rules. It returns `false` only when the queue stays full or the wait is
     * interrupted. With `safeSending`, the caller may block up to 5000 ms; otherwise `offer`
     * returns at once.
     */
    public boolean postEvent(final Event e, boolean safeSending) {
        if (!isActive) {
            log.debug("Ignoring event " + e + " as Workflow manager shutdown signal received");
            return true;
        }

        // Read without the AUTO_RULE lock, so it reflects whatever size is visible at the time of
        // the call.
        if (rules.size() == 0) {
            log.debug("There are no rules in workflow manager, ignoring event");
            return true;
        }

        if (log.isDebugEnabled()) {
            log.debug("Going to queue event " + e);
        }

        try {
            if (safeSending) {
                if (queue.offer(e, MAX_EVENT_OFFER_TIME, TimeUnit.MILLISECONDS)) {
                    return true;
                } else {
                    log.error("Cannot add event, event queue is full and " + MAX_EVENT_OFFER_TIME + " ms timeout expired. Event " + e + " will not be handled!");
                    return false;
                }
            } else {
                return queue.offer(e);
            }
        } catch (InterruptedException ie) {
            log.error("Thread was interrupted during posting event. Event " + e + " will not be handled!");
            return false;
        }
    }

    /**
     * Safe variant; the caller cannot tell whether the event was dropped.
     */
    public void postEvent(final Event e) {
        postEvent(e, true);
    }

    /**
     * Every registered producer receives the same collection; an empty collection is passed on as
     * is.
     */
    private void unsubscribeEvents(final Collection<Event> events) {
        if (log.isDebugEnabled()) {
            log.debug("Going to unsubscribe from folowing events: " + events);
        }

        synchronized (eventProducers) {
            for (EventProducer producer : eventProducers) {
                producer.unsubscribe(events);
            }
        }
    }

    private void subscribeForEvents(final Collection<Event> events) {
        if (log.isDebugEnabled()) {
            log.debug("Going to subscribe for folowing events: " + events);
        }

        synchronized (eventProducers) {
            for (EventProducer producer : eventProducers) {
                producer.subscribe(events);
            }
        }
    }

    /**
     * Unsubscribes only if the in-memory rule is enabled. Persistent removal is attempted even
     * when the rule is not found in memory. A missing entity rethrows the `FinderException`
     * unchanged; any other failure is wrapped in `InfException`.
     */
    public void removeRule(long id, RoledId roledId) throws FinderException, InfException {
        log.info("Attempting to removeRule, id: " + id);

        Releasable lock = ccs.getDependManager().lock(ObjectType.AUTO_RULE, 10);
        try {
            Rule rule = findRuleById(id);
            if (rule != null) {
                if (rule.isEnabled()) {
                    unsubscribeEvents(rule.getNeededEvens());
                }

                rules.remove(rule);
            }

            AutoRuleLocal ruleLocal = ruleLH.findById(domainId, id);
            ruleLocal.remove();
            ccs.getObjectsManager().remove(com.syratec.cc.objects.ObjectType.AUTO_RULE, id, roledId);

        } catch (FinderException e) {
            log.error("AutoRule does not exist, id=" + id, e);
            throw e;
        } catch (Exception e) {
            log.error("Error while removing rule, id=" + id, e);
            throw new InfException("Error while removing rule, id=" + id, e);
        } finally {
            lock.release();
        }
    }

    /**
     * Rejects the rule if any loaded rule has an equal condition, reporting the first match's id.
     * Otherwise it persists the value, takes the id from the new entity's primary key, and copies
     * that id into both the value and the rule. It then initializes the rule, adds it, and
     * subscribes if the rule is enabled.
     */
    public AutoRuleValue createRule(AutoRuleValue ruleValue) throws AutomationRuleAlreadyExistException,
            InfException {
        log.info("Attempting to createRule " + ruleValue);

        Releasable lock = ccs.getDependManager().lock(ObjectType.AUTO_RULE, 8);
        try {
            Rule rule = new Rule(ruleValue, this);

            List<Rule> dupeRules = findRuleByCondition(rule.getCondition());
            if (dupeRules.size() > 0) {
                throw new AutomationRuleAlreadyExistException("Could not create rule. Given condition allready exists", dupeRules.get(0).getId());
            }

            // The id must be assigned before `rule.init` and before the objects-manager update,
            // which both see the value with its id.
            ruleValue.setId(ruleLH.create(domainId, ruleValue).getPrimaryKey());
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.AUTO_RULE, ruleValue);
            rule.setId(ruleValue.getId());

            rule.init(ccs);
            rules.add(rule);

            if (rule.isEnabled()) {
                subscribeForEvents(rule.getNeededEvens());
            }

            return ruleValue;
        } catch (AutomationRuleAlreadyExistException e) {
            log.info("Cannot create rule: already exists", e);
            throw e;
        } catch (Exception e) {
            log.error("Error while creating rule: " + ruleValue, e);
            throw new InfException("Error while creating rule: " + ruleValue, e);
        } finally {
            lock.release();
        }
    }

    public void saveRule(AutoRuleValue ruleValue) throws AutomationRuleAlreadyExistException,
            AutomationRuleIsInconsistentException, InfException {
        log.info("Attempting to saveRule " + ruleValue);

        Releasable lock = ccs.getDependManager().lock(ObjectType.AUTO_RULE, 14);
        try {
            Rule newRule = new Rule(ruleValue, this);

            List<Rule> dupeRules = findRuleByCondition(newRule.getCondition());
            // A single match is allowed only when it is the rule being saved. Example: rules 5 and
            // 9 share a condition and rule 5 is saved. The list has two entries, the loop skips id
            // 5 and stops at 9, so 9 is reported.
            if (dupeRules.size() > 1 || (dupeRules.size() == 1 && dupeRules.get(0).getId() != newRule.getId())) {
                long dupId = 0;

                for (Rule rule : dupeRules) {
                    dupId = rule.getId();

                    if (dupId != newRule.getId()) {
                        break;
                    }
                }

                throw new AutomationRuleAlreadyExistException("Could not save rule. Given condition allready exists", dupId);
            }

            // The consistency check runs after the duplicate check, so a duplicate condition is
            // reported first.
            if (!newRule.isConsistent()) {
                throw new AutomationRuleIsInconsistentException();
            }

            Rule oldRule = findRuleById(ruleValue.getId());
            Collection<Event> oldEvents;
            // A disabled or absent old rule contributes no events, so enabling a rule subscribes
            // all of its events.
            if (oldRule != null && oldRule.isEnabled()) {
                oldEvents = oldRule.getNeededEvens();
            } else {
                oldEvents = Collections.emptyList();
            }

            Collection<Event> newEvents;
            if (newRule.isEnabled()) {
                newEvents = newRule.getNeededEvens();
            } else {
                newEvents = Collections.emptyList();
            }

            // Only the difference is applied, so events needed by both versions keep their
            // subscription. Example: old {A, B} and new {B, C} give removed [A] and added [C].
            List<Event> addedEvents = new ArrayList<Event>();
            List<Event> removedEvents = new ArrayList<Event>();
            for (Event evt : newEvents) {
                if (!oldEvents.contains(evt)) {
                    addedEvents.add(evt);
                }
            }

            for (Event evt : oldEvents) {
                if (!newEvents.contains(evt)) {
                    removedEvents.add(evt);
                }
            }

            // When no old rule was found, `oldRule` is null and the list has no null element to
            // remove.
            rules.remove(oldRule);
            unsubscribeEvents(removedEvents);

            ruleLH.update(domainId, ruleValue);
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.AUTO_RULE, ruleValue);

            newRule.init(ccs);
            rules.add(newRule);

            // Subscribing happens after the new rule is in `rules`, so events produced for it are
            // dispatched to it.
            subscribeForEvents(addedEvents);

        } catch (AutomationRuleAlreadyExistException e) {
            log.info("Cannot save rule: already exists", e);
            throw e;
        } catch (AutomationRuleIsInconsistentException e) {
            log.info("Cannot save rule: rule inconsistent", e);
            throw e;
        } catch (Exception e) {
            log.error("Error while saving rule: " + ruleValue, e);
            throw new InfException("Error while saving rule: " + ruleValue, e);
        } finally {
            lock.release();
        }
    }

    /**
     * Linear scan returning the first rule with the id, or null. It takes its own lock even when
     * the caller already holds one.
     */
    private Rule findRuleById(long id) {
        Releasable lock = ccs.getDependManager().lock(ObjectType.AUTO_RULE, 1);
        try {
            for (Rule rule : rules) {
                if (rule.getId() == id) {
                    return rule;
                }
            }
        } finally {
            lock.release();
        }

        return null;
    }

    /**
     * Matches by `Condition.equals` and returns every match in list order; the list is empty when
     * there are none.
     */
    private List<Rule> findRuleByCondition(Condition cnd) {
        Releasable lock = ccs.getDependManager().lock(ObjectType.AUTO_RULE, 1);
        List<Rule> foundRules = new LinkedList<Rule>();
        try {
            for (Rule rule : rules) {
                if (rule.getCondition().equals(cnd)) {
                    foundRules.add(rule);
                }
            }
        } finally {
            lock.release();
        }

        return foundRules;
    }

    /**
     * Register event producer with this manager.
     *
     * @param producer producer
     */
    public void registerEventProducer(final EventProducer producer) {
        if (log.isDebugEnabled()) {
            log.debug("Going to add event producer " + producer);
        }

        // Synchronized so that adding a producer does not race with a subscribe or unsubscribe
        // loop over the list.
        synchronized (eventProducers) {
            eventProducers.add(producer);
        }
    }

    /**
     * Unregister event producer from this manager.
     *
     * @param producer producer
     */
    public void unRegisterEventProducer(final EventProducer producer) {
        if (log.isDebugEnabled()) {
            log.debug("Going to remove event producer " + producer);
        }

        synchronized (eventProducers) {
            // Removal uses `equals`; a producer that was never registered leaves the list
            // unchanged.
            eventProducers.remove(producer);
        }
    }

    /**
     * Called only from the worker while it holds the AUTO_RULE lock. An exception from one rule is
     * logged and the remaining rules still get the event.
     */
    private void dispatchEvent(Event event) {
        for (Rule rule : rules) {
            if (!rule.isEnabled()) {
                continue;
            }

            try {
                if (log.isTraceEnabled()) {
                    log.trace("Going to dispatch event " + event + " to rule id=" + rule.getId());
                }

                rule.onEvent(event);
            } catch (Exception e) {
                log.error("Error while processing event " + event, e);
            }
        }
    }

    /**
     * Rebuilds `rules` from the cached rule values. It does not unsubscribe first, so callers
     * either start with no subscriptions or clear them, as `sync` and `shutdown` do.
     */
    public void loadRules() {
        log.info("Attempting loadRules");

        Collection<AutoRuleValue> values = new ArrayList<AutoRuleValue>();
        // Copied before taking the lock, so the loop works on a snapshot of the cache.
        values.addAll(ccs.getObjectsManager().getCache().getAutoRules().getValues());

        Releasable lock = ccs.getDependManager().lock(ObjectType.AUTO_RULE, 8);
        try {
            rules.clear();

            for (AutoRuleValue ruleValue : values) {
                try {
                    Rule rule = new Rule(ruleValue, this);
                    // An inconsistent rule is disabled before `initOnLoad` and the enabled check,
                    // so it is never subscribed. It is still added to `rules`, so it stays listed.
                    if (!rule.isConsistent()) {
                        log.error("Rule is inconsistent so disabling it in DB and memory: " + ruleValue);
                        rule.setEnabled(false);
                        // Sets bit 15 of the flags, then writes the value to the store and the
                        // cache and logs the change to the event log.
                        ruleValue.setFlags(FlagsUtil.set(ruleValue.getFlags(), 15, true));
                        ruleLH.update(domainId, ruleValue);
                        ccs.getObjectsManager().getCache().getAutoRules().update(ruleValue);
                        ccs.getEventLogger().log(EventLogger.Source.WORKFLOW, rule.getId(), "Rule '" + ruleValue.getDescription() + "' is inconsistent and disabled",
                                "Rule '" + ruleValue.getDescription() + "' is not consistent and disabled due to some object (campaign, profile, list) does not exist. Please correct rule before enabling");
                    }

                    rule.initOnLoad(ccs);
                    rules.add(rule);

                    if (rule.isEnabled()) {
                        subscribeForEvents(rule.getNeededEvens());
                    }
                    log.info("Rule is loaded: " + rule.toString());
                } catch (Exception e) {
                    log.error("Error while loading rule " + ruleValue, e);
                }
            }

            log.info("All rules are loaded");
        } finally {
            lock.release();
        }
    }

    /**
     * The output is the rule count, a blank line, and then each rule's `toString` on its own line.
     */
    public String showRules() {
        StringBuilder result = new StringBuilder();

        Releasable lock = ccs.getDependManager().lock(ObjectType.AUTO_RULE, 1);
        try {
            result.append(rules.size() + " rule(s)\n\n");
            for (Rule rule : rules) {
                result.append(rule.toString());
                result.append("\n");
            }
        } finally {
            lock.release();
        }

        return result.toString();
    }

    /**
     * Refills the cache from the persistent store for this domain. It drops every subscription so
     * that `loadRules` subscribes only for the reloaded enabled rules.
     */
    public void sync() {
        log.info("Start sync with DB");
        ObjectStorage<AutoRuleValue> storage = ccs.getObjectsManager().getCache().getAutoRules();
        storage.clear();

        for (AutoRuleValue value : ruleLH.findValuesByDomainId(domainId)) {
            storage.update(value);
        }

        synchronized (eventProducers) {
            for (EventProducer producer : eventProducers) {
                producer.unsubscribeAll();
            }
        }

        loadRules();
    }

    /**
     * Returns without checking when the object's type is not a child of AUTO_RULE. Otherwise it
     * collects the display names of the rules whose `isObjectInUse` is true and, if there are any,
     * refuses the removal.
     */
    public void checkIsObjectInUse(NamedValue object) throws RemoveException {
        if (!ConfigurationRelations.isObjectChildOf(ObjectType.AUTO_RULE, object)) {
            return;
        }

        ArrayList<String> rulesThatUseObject = new ArrayList<String>();

        for (Rule rule : rules) {
            if (rule.isObjectInUse(object)) {
                rulesThatUseObject.add(ConditionUtils.getDisplayName(rule.getCondition(), ccs));
            }
        }

        if (!rulesThatUseObject.isEmpty()) {
            // The list's `toString` gives "[R1, R2]". Replacing ", " yields "[R1\nR2]", and the
            // substring strips the brackets to leave one name per line.
            String rulesStr = rulesThatUseObject.toString().replace(", ", "\n");
            rulesStr = rulesStr.substring(1, rulesStr.length() - 1);
            throw new RemoveException("Object is used in Workflow rule(s):\n " + rulesStr);
        }
    }

    public CallCenterService getCallCenterService() {
        return ccs;
    }
}
