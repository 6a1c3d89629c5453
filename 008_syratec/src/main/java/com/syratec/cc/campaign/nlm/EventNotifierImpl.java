/*
 * Delivers events asynchronously to subscribers registered per EventType. send hands an event to
 * the single QueuedNotifier, which submits itself to the executor when it is not already charged
 * and then drains its queue. Each event goes to a copy of the matching subscriber list. The
 * subscriber map, and the queue reads in run, are guarded by the shared ReentrantPriorityLock, and
 * subscriber callbacks run outside it. Events whose type has no subscriber list at send time are
 * dropped with a debug log.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.nlm.events.Event;
import com.syratec.cc.campaign.nlm.events.EventType;
import com.syratec.cc.campaign.nlm.interfaces.EventNotifier;
import com.syratec.cc.campaign.nlm.interfaces.EventSubscriber;
import com.syratec.concurrent.locks.ReentrantPriorityLock;
import com.syratec.util.LoggerDecorator;
import com.syratec.util.interfaces.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Executor;

/**
 * Class, implements notification mechanism.
 * 
 */
public class EventNotifierImpl extends LoggerDecorator implements EventNotifier
{
    /**
     * Drains queued events in arrival order; charged means a drain task has been submitted and has
     * not yet found the queue empty, and add submits a new task only while it is false.
     */
    private class QueuedNotifier implements Runnable
    {
        private LinkedList<Event> events;

        private volatile boolean charged = false;

        QueuedNotifier()
        {
            events = new LinkedList<Event>();
        }

        private void add(Event... eventsArr)
        {
            for(Event event: eventsArr)
            {
                events.add(event);
                EventNotifierImpl.this.debug("Sending the event ", event);
            }

            if(!charged) // charging only if not already charged
            {
                try
                {
                    // Set before execute so a run started on another thread sees it as true; if
                    // the executor rejects the task with a RuntimeException it is reset, and the
                    // queued events wait for a later add to submit again.
                    charged = true;
                    EventNotifierImpl.this.executor.execute(this);
                }
                catch (RuntimeException r)
                {
                    charged = false;
                    EventNotifierImpl.this.warn("Could not run notification thread", r.toString());
                }
            }
        }

        @Override
        public void run()
        {
            // Each pass takes one event under the lock and delivers it after unlocking, so
            // subscriber callbacks never run while this loop holds the lock.
            while(charged)
            {
                LinkedList<EventSubscriber> subscribersByType = null;
                Event event = null;
                try
                {
                    lock.lock();
                    if(events.size() == 0)
                    {
                        charged = false;
                        break;
                    }

                    event = events.removeFirst();
                    subscribersByType = subscribers.get(event.getType());
                    // The continue still runs the finally block, so the lock is released before
                    // the next pass.
                    if(subscribersByType == null)
                        continue;
                    else
                        // making a copy because event processing can lead to outer subscribers modification
                        subscribersByType = new LinkedList<EventSubscriber>(subscribersByType);
                }
                finally
                {
                    lock.unlock();
                }

                for(EventSubscriber subscriber: subscribersByType)
                {
                    try
                    {
                        // A Throwable from one subscriber is logged and the remaining subscribers
                        // still get the event.
                        subscriber.onEvent(event);
                    }
                    catch(Throwable t)
                    {
                        EventNotifierImpl.this.error("Exception from subscriber, when it is notified ", t);
                    }
                }
            }
        }
    }

    private final HashMap<EventType, LinkedList<EventSubscriber>> subscribers = new HashMap<EventType, LinkedList<EventSubscriber>>();

    private final ReentrantPriorityLock lock;

    private final Executor executor;

    private QueuedNotifier notifier = new QueuedNotifier();

    EventNotifierImpl(ReentrantPriorityLock lock, Executor executor, Logger logger)
    {
        this.lock = lock;
        this.executor = executor;
        setLogger(logger);
    }

    @Override
    public boolean subscribe(EventType eventType, EventSubscriber subscriber)
    {
        // A null subscriber or a null event type is rejected with a warning, and the method
        // returns false.
        if(subscriber == null)
        {
            warn("Cannot subscribe NULL on ", eventType);
            return false;
        }

        if(eventType == null)
        {
            warn("Cannot subscribe on NULL subscriber: ", subscriber);
            return false;
        }

        try
        {
            lock.lock();

            LinkedList<EventSubscriber> subscribersByType = subscribers.get(eventType);
            if(subscribersByType == null)
            {
                subscribersByType = new LinkedList<EventSubscriber>();
                subscribers.put(eventType, subscribersByType);
            }

            // The same subscriber added twice for one type returns false the second time; it may
            // still subscribe to several types.
            if(!subscribersByType.contains(subscriber))
            {
                subscribersByType.add(subscriber);
                return true;
            }

            warn("Subscriber ", subscriber, " is already subscribed on ", eventType);
        }
        finally
        {
            lock.unlock();
        }

        return false;
    }

    /**
     * Removes the subscriber from every type's list; a list left empty stays in the map, so send
     * still queues events of that type and run delivers them to an empty copy.
     */
    @Override
    public void unsubscribe(EventSubscriber subscriber)
    {
        try
        {
            lock.lock();

            for(LinkedList<EventSubscriber> subscribersByType: subscribers.values())
                subscribersByType.remove(subscriber);
        }
        finally
        {
            lock.unlock();
        }
    }

    void send(Event event)
    {
        // Only a type with no list at all is skipped here.
        if(subscribers.get(event.getType()) == null)
            debug("Skipping the event because there are no subscribers. Event=", event);
        else
            notifier.add(event);
    }
}
