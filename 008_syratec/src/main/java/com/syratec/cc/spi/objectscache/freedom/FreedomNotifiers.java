/*
 * Keeps one notifier per object type. Each notifier wraps a caller function so that it receives
 * only the relevant part of a batch of UpdatedValue entries. get returns that wrapper, or null for
 * a type that was never registered.
 */
package com.syratec.cc.spi.objectscache.freedom;

import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.IdObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public class FreedomNotifiers<M> {

    private final Map<ObjectType, FreedomObjectNotifier<M, ?>> notifiers = new HashMap<>();

    public FreedomObjectNotifier get(ObjectType objectType) {
        return notifiers.get(objectType);
    }

    /**
     * Each entry is converted with converter and kept only if isChanged is true. The notifier is
     * not called when no entries are left.
     */
    public <V extends Serializable, F extends Serializable> void createUpdated(ObjectType type, Function<V, F> converter, FreedomObjectNotifier<M, F> notifier) {
        this.<V>addNotifier(type, (messenger, values) -> {
            Collection<UpdatedValue<F>> fdmValues = values.stream()
                .map(v -> v.convert(converter))
                .filter(UpdatedValue::isChanged)
                .collect(Collectors.toList());
            if (!fdmValues.isEmpty()) {
                notifier.objectUpdated(messenger, fdmValues);
            }
        });
    }

    public void createRemoved(ObjectType type, final BiConsumer<M, Set<Long>> func) {
        addNotifier(type, (messenger, values) -> {
            // Entries whose new value is null count as removals. The id of the old value is cast
            // to Long, and the set collapses repeated ids.
            Set<Long> ids = values.stream()
                .filter(uv -> uv.getNewValue() == null)
                .map(uv -> (Long) ((IdObject<?>) uv.getOldValue()).getId())
                .collect(Collectors.toSet());
            if (!ids.isEmpty()) {
                func.accept(messenger, ids);
            }
        });
    }

    private <V extends Serializable> void addNotifier(ObjectType type, FreedomObjectNotifier<M, V> notifier) {
        // Each type takes only one registration, so calling createUpdated and then createRemoved
        // for the same type throws RuntimeException on the second call.
        if (notifiers.put(type, notifier) != null) {
            throw new RuntimeException("notifier is already added for type " + type);
        }
    }
}
