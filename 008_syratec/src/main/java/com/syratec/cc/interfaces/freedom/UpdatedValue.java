package com.syratec.cc.interfaces.freedom;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Function;

/**
 * One change of a configuration object, as passed to freedom messengers: the value before and the
 * value after. A null old value means the object was created, a null new value that it was removed.
 *
 * @param <T> type of the object
 */
public class UpdatedValue<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final T oldValue;
    private final T newValue;

    public UpdatedValue(T oldValue, T newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * Same as the constructor; lets the type argument be inferred.
     */
    public static <T> UpdatedValue<T> create(T oldValue, T newValue) {
        return new UpdatedValue<>(oldValue, newValue);
    }

    public T getOldValue() {
        return oldValue;
    }

    public T getNewValue() {
        return newValue;
    }

    /**
     * Whether the old and the new value differ; creations and removals are changes.
     */
    public boolean isChanged() {
        // Objects.equals treats two nulls as equal, so a value with both sides null is unchanged.
        return !Objects.equals(oldValue, newValue);
    }

    /**
     * The same change with both values converted; null values stay null. Values that convert to
     * equal forms make an unchanged result.
     */
    public <R> UpdatedValue<R> convert(Function<? super T, ? extends R> converter) {
        // Arguments are evaluated left to right, so the old value is converted before the new one,
        // each at most once.
        return new UpdatedValue<>(oldValue == null ? null : converter.apply(oldValue),
                newValue == null ? null : converter.apply(newValue));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdatedValue)) {
            return false;
        }
        UpdatedValue<?> that = (UpdatedValue<?>) o;
        // The type argument is not compared: values of different declared types with equal
        // contents are equal.
        return Objects.equals(oldValue, that.oldValue) && Objects.equals(newValue, that.newValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(oldValue, newValue);
    }

    @Override
    public String toString() {
        return "{old=" + oldValue + ", new=" + newValue + '}';
    }
}
