/*
 * Single-method callback that reads one TField value from a TObject.
 */
package com.syratec.logging;

public interface FieldValueGetter<TObject, TField> {

    TField getValue(TObject object);

}
