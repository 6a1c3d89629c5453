/*
 * Logs a single scalar field as text. doSnapshot stores the value as a string, and fixChange
 * reports an update only when the new string differs. Boolean values are shown as the YES/NO names
 * from FlagsFieldLogger.Flag. createLogger and both hooks are final, so subclasses cannot change
 * this behaviour.
 */
package com.syratec.logging.fieldlogger;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.MetaField;
import com.syratec.logging.ObjectChangesCollector;
import com.syratec.logging.exceptions.NullArgumentException;
import com.syratec.util.StrUtils;

public class SimpleFieldLogger<T, TValue> extends FieldBaseLogger<T> implements FieldLoggerFactory<T> {
    public SimpleFieldLogger(final MetaField<T> metaField, final FieldValueGetter<T, ? extends TValue> fieldValueGetter) {
        if (metaField == null)
            throw new NullArgumentException("metaField");

        if (fieldValueGetter == null)
            throw new NullArgumentException("fieldValueGetter");

        this.metaField = metaField;
        this.fieldValueGetter = fieldValueGetter;
    }

    @Override
    public final FieldLogger<T> createLogger() {
        return new SimpleFieldLogger<>(metaField, fieldValueGetter);
    }

    @Override
    protected final void doFieldValueSnapshot(final T objBeforeChange) {
        // A null object before the change records null, so a field on a new object is reported as
        // null→value.
        valueBeforeChange = objBeforeChange == null ? null : getStringValue(objBeforeChange);
    }

    @Override
    protected final void fixFieldValueChange(final T objAfterChange, final ObjectChangesCollector objectChangesCollector) {
        String valueAfterChange = getStringValue(objAfterChange);
        // Values are compared after conversion to text, so two values with the same string form
        // count as unchanged.
        if (!StrUtils.equals(valueBeforeChange, valueAfterChange))
            objectChangesCollector.addSimpleFieldUpdate(metaField, valueBeforeChange, valueAfterChange);
    }

    private String getStringValue(final T obj) {
        final Object value = fieldValueGetter.getValue(obj);
        // Example: Boolean.TRUE becomes "YES" and Boolean.FALSE becomes "NO", which matches how
        // flags are logged.
        if (value instanceof Boolean)
            return ((Boolean)value).booleanValue() ? FlagsFieldLogger.Flag.ENABLED.getName() : FlagsFieldLogger.Flag.DISABLED.getName();

        // Any other value, including null, is converted by StrUtils.valueOf.
        return StrUtils.valueOf(value);
    }

    private final MetaField<T> metaField;
    private final FieldValueGetter<T, ? extends TValue> fieldValueGetter;

    /**
     * The text captured by the last snapshot, overwritten by each doSnapshot.
     */
    private String valueBeforeChange;

}
