/*
 * Splits a batch of old/new value pairs into converted updates and removals. A pair counts as
 * updated only when its converted old and new values differ, and as removed when its new value is
 * null. Updated ids are deduplicated, and removed entries are reduced to named-id objects built
 * from their old values.
 */
package com.syratec.cc.interfaces.freedom;

import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;

@Getter
public class ModifiedValues<F> {
    private final Collection<F> updatedValues = new ArrayList<>();
    private final long[] updatedValuesIds;
    private final Collection<NamedIdObject<Long>> removedValues;

    public <T extends NamedIdObject<Long> & Serializable> ModifiedValues(Collection<UpdatedValue<T>> values, Function<T,F> converter) {
        final Set<Long> updatedIds = new HashSet<>();
        for (UpdatedValue<T> value : values) {
            // A pair with no new value is skipped here and handled as a removal below. A pair with
            // no old value converts the old side to null, so a new entry counts as updated unless
            // the converter yields null.
            if (value.getNewValue() != null) {
                F oldValue = convert(value.getOldValue(), converter);
                F newValue = convert(value.getNewValue(), converter);
                if (!Objects.equals(oldValue, newValue)) {
                    updatedValues.add(newValue);
                    updatedIds.add(value.getNewValue().getId());
                }
            }
        }
        // The HashSet collapses repeated ids, so this array may be shorter than updatedValues, and
        // its order is not defined.
        updatedValuesIds = updatedIds.stream().mapToLong(i->i).toArray();
        // an entry without a new value counts as removed
        removedValues = values.stream().filter(v -> v.getNewValue() == null).map(v -> NamedIdObject.Factory.create(v.getOldValue())).collect(Collectors.toSet());
    }

    private static <T extends Serializable,F> F convert(T value, Function<T,F> converter) {
        return value == null ? null : converter.apply(value);
    }

    /**
     * The ids are computed again from removedValues on every call instead of being stored.
     */
    public long[] getRemovedValuesIds() {
        return removedValues.stream().mapToLong(IdObject::getId).toArray();
    }
}
