package com.syratec.ws.admin.rest.common.api.mapper;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * How a REST object is merged onto a domain object. A value the request leaves out (null) is
 * never written; under CREATE a value given {@link Value#withDefault a default} takes that
 * default instead, under PATCH the stored value is kept.
 */
public enum MergeMode {
    CREATE(true),
    PATCH(false);

    private final boolean appliesDefaults;

    MergeMode(boolean appliesDefaults) {
        this.appliesDefaults = appliesDefaults;
    }

    /**
     * Reads the request's value now, for a later {@link Value#set}.
     */
    public <T> Value<T> getFrom(Supplier<? extends T> getter) {
        // The getter runs here and only once; withDefault and set then work on the value read.
        return new Value<>(this, getter.get());
    }

    public static final class Value<T> {
        private final MergeMode mode;
        /**
         * Not final, because withDefault may replace it.
         */
        private T value;

        private Value(MergeMode mode, T value) {
            this.mode = mode;
            this.value = value;
        }

        /**
         * The value to use when the request left it out, if this mode applies defaults.
         */
        public Value<T> withDefault(Supplier<? extends T> defaultValue) {
            // The default supplier is called only for a null value under CREATE. Under PATCH it
            // never runs.
            if (value == null && mode.appliesDefaults) {
                value = defaultValue.get();
            }
            return this;
        }

        /**
         * Passes the value to the setter unless there is none.
         */
        public void set(Consumer<? super T> setter) {
            // A value still null after withDefault leaves the target untouched.
            if (value != null) {
                setter.accept(value);
            }
        }
    }
}
