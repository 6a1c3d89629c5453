package com.syratec.cc.workflow;

import com.syratec.cc.workflow.events.DailyTimerEvent;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.jcip.annotations.GuardedBy;

import org.jboss.logging.Logger;

/**
 * Class that maintains the set of time events.
 * Registers current time events to this class and it will notify if event happenes.
 */
class TimeEventProducer implements EventProducer {

	/**
	 * A task is cancelled by a flag checked under the events lock, in addition to being removed
	 * from the executor. This covers a task that has already started or that the executor could
	 * not remove.
	 */
	private class TimerTask implements Runnable {

		private final TimeEvent event;
		@GuardedBy("events") private boolean cancelled = false;

		public TimerTask(TimeEvent event) {
			this.event = event;
		}

 		public void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
            if(log.isDebugEnabled()){
                log.debug("Going to execute calendar timer task " + this);
            }
			// Posting, removal and rescheduling all run under the same lock used by subscribe and
			// unsubscribe. This keeps the event list and the current task consistent.
			synchronized (events) {
				if (cancelled) {
                    if(log.isDebugEnabled()){
                        log.debug("Task cancelled.");
                    }
					return;
				}
                if(log.isDebugEnabled()){
                    log.debug("Going to post event " + event);
                }
				eventSubscriber.postEvent(event);
                if(log.isDebugEnabled()){
                    log.debug("Removing timer event " + this);
                }
				events.remove(event);
				// A daily event is replaced by its next occurrence before scheduleTask, so the new
				// occurrence becomes a candidate for the next task.
				if (event instanceof DailyTimerEvent) { // if daily event fired, we must just roll the calendar for next day
                    if(log.isDebugEnabled()){
					    log.debug("Rolling calendar for daily event " + event);
                    }
					addEvent(((DailyTimerEvent) event).generateNextEvent());
				}
				scheduleTask();
			}
		}

