/*
 * Represents one workflow auto-rule built from an AutoRuleValue, whose condition and actions are
 * unmarshalled from text. onEvent, init and initOnLoad pass an event or the current database state
 * to each trigger through visitors. When any trigger changes state, they re-evaluate the condition
 * and save its marshalled state back to the rule entity. When the condition goes from not fired to
 * fired, onTriggered logs the firing, applies flood checks, and hands an ActionProcessor to the
 * manager's thread pool, which runs the actions in order. The enabled flag, cleared by abort or
 * setEnabled, stops a running processor before its next action.
 */
package com.syratec.cc.workflow;

import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.interfaces.AutoRuleLocal;
import com.syratec.cc.interfaces.AutoRuleValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.workflow.events.ListCompletionEvent;
import com.syratec.cc.workflow.events.NoCallsCreatedEvent;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.util.FieldAppender;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

/**
 * Domain object class for auto-rule.
 */
public class Rule implements EventHandler {

	/**
	 * Enumeration for this object states.
	 */
	public enum State {
		/**
		 * Executing actions
		 */
		EXECUTING,
		/**
		 * Idle (actions are not executing)
		 */
		IDLE
	}
	/**
	 * Owning manager; supplies the CallCenterService, logger, rule home, domain id and thread pool
	 * used throughout.
	 */
	protected final WorkflowManager wfManager;

	// --------------------------------------------------------------------------
	/**
	 * Class responsible for executing all actions in this rule.
	 */
	class ActionProcessor implements Runnable {
		
		@Override
		public void run() {
			// Marks the rule busy so onTriggered drops any firing that arrives while this loop
			// runs.
			Rule.this.state = State.EXECUTING;
			// iterate over all actions and perform them
			for (Action action : Rule.this.actions.getActions()) {

				// if rule was disabled
				if( !Rule.this.enabled ) {
					// Checked before every action, so disabling the rule mid-run stops the
					// remaining actions; state is reset here because this path skips the reset at
					// the end of the loop.
					if( log.isInfoEnabled() ) {
						log.info("Rule execution aborted; rule id=" + Rule.this.id + "; name=" + Rule.this.name);
					}
					Rule.this.state = State.IDLE;
					return;
				}

                if(log.isDebugEnabled()){
                    log.debug("Going to execute action " + action);
                }
                try {
					// Builds a fresh visitor per action from the replaceable factory; a failure is
					// caught below and the loop goes on to the next action.
					action.accept(executeActionVisitorFactory.create(Rule.this));

					if (log.isInfoEnabled()) {
						log.info("Executed action " + action
								+ "; rule id="
								+ Rule.this.id + "; name="
								+ Rule.this.name);
					}
				}
				catch( ActionException e ) {
					log.warn("Failed to execute action " + action + ";"
							+ " rule id=" + id + "; name=" + name, e);
					// The action's display name is resolved only for the event log entry;
					// ActionException details go into the entry, while other exceptions leave the
					// details empty.
					ActionDisplayNameVisitor nameVisitor = new ActionDisplayNameVisitor(wfManager.ccs);
					action.accept(nameVisitor);
					wfManager.ccs.getEventLogger().log(EventLogger.Source.WORKFLOW, id, "Failed to execute action: " + nameVisitor.getDisplayName(), e.getMessage());
				}
				catch( Exception e ) {
					log.warn("Failed to execute action " + action + ";"
							+ " rule id=" + id + "; name=" + name, e);
					ActionDisplayNameVisitor nameVisitor = new ActionDisplayNameVisitor(wfManager.ccs);
					action.accept(nameVisitor);
					wfManager.ccs.getEventLogger().log(EventLogger.Source.WORKFLOW, id, "Failed to execute action: " + nameVisitor.getDisplayName(), "");
				}
			}
			Rule.this.state = State.IDLE;
		}
	}

	/**
	 * @return Instance of logger for this rule
	 */
	public Logger getLog() {
		return log;
	}


	// --------------------------------------------------------------------------

