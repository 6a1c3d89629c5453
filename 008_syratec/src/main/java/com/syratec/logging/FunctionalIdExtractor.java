/*
 * Implements IdExtractor by delegating every getId call to a FieldValueGetter supplied at
 * construction. A null getter is rejected with NullArgumentException when the object is built, not
 * on the first lookup.
 */
package com.syratec.logging;

import com.syratec.logging.exceptions.NullArgumentException;

public class FunctionalIdExtractor<TObject, TId> implements IdExtractor<TObject, TId> {

    private final FieldValueGetter<TObject, ? extends TId> idValueGetter;

    public FunctionalIdExtractor(FieldValueGetter<TObject, ? extends TId> idValueGetter) {
        if (idValueGetter == null) {
            throw new NullArgumentException("idValueGetter");
        }
        this.idValueGetter = idValueGetter;
    }

    @Override
    public final TId getId(TObject obj) {
        return idValueGetter.getValue(obj);
    }

}