		@Override
		public String toString() {
			return "TimeEventProducer Task: {event:" + event + ", cancelled:" + cancelled + "}";
		}
	}

	// event store
	private final List<TimeEvent> events = new LinkedList<TimeEvent>();
	// task, containing nearest event, to be executed
	private TimerTask task;

	private final ScheduledExecutorService scheduledExecutor;

	private final Logger log;

	private final EventSubscriber eventSubscriber;

	/**
	 * Creates and starts this producer.
	 * @param eventSubscriber The EventSubscriber to which we will announce the events
	 * @param scheduledExecutor thread which call the events and ensures they are run in order
	 * @param log Logger for this producer
	 */
	public TimeEventProducer(EventSubscriber eventSubscriber, ScheduledExecutorService scheduledExecutor, Logger log) {
		this.eventSubscriber = eventSubscriber;
		this.scheduledExecutor = scheduledExecutor;
		this.log = Logger.getLogger(log.getName(), getClass().getSimpleName());
	}

	/**
	 * Adds Event to the event list. If event is expired (occurred in the past) it
	 * is removed immediately (not added).
	 * @param te event to add
	 */
	private void addEvent(TimeEvent te) {
		// correction of time of DailyTimerEvent
		// Trigger specifies DailyTimerEevnt with date in the past, but with correct hours.
		// We have to modify it to actual date and add ti to the event store
        long currentTime = System.currentTimeMillis();
        // Expired one-shot events are dropped silently. Past daily events are rolled forward,
        // which keeps their time of day.
        if(te.getTime() < currentTime) {
			if(! (te instanceof DailyTimerEvent) ) {
				if(log.isDebugEnabled()) {
					log.debug("Timer event " + te + " has expired");
				}
				return;
			}
            if(log.isDebugEnabled()) {
                log.debug("Rolling daily timer event to next day: " + te);
            }
            // The event is rolled only once. If generateNextEvent still returns a past time, that
            // event is added anyway and is scheduled with a negative delay.
            te = ((DailyTimerEvent)te).generateNextEvent();
		}

		if(log.isDebugEnabled()) {
			log.debug("Adding event " + te);
		}
		events.add(te);
	}

	/**
	 * Schedules task by start of excecutor. Task contains event that shal be triggered from all known events.
	 * Old task is removed from ExecutorService
	 */
	private void scheduleTask() {
		// if smth is scheduled already
		if (task != null) {
			// just cancel it
			task.cancel();
			// remove canceled timer task from the executor queue
			if (scheduledExecutor instanceof ThreadPoolExecutor) {
				// The instanceof check is against ThreadPoolExecutor, but the cast is to
				// ScheduledThreadPoolExecutor.
				ThreadPoolExecutor threadPool = (ScheduledThreadPoolExecutor) scheduledExecutor;
				threadPool.remove(task);
			}
		}
		
		TimeEvent evt = findNearestEvent();
		if (evt == null) {
            log.debug("TimeEventProducer: event list is empty");
			return;
		}
		// This can be zero or negative for an event that is already due. ScheduledExecutorService
		// runs such a task immediately.
		long delay = evt.getTime() - System.currentTimeMillis();
		task = new TimerTask(evt);
        if(log.isDebugEnabled()) {
            log.debug("Going to schedule task for event " + evt + " Delay = " + delay);
        }
        scheduledExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
		if(log.isDebugEnabled()){
			log.debug(this);
		}
	}

	/**
	 * Searches an event nearest of all others.
	 * @return nearest event of null then no events registered
	 */
	private TimeEvent findNearestEvent() {
		if (events.isEmpty()) {
			return null;
		}

		// When several events share the earliest time, the first one in list order wins, because
		// the comparison is strict.
		TimeEvent nearest = events.get(0);
		for (TimeEvent evt : events) {
			if(evt.getTime() < nearest.getTime()) {
				nearest = evt;
			}
		}

		if(log.isDebugEnabled()) {
			log.debug("Found nearest event " + nearest);
		}
		return nearest;
	}

	@Override
	public void subscribe(Event event) {
		if (log.isDebugEnabled()) {
			log.debug("Attempting to subscribe for event " + event);
		}
		
		// Events that are not TimeEvents are ignored. They belong to other producers.
		if (event instanceof TimeEvent) {
			synchronized (events) {
				addEvent((TimeEvent)event);
				scheduleTask();
			}
		}
	}
	
	@Override
	public void subscribe(Collection<Event> eventsToSubscribe) {
		if (log.isDebugEnabled()) {
			log.debug("Attempting to subscribe for events " + eventsToSubscribe);
		}
		
		synchronized (events) {
			for (Event event : eventsToSubscribe) {
				if (!(event instanceof TimeEvent)) {
					continue;
				}
				addEvent((TimeEvent)event);
			}
			scheduleTask();
		}
	}

	@Override
	public void unsubscribe(Event event) {
		if (log.isDebugEnabled()) {
			log.debug("Attempting to unsubscribe from event " + event);
		}
		
		synchronized (events) {
			// This relies on TimeEvent equality to find the stored instance. A rolled daily event
			// is a new object produced by generateNextEvent.
			events.remove(event);
			scheduleTask();
		}
	}

	@Override
	public void unsubscribe(Collection<Event> eventsToUnsubscribe) {
		if (log.isDebugEnabled()) {
			log.debug("Attempting to unsubscribe from events " + eventsToUnsubscribe);
		}
		
		synchronized (events) {
			for (Event event : eventsToUnsubscribe) {
				events.remove(event);
			}
			scheduleTask();
		}
	}

	@Override
	public void unsubscribeAll() {
		log.debug("Attempting to unsubscribe from all events");
        synchronized (events) {
			// Unlike unsubscribe, this does not call scheduleTask. It only clears the reference so
			// that no task stays pending.
			events.clear();
			if (task != null) {
				task.cancel();
				
				if (scheduledExecutor instanceof ThreadPoolExecutor) {
					ThreadPoolExecutor threadPool = (ThreadPoolExecutor) scheduledExecutor;
					threadPool.remove(task);
				}
				
				task = null;
			}
		}
	}

	@Override
	public String toString() {
		return "TimeEventProducer: {Registered events:" + events + ", scheduled task:" + task + "}";
	}

}