    private final FloodChecker defaultFloodChecker = new FloodChecker(3, TimeUnit.MILLISECONDS.convert(60, TimeUnit.SECONDS));
    /**
     * Separate checker for NoCallsCreatedEvent and ListCompletionEvent, built with 3 and 30 s in
     * milliseconds; the default checker gets 3 and 60 s.
     */
    private final FloodChecker floodLikeEventChecker = new FloodChecker(3, TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS));
    /**
     * Zero means no cool-down has started; set only when the flood-like checker reports a flood.
     */
    private long coolDownStartedTime;
    /**
     * 15 s expressed as 15000 ms.
     */
    private static final long COOL_DOWN_TIMEOUT = TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS);
    
    
    /**
     * Volatile because the pool thread writes it in run while event threads read it in
     * onTriggered.
     */
    protected volatile State state;
	protected final Logger log;
	/**
	 * Last trigger whose state changed in onEvent or initOnLoad; onTriggered uses it for the
	 * logged event name.
	 */
	protected Trigger lastTriggered;
	protected Condition condition = new Condition();
	protected Actions actions = new Actions();
	private final String name;
	protected long id;
	protected long flags;
	/**
	 * Volatile because the action loop reads it between actions while abort or setEnabled may
	 * write it from another thread.
	 */
	protected volatile boolean enabled;


    /**
     * By default creates an ExecuteActionVisitor per rule; the package-private setter can swap in
     * another factory.
     */
    private ExecuteActionVisitorFactory executeActionVisitorFactory = new ExecuteActionVisitorFactoryImpl();

    interface ExecuteActionVisitorFactory{
        ActionVisitor<Exception> create(Rule rule);
    }

    private static final class ExecuteActionVisitorFactoryImpl implements ExecuteActionVisitorFactory {
        @Override
        public ActionVisitor<Exception> create(Rule rule){
            return new ExecuteActionVisitor(rule);
        }
    }

    void setExecuteActionVisitorFactory(ExecuteActionVisitorFactory executeActionVisitorFactory){
        this.executeActionVisitorFactory = executeActionVisitorFactory;
    }

	/**
	 * Creates a rule based on specified AutoRuleValue.
	 * @param arValue value object based on which rule is constructed
	 * @param wfManager pointer to manager that owns this rule
	 * @throws Exception
	 */
    public Rule(AutoRuleValue arValue, WorkflowManager wfManager) throws Exception {
		// Blank condition or action text leaves the empty Condition and Actions created at field
		// initialisation.
		String text;

		this.wfManager = wfManager;
		// create new logger based on the manager's logger
		log = Logger.getLogger(wfManager.log.getName(), getClass().getSimpleName());
		
		state = State.IDLE;

		// unmarshall properties
		text = arValue.getConditions();
		if (!StrUtils.isBlank(text)) {
			condition.unmarshall(text);
		}
		text = arValue.getActions();
		if (!StrUtils.isBlank(text)) {
			actions.unmarshall(text);
		}
		Long id = arValue.getId();
		// A null id is stored as -1.
		this.id = id == null ? -1 : id.longValue();
		name = arValue.getName();
		flags = arValue.getFlags();
		// Flag 15 marks a disabled rule; abort sets that same flag.
		enabled = FlagsUtil.isNotSet(flags, 15);
	}
	
	public long getFlags(){
		return flags;
	}
	
	public Actions getActions(){
		return actions;
	}
	
	public void setActions(Actions actions){
		this.actions = actions;
	}
	
	public Condition getCondition(){
		return condition;
	}
	
	public void setCondition(Condition condition){
		this.condition = condition;
	}
	
	public boolean isEnabled(){
		return enabled;
	}
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * Get the list of all the Events which are needed by all <code>Trigger</code>s of this <code>Rule</code>
	 * Duplicates must be preserved in the list.
	 * @return list of needed Events
	 */
	@Override
	public Collection<Event> getNeededEvens() {
		// Collected into a list, not a set, so two triggers needing the same event each contribute
		// it.
		ArrayList<Event> result = new ArrayList<Event>();
		for (Trigger trg : condition.getTriggers()) {
			result.addAll(trg.getNeededEvens());
		}
		return result;
	}

	/**
	 * Called then some of the subscribed events happened.
	 * Re-evaluates condition and executes all the actions if condition was not in triggered state, and triggered
     * as the result of this event
	 */
	public void onEvent(Event event) {
        if(log.isTraceEnabled()){
            log.trace("Attempting to onEvent for rule id=" + id);
        }

        // Captured before any trigger sees the event so that a rising edge can be detected
        // afterwards.
        boolean conditionStateBefore = condition.isTriggered();
        boolean someTriggersChanged = false;
		for (Trigger trigger : condition.getTriggers()) {
			boolean triggerStateBefore = trigger.isTriggered();
			trigger.accept(new TriggerEventVisitor(wfManager.getCallCenterService(), event));
			// lastTriggered ends as the last changed trigger in iteration order.
			if(triggerStateBefore != trigger.isTriggered()) { // if somethig was changed
                lastTriggered = trigger;
                someTriggersChanged = true;
            }
		}

		// If no trigger changed, the condition is neither re-evaluated nor saved.
		if(someTriggersChanged) {
			// we have to re-evaluate condition
			boolean conditionStateAfter = false;
			try {
				// If evaluation throws, conditionStateAfter stays false, so no actions run, but
				// the state is still saved below.
				conditionStateAfter = condition.evaluate();
			} catch (Exception e) {
				wfManager.log.error("Failed to evaluate condition; rule id=" + id + "; name=" + name);
			}
			// save changed condition state
			saveConditionState();

			// Fires only on a false-to-true transition; a condition that was already true and
			// stays true runs nothing.
			if(!conditionStateBefore && conditionStateAfter) { // if condition fired
				if (log.isDebugEnabled()) {
					log.debug("Condition " + condition + " fired!");
				}
				onTriggered(Optional.of(event));
			}
        }
	}

	/**
	 * Initializes an event handler based on current database state.
	 * @param ccs initialization parameters
	 */
	void init(CallCenterService ccs) {
        // Same trigger refresh as initOnLoad, but the evaluation result is discarded,
        // lastTriggered is untouched and actions never run.
        boolean someTriggersChanged = false;
		for (Trigger trigger : condition.getTriggers()) {
			boolean triggerStateBefore = trigger.isTriggered();
			trigger.accept(new TriggerInitVisitor(ccs));
            if(triggerStateBefore != trigger.isTriggered()) { // if somethig was changed
                someTriggersChanged = true;
            }
		}
        if(someTriggersChanged) {
            // we have to re-evaluate condition
            try {
                condition.evaluate();
            } catch (Exception e) {
                wfManager.log.error("Failed to evaluate condition; rule id=" + id + "; name=" + name);
            }
            // save changed condition state
            saveConditionState();
        }
	}

    /**
     * Initializes an event handler based on current database state.
     */
    void initOnLoad(CallCenterService ccs) {
        // Unlike init, this can fire the rule; no event is passed, so onTriggered uses the default
        // flood path.
        if(log.isTraceEnabled()){
            log.trace("Attempting to initOnLoad for rule id=" + id);
        }

        boolean conditionStateBefore = condition.isTriggered();
        boolean someTriggersChanged = false;
        for (Trigger trigger : condition.getTriggers()) {
            boolean triggerStateBefore = trigger.isTriggered();
            trigger.accept(new TriggerInitVisitor(ccs));
            if(triggerStateBefore != trigger.isTriggered()) { // if somethig was changed
                lastTriggered = trigger;
                someTriggersChanged = true;
            }
        }

        if(someTriggersChanged) {
            // we have to re-evaluate condition
            boolean conditionStateAfter = false;
            try {
                conditionStateAfter = condition.evaluate();
            } catch (Exception e) {
                wfManager.log.error("Failed to evaluate condition; rule id=" + id + "; name=" + name);
            }
            // save changed condition state
            saveConditionState();

            if(!conditionStateBefore && conditionStateAfter) { // if condition fired
                if (log.isDebugEnabled()) {
                    log.debug("Condition " + condition + " fired!");
                }
                onTriggered(Optional.<Event>absent());
            }
        }
    }

	/**
	 * Saves state in this rule to DB.
	 */
	private void saveConditionState() {
		try {
			// Reloads the rule entity by domain and id and overwrites only its conditions; any
			// failure is logged and not rethrown.
			AutoRuleLocal rl = wfManager.ruleLH.findById(wfManager.domainId, id);
			rl.setConditions(condition.marshall());
			wfManager.ccs.getObjectsManager().update(ObjectType.AUTO_RULE, rl.getAutoRuleValue());
		} catch (Exception e) {
			log.error("Error while trying to save condition state; rule"
					+ " id=" + id + "; name=" + name, e);
		}
	}

	/**
	 * Called when condition triggered.
	 */
	private void onTriggered(Optional<Event> event) {
        // A firing during execution is dropped, not queued.
        if(state == State.EXECUTING) {
            if (log.isDebugEnabled()) {
                log.debug("Condition was satisfied while the rule was executing actions. Skip actions (" + ConditionUtils.getDisplayName(condition, wfManager.ccs) + ")");
            }
            return;
        }

		// Builds one tab-indented, newline-terminated line per action for the event log details.
		StringBuilder actionsDisplayName = new StringBuilder();
		for (Action action : actions.getActions()) {
            actionsDisplayName.append("\t");
            ActionDisplayNameVisitor visitor = new ActionDisplayNameVisitor(wfManager.ccs);
            action.accept(visitor);
            actionsDisplayName.append(visitor.getDisplayName());
            actionsDisplayName.append("\n");
		}

        TriggerDisplayNameVisitor visitor = new TriggerDisplayNameVisitor(wfManager.ccs);
        // Non-null here, because both callers set lastTriggered whenever a trigger changed, which
        // is required to reach this call.
        lastTriggered.accept(visitor);
        // Logged before the flood checks, so a firing is recorded even when its actions are
        // skipped.
        wfManager.ccs.getEventLogger().log(EventLogger.Source.WORKFLOW,
                id, "Condition triggered: " + ConditionUtils.getDisplayName(condition, wfManager.ccs),
                "<b>Event happened</b>:\n" +
                "\t " + visitor.getDisplayName() +
                "\n<b>List of Actions</b>:\n" + actionsDisplayName);

        // For NoCallsCreatedEvent or ListCompletionEvent, the cool-down is checked first and the
        // flood checker second; other events, or no event, go to the default checker.
        if(event.isPresent() && isFloodLikeEvent(event.get())) {
            long currentTime = System.currentTimeMillis();

            // Example: cool-down started at 100000 and now is 110000; 10000 < 15000, so actions
            // are skipped with 5000 ms remaining.
            if(isOnCoolDown(currentTime)) {
                if (log.isDebugEnabled()) {
                    log.debug("Condition is on cool down (remaining time = " + getRemainingCoolDownTime(currentTime) + " ms). Skip actions (" + ConditionUtils.getDisplayName(condition, wfManager.ccs) + ")");
                }
                return;
            }

            if(floodLikeEventChecker.isFlood()) {
                // A flood of flood-like events only starts a cool-down and resets the checker; the
                // rule stays enabled.
                coolDownStartedTime = currentTime;
                floodLikeEventChecker.reset();

                if (log.isDebugEnabled()) {
                    log.debug(event.get().getClass().getSimpleName() + " is considered flood. Skip actions (" + ConditionUtils.getDisplayName(condition, wfManager.ccs) + ")");
                }
                return;
            }
        } else {
            // A flood of any other event disables the rule through abort instead of pausing it.
            if(defaultFloodChecker.isFlood()) {
                abort();
                if (log.isDebugEnabled()) {
                    log.debug("Task aborted as flood. Disable rule (" + ConditionUtils.getDisplayName(condition, wfManager.ccs) + ")");
                }
                return;
            }
        }

        // Each accepted firing gets its own processor task.
        scheduleActions(new ActionProcessor());
	}

    private static boolean isFloodLikeEvent(Event event) {
        return event instanceof NoCallsCreatedEvent || event instanceof ListCompletionEvent;
    }

    private boolean isOnCoolDown(long currentTime) {
        // Example: started at 100000, now 116000; 16000 is not below 15000, so the cool-down has
        // expired.
        return coolDownStartedTime != 0 && getTimeSinceCoolDownStarted(currentTime) < COOL_DOWN_TIMEOUT;
    }

    public long getRemainingCoolDownTime(long currentTime) {
        // Returns 0 when no cool-down is active, never a negative value.
        return isOnCoolDown(currentTime) ? COOL_DOWN_TIMEOUT - getTimeSinceCoolDownStarted(currentTime) : 0;
    }

    private long getTimeSinceCoolDownStarted(long currentTime) {
        return currentTime - coolDownStartedTime;
    }

    public Trigger getLastTriggered() {
    	return lastTriggered;
    }

	/**
	 * Schedules actions for execution by passing the actions processor task to threadPool
	 */
	private void scheduleActions(ActionProcessor task) {
		// Runs asynchronously; state becomes EXECUTING only when the pool thread starts run.
		wfManager.threadPool.execute(task);
		if(log.isDebugEnabled()){
			log.debug("Task " + task + " scheduled");
		}
	}

	/**
	 * Aborts this rule and disables it.
	 */
	private void abort() {
		// Cleared before the database update, so a running action loop stops even if the update
		// fails.
		enabled = false;
		try {
			// mark this rule as disabled
			AutoRuleLocal rl = wfManager.ruleLH.findById(wfManager.domainId, id);
			// Sets the same flag 15 the constructor reads, so the rule also loads as disabled
			// later.
			rl.setFlags(FlagsUtil.set(rl.getFlags(), 15));

			// and save the rule
			wfManager.ccs.getObjectsManager().update(ObjectType.AUTO_RULE, rl.getAutoRuleValue());
			wfManager.ccs.getEventLogger().log(EventLogger.Source.WORKFLOW,
                    id, "Workflow rule disabled",
                    "An error has caused the workflow rule \n " + ConditionUtils.getDisplayName(condition, wfManager.ccs) + "\n to be disabled. " +
					"This rule caused an infinite loop. " +
                            "Please correct the rule before enabling it again.");
		} catch (FinderException e) {
			// Only FinderException is caught here; the in-memory rule stays disabled regardless.
			log.error("Error while trying to abort rule execution; rule"
					+ " id=" + id + "; name=" + name, e);
		}
	}

    /**
     * Checks whether the rule is consistent
     */
    public boolean isConsistent() {
        // References from the condition and the actions are merged into one set before lookup.
        Collection<Pair<ObjectType, Long>> objects = new HashSet<Pair<ObjectType, Long>>();
        objects.addAll(condition.getObjectsInUse());
        objects.addAll(actions.getObjectsInUse());

        boolean consistent = true;

        // Keeps checking after the first missing object, so every dangling reference is logged.
        for(Pair<ObjectType, Long> pair: objects) {
            if(wfManager.ccs.getObjectsManager().getStorage(pair.first).findById(pair.second) == null) {
                log.warn("Rule id=" + id + " is not consistent due to reference to nonexistent object: " + pair);
                consistent = false;
            }
        }

        return consistent;
    }

    @Override
	public String toString(){
		return FieldAppender.objectToString(this);
	}

    boolean isObjectInUse(NamedValue object) throws RemoveException {
        // Short-circuits: actions are not checked when the condition already uses the object.
        return condition.isObjectInUse(object) || actions.isObjectInUse(object);
    }

	public WorkflowManager getWorkflowManager(){
		return wfManager;
	}
}
