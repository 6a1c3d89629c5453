package com.syratec.ws.admin.rest.common.api.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Collection helpers that take a null collection as an empty one.
 */
public final class NullSafe {

    private NullSafe() {
    }

    /** The first element that matches; empty for a null array or no match. */
    public static <T> Optional<T> findFirst(T[] items, Predicate<? super T> condition) {
        // Null elements are passed to the condition, so it must handle them.
        return items == null ? Optional.empty() : Arrays.stream(items).filter(condition).findFirst();
    }

    /** The first element that matches; empty for a null collection or no match. */
    public static <T> Optional<T> findFirst(Collection<T> items, Predicate<? super T> condition) {
        // A null collection gives empty without calling the condition.
        return items == null ? Optional.empty() : items.stream().filter(condition).findFirst();
    }
}
