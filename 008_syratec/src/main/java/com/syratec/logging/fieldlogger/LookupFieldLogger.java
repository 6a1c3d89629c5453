/*
 * Logs a reference field by comparing the id of the referenced object before and after a change.
 * The name is stored only so the update can show readable text. IdNameExtractor provides both
 * values, and a null object or null reference gives a null id and name. Calling createLogger
 * returns a fresh instance with the same meta field, getter and extractor.
 */
package com.syratec.logging.fieldlogger;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.logging.MetaField;
import com.syratec.logging.ObjectChangesCollector;
import com.syratec.logging.exceptions.NullArgumentException;

public class LookupFieldLogger<TLoggedObject, TField> extends FieldBaseLogger<TLoggedObject> implements FieldLoggerFactory<TLoggedObject> {

    public LookupFieldLogger(final MetaField<TLoggedObject> metaField, final FieldValueGetter<TLoggedObject, TField> fieldValueGetter, final IdNameExtractor<TField, ?> idNameExtractor) {
        if (metaField == null)
            throw new NullArgumentException("metaField");

        if (fieldValueGetter == null)
            throw new NullArgumentException("fieldValueGetter");

        if (idNameExtractor == null)
            throw new NullArgumentException("idNameExtractor");

        this.metaField = metaField;
        this.idNameExtractor = idNameExtractor;
        this.fieldValueGetter = fieldValueGetter;
    }

    @Override
    public FieldLogger<TLoggedObject> createLogger() {
        return new LookupFieldLogger<>(metaField, fieldValueGetter, idNameExtractor);
    }

    @Override
    protected final void doFieldValueSnapshot(final TLoggedObject objBeforeChange) {
        // A null object or null reference before the change gives null for both the id and the
        // name, so a newly set reference is reported as null→id.
        TField valueBeforeChange = objBeforeChange == null ? null : getValue(objBeforeChange);
        refObjectIdBeforeChange = valueBeforeChange == null ? null : idNameExtractor.getId(valueBeforeChange);
        refObjectNameBeforeChange = valueBeforeChange == null ? null : idNameExtractor.getName(valueBeforeChange);
    }

    @Override
    protected final void fixFieldValueChange(final TLoggedObject objAfterChange, final ObjectChangesCollector objectChangesCollector) {
        TField valueAfterChange = getValue(objAfterChange);
        Object refObjectIdAfterChange = valueAfterChange == null ? null : idNameExtractor.getId(valueAfterChange);
        // Only ids are compared. If the referenced object's name changes but its id does not,
        // nothing is reported.
        if (!areEquals(refObjectIdBeforeChange, refObjectIdAfterChange)) {
            // The new name is fetched only when an update is actually recorded.
            String refObjectNameAfterChange = valueAfterChange == null ? null : idNameExtractor.getName(valueAfterChange);
            objectChangesCollector.addLookupFieldUpdate(metaField, refObjectIdBeforeChange, refObjectNameBeforeChange, refObjectIdAfterChange, refObjectNameAfterChange);
        }
    }

    private TField getValue(final TLoggedObject object) {
        return fieldValueGetter.getValue(object);
    }

    /**
     * Null-safe equals: two nulls are equal, and a null is never equal to a non-null value.
     * Otherwise obj1.equals decides.
     */
    private static <T, E extends T> boolean areEquals(final T obj1, final E obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    /**
     * These fields hold the snapshot values and are overwritten by each doSnapshot.
     */
    private Object refObjectIdBeforeChange;
    private String refObjectNameBeforeChange;
    private final IdNameExtractor<TField, ?> idNameExtractor;
    private final MetaField<TLoggedObject> metaField;
    private final FieldValueGetter<TLoggedObject, TField> fieldValueGetter;
}
