package com.syratec.inf;

import com.syratec.messenger.InvocationParams;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.reflect.AbstractInvocationHandler;
import com.google.common.reflect.Reflection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool for collecting and replaying all method invocations performed on an object.
 */
public final class ReflectiveEventsCollector extends AbstractInvocationHandler {
    /**
     * Records each call on a proxy as an InvocationParams and later replays those calls, by method
     * name and parameter types, on another object.
     */
    private static final Logger log = LoggerFactory.getLogger(ReflectiveEventsCollector.class);

    private final Consumer<InvocationParams> eventStore;

    /**
     * Creates dynamic proxy of the given interface (declaration of the event collector functions).
     * Events (function invocations) are replayable through the {@link #replayEvents(Collection, Object)}
     * method.
     *
     * @param eventCollectorIface interface describing event collector functions. All functions should always return <code>void</code> or <code>Void</code>.
     * @param eventStore event consumer (it is called for every function invocation)
     * @return a proxy instance that implements <code>eventCollectorIface</code>
     */
    public static <T> T createEventCollector(@NonNull Class<T> eventCollectorIface, Consumer<InvocationParams> eventStore) {
        InvocationHandler eventsCollector = new ReflectiveEventsCollector(eventStore);
        return Reflection.newProxy(eventCollectorIface, eventsCollector);
    }

    /**
     * Replays events / function calls from <code>events</code> on the <code>eventConsumer</code>.
     *
     * @param events a collection of the events / function calls
     * @param eventConsumer an object which will consume the <code>events</code>
     */
    public static <T> void replayEvents(Collection<InvocationParams> events, @NonNull T eventConsumer) {
        // A null events collection is treated as empty.
        MoreObjects.firstNonNull(events, ImmutableList.<InvocationParams>of())
                   .forEach(event -> consumeEvent(event, eventConsumer));
    }

    private static <T> void consumeEvent(InvocationParams event, T eventConsumer) {
        try {
            // getMethod finds only public methods, including inherited ones, on the consumer's
            // runtime class. If there is no exact signature match, the event is logged and
            // skipped.
            Method method = eventConsumer.getClass().getMethod(event.getMethodName(), event.getMethodParameterTypes());
            // Needed when the public method's declaring class is not itself accessible, for
            // example a non-public implementation class.
            method.setAccessible(true);
            method.invoke(eventConsumer, event.getArgs());
        } catch (NoSuchMethodException e) {
            log.error(String.format("Unexpected event. [methodName=%s, methodParameterTypes=%s]",
                                    event.getMethodName(), Arrays.toString(event.getMethodParameterTypes())), e);
        } catch (Exception e) {
            // A failure in one event is logged and does not stop the events after it;
            // InvocationTargetException wraps exceptions thrown by the target.
            log.error(String.format("Failed to consume event. [methodName=%s, methodParameterTypes=%s]",
                                    event.getMethodName(), Arrays.toString(event.getMethodParameterTypes())), e);
        }
    }

    @Override
    protected Object handleInvocation(Object proxy, Method method, Object[] args) throws Throwable {
        eventStore.accept(new InvocationParams(
                method.getName(),
                method.getParameterTypes(),
                args
        ));
        // The proxy always returns null. An interface method with a primitive non-void return type
        // would therefore throw NullPointerException on unboxing.
        return null;   // here we ignore function return value
    }

    private ReflectiveEventsCollector(Consumer<InvocationParams> eventStore) {
        this.eventStore = eventStore;
    }
}
