package com.syratec.cc.campaign.utils;

import com.google.common.base.Preconditions;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.functors.TruePredicate;

/**
 * Immutable tuple class used to store a listener with it's filter.
 *
 * @param <T> A generic type of event.
 */
final class FilteredStateListener<T> implements StateListener<T> {
    /**
     * One shared always-true predicate serves every element type, because it never looks at the
     * event.
     */
    private static final Predicate<?> dummyFilter = TruePredicate.getInstance();

    private final StateListener<T> originalListener;
    private final Predicate<T> filter;

    private FilteredStateListener(@org.jetbrains.annotations.NotNull StateListener<T> originalListener,
                                  @org.jetbrains.annotations.NotNull Predicate<T> filter) {

        Preconditions.checkNotNull(originalListener);
        Preconditions.checkNotNull(filter);

        this.originalListener = originalListener;
        this.filter = filter;
    }
    
    public void onStateChanged(T state) {
        // The filter is evaluated on the notifying thread for every event before the listener is
        // called.
        if (filter.evaluate(state))
            originalListener.onStateChanged(state);
    }

    @Override
    public int hashCode() {
        // Hash and equality use only the original listener, so a wrapper with any filter equals
        // one with another filter; this is what removal relies on.
        return originalListener.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof FilteredStateListener))
            return false;
        
        FilteredStateListener<?> other = (FilteredStateListener<?>)obj;
        // The filter is ignored when comparing.
        return originalListener.equals(other.originalListener);
    }

    /**
     * Creates a listener wrapper with specified listener and a predicate.
     *
     * @param originalListener A listener to wrap. Must not be null.
     * @param filter           A filter to apply when requested.
     *                         Can be any non-null predicate.
     * @return A ready to use wrapper.
     */
    static <T> FilteredStateListener<T> create(
            @org.jetbrains.annotations.NotNull StateListener<T> originalListener,
            @org.jetbrains.annotations.NotNull Predicate<T> filter) {
        
        return new FilteredStateListener<T>(originalListener, filter);
    }

    /**
     * Creates a listener wrapper with specified listener and the dummy
     * true-predicate that evaluates always true.
     *
     * @param originalListener A listener to wrap. Must not be null.
     * @return A ready to use wrapper.
     */
    static <T> FilteredStateListener<T> create(
            @org.jetbrains.annotations.NotNull StateListener<T> originalListener) {
        // The cast is unchecked but harmless, since the true predicate accepts any value.
        return create(originalListener, (Predicate<T>) dummyFilter);
    }

    // used to find the wrapper of a specific target listener
    public StateListener<T> getOriginalListener() {
        return originalListener;
    }
}
