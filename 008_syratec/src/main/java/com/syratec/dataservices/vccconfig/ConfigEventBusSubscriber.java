package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;

/**
 * Base for subscribers that convert a classic object of type F into the platform type T and pass
 * the wrapped event to a shared sink.
 */
@RequiredArgsConstructor
public abstract class ConfigEventBusSubscriber<F, T> {

    private final ConfigEventFactory configEventFactory;
    private final Function<F, T> converter;
    /**
     * The first sink argument is the native object from the event, the second the avro event built
     * from it.
     */
    private final BiConsumer<Object, ConfigChangeEvent> sink;

    /**
     * Converts a Configuration Event (of classic type F) to the platform type (T)
     * @param object the classic object to convert
     * @return the platform object equivalent to F
     */
    public T convert(F object) {
        return converter.apply(object);
    }

    /**
     * Utility method delegating avroEvent sink to {@code sink}
     * @param event the native object from the event itself
     * @param avroEvent the converted avro event to be sinked out
     */
    public void sink(Object event, ConfigChangeEvent avroEvent) {
        sink.accept(event, avroEvent);
    }

    /**
     * Utility method delegating the creation of configChangeEvent to {@code configEventFactory}
     * @param event the native object from the event itself
     * @param eventType the member variable of the configChangeEvent
     * @return the avroEvent created from configEventFactory
     */

    public ConfigChangeEvent newConfigChangeEvent(Object event, EventType eventType) {
        return configEventFactory.newConfigChangeEvent(event, eventType);
    }
}
