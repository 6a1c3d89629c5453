/*
 * Holds one value and calls its listener with ON_INIT on construction and with ON_UPDATE whenever
 * set or refresh changes the value by Objects.equals. refresh recomputes from the supplier and so
 * requires the supplier constructor; not thread-safe.
 */
package com.syratec.cc.campaign.nlm;

import com.google.common.base.Verify;

import java.util.Objects;
import java.util.function.Supplier;

import lombok.NonNull;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class ObservableProperty<T> {
    private T currentValue;
    @NonNull private final ObservablePropertyListener<T> onChangeListener;
    private final Supplier<T> propertyValueSupplier;

    public ObservableProperty(@NonNull Supplier<T> propertyValueSupplier, ObservablePropertyListener<T> onChangeListener) {
        this.currentValue = propertyValueSupplier.get();
        this.propertyValueSupplier = propertyValueSupplier;
        this.onChangeListener = onChangeListener;

        this.onChangeListener.onChanged(this.currentValue, ObservablePropertyListener.Reason.ON_INIT);
    }

    public ObservableProperty(ObservablePropertyListener<T> onChangeListener, T initValue) {
        this.currentValue = initValue;
        this.propertyValueSupplier = null;
        this.onChangeListener = onChangeListener;

        this.onChangeListener.onChanged(this.currentValue, ObservablePropertyListener.Reason.ON_INIT);
    }

    public T get() {
        return this.currentValue;
    }

    public void refresh() {
        // Built with the initial-value constructor, the supplier is null and this verification
        // throws.
        Verify.verifyNotNull(propertyValueSupplier);
        set(propertyValueSupplier.get());
    }

    public void set(T newValue) {
        // Equal values, including null replaced by null, leave the value unchanged and call no
        // listener.
        if (!Objects.equals(newValue, this.currentValue)) {
            this.currentValue = newValue;
            this.onChangeListener.onChanged(newValue, ObservablePropertyListener.Reason.ON_UPDATE);
        }
    }
}
