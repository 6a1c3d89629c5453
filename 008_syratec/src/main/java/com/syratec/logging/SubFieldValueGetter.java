/*
 * Chains two getters so that a nested value can be read as one FieldValueGetter: the first reads a
 * field from the owner, the second reads a value from that field. Both getters are required and
 * checked for null at construction.
 */
package com.syratec.logging;

import com.syratec.logging.exceptions.NullArgumentException;

public class SubFieldValueGetter<TObject, TField, TSubField> implements FieldValueGetter<TObject, TSubField> {
    
    private final FieldValueGetter<TObject, TField> fieldGetter;
    private final FieldValueGetter<TField, ? extends TSubField> subFieldGetter;
    
    public SubFieldValueGetter(FieldValueGetter<TObject, TField> fieldGetter, FieldValueGetter<TField, ? extends TSubField> subFieldGetter) {
        if (fieldGetter == null) {
            throw new NullArgumentException("fieldGetter");
        }
        
        if (subFieldGetter == null) {
            throw new NullArgumentException("subFieldGetter");
        }
        
        this.fieldGetter = fieldGetter;
        this.subFieldGetter = subFieldGetter;
    }
    
    
    @Override
    public TSubField getValue(TObject owner) {
        final TField item = fieldGetter.getValue(owner);
        
        // A null field short-circuits to null, so the sub-field getter never receives null.
        return item == null ? null : subFieldGetter.getValue(item);
    }
    
}
