/*
 * Flag logger whose flags are the ids of related objects. It reads a collection from the logged
 * object and maps each element to an id with IdExtractor. FlagsFieldLogger then reports ids that
 * were added or removed as flag changes. Calling createLogger returns a fresh instance sharing the
 * same meta fields, getter and extractor.
 */
package com.syratec.logging.fieldlogger;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.FlagMetaField;
import com.syratec.logging.IdExtractor;
import com.syratec.logging.exceptions.NullArgumentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RelationFlagsFieldLogger<TLoggedObject, TRelatedObject, TFlagId extends Comparable<? super TFlagId>>
        extends FlagsFieldLogger<TLoggedObject, TFlagId> implements FieldLoggerFactory<TLoggedObject> {

    public RelationFlagsFieldLogger(final Collection<FlagMetaField<TLoggedObject, TFlagId>> metaFields, final FieldValueGetter<TLoggedObject, Collection<TRelatedObject>> relatedObjectsGetter, final IdExtractor<TRelatedObject, TFlagId> idExtractor) {
        // The superclass validates and indexes metaFields before the other arguments are checked.
        super(metaFields);
        if (idExtractor == null)
            throw new NullArgumentException("idExtractor");

        if (relatedObjectsGetter == null)
            throw new NullArgumentException("relatedObjectsGetter");

        this.relatedObjectsGetter = relatedObjectsGetter;
        this.idExtractor = idExtractor;
    }

    @Override
    public FieldLogger<TLoggedObject> createLogger() {
        return new RelationFlagsFieldLogger<>(metaFields.values(), relatedObjectsGetter, idExtractor);
    }

    @Override
    protected final List<TFlagId> getFlags(final TLoggedObject object) {
        Collection<? extends TRelatedObject> flags = relatedObjectsGetter.getValue(object);
        // A null collection counts as "no flags" in the comparison.
        if (flags == null)
            return null;

        List<TFlagId> result = new ArrayList<>();
        // Ids are kept in collection order, duplicates included. Example: related objects with ids
        // 7, 2, 7 give [7, 2, 7].
        for (TRelatedObject flag : flags) {
            result.add(idExtractor.getId(flag));
        }
        return result;
    }

    private final FieldValueGetter<TLoggedObject, Collection<TRelatedObject>> relatedObjectsGetter;
    private final IdExtractor<TRelatedObject, TFlagId> idExtractor;
}
