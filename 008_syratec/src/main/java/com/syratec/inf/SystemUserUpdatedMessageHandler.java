package com.syratec.inf;

import com.syratec.util.CastUtils;

import java.io.Serializable;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Class to deposit the necessary logic to handle a system_user event in one place. For example, nameUpdated, passwordUpdated, etc..
 */
@Slf4j
public final class SystemUserUpdatedMessageHandler {

    /**
     * @param message Message may be any type so we start with a safe instanceof check.
     * @param lazyEventConsumer supplies the consumer that the events are replayed to.
     * @return returns true if the message was recognized and handled.
     */
    public static boolean consume(Serializable message,
                                  @NonNull Supplier<SystemUserUpdatedEventConsumer> lazyEventConsumer) {
        // Other message types return false so the caller can try other handlers; null also returns
        // false.
        if (!(message instanceof SystemUserConfigUpdateMessage)) {
            return false;
        }
        @SuppressWarnings("unchecked")
        SystemUserConfigUpdateMessage userUpdatedMessage = CastUtils.cast(message);
        log.info("consume. [userUpdatedMessage={}]", userUpdatedMessage);
        // The consumer is fetched only for a message of the right type, so creating it costs
        // nothing for unrelated messages.
        SystemUserUpdatedEventConsumer eventConsumer = lazyEventConsumer.get();
        // Each event is replayed onto the matching method of the consumer, and any method the
        // consumer does not override does nothing by default.
        ReflectiveEventsCollector.replayEvents(userUpdatedMessage.getEvents(), eventConsumer);
        return true;
    }

    /**
     * This is a utility class and cannot be instantiated.
     */
    private SystemUserUpdatedMessageHandler() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
