/*
 * Wraps a Guava EventBus so that registering, unregistering and posting are logged at trace level
 * under a logger named from the identifier with an "EventBus" suffix. Exceptions thrown by
 * subscriber methods go to LoggingHandler and are logged as warnings instead of reaching the
 * poster. Events that no subscriber accepts are wrapped by Guava as DeadEvent and logged by
 * DeadEventSubscriber. That subscriber is registered in the constructor, so dead-event logging
 * works from the first post.
 */
package com.syratec.cc.spi;

import com.google.common.eventbus.DeadEvent;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;

import java.lang.reflect.Method;
import java.util.Objects;

import org.jboss.logging.Logger;

/**
 *
 * @see com.google.common.eventbus.EventBus
 */
public class CCEventBus {

    private final String identifier;
    private final Logger log;
    private final EventBus eventBus;

    public CCEventBus(String identifier) {
        this(identifier, Logger.getLogger(identifier, "EventBus"));
    }

    /**
     * Package-private so a caller in this package can supply its own logger; identifier must be
     * non-null, but log is not checked.
     */
    CCEventBus(String identifier, org.jboss.logging.Logger log) {
        super();
        this.identifier = Objects.requireNonNull(identifier);
        this.log = log;
        this.eventBus = new EventBus(new LoggingHandler());
        // The bus needs its own DeadEvent subscriber, or events posted with no listener would go
        // unlogged.
        eventBus.register(new DeadEventSubscriber());
    }

    public void register(Object subscriber) {
        log.trace("register: " + subscriber);
        eventBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        log.trace("unregister: " + subscriber);
        eventBus.unregister(subscriber);
    }

    public void post(Object event) {
        log.trace("post: " + event);
        eventBus.post(event);
    }

    @Override
    public String toString() {
        return "CCEventBus [" + identifier + "]";
    }

    public String getIdentifier() {
        return identifier;
    }

    private final class LoggingHandler implements SubscriberExceptionHandler {

        @Override
        public void handleException(Throwable exception, SubscriberExceptionContext context) {
            log.warn(message(context), exception);
        }

        private String message(SubscriberExceptionContext context) {
            Method method = context.getSubscriberMethod();
            return "Exception thrown by subscriber method " + method.getName() + '(' + method.getParameterTypes()[0].
                    getName()
                    + ')' + " on subscriber " + context.getSubscriber() + " when dispatching event: "
                    + context.getEvent();
        }
    }

    /**
     * Class for logging DeadEvent
     */
    private final class DeadEventSubscriber {

        @Subscribe
        public void onDeadEvent(DeadEvent e) {
            log.debug("Event has no subscribers: " + e.getEvent());
        }
    }
}
