/*
 * Contract for reading an identifier of type TId from an object.
 */
package com.syratec.logging;

public interface IdExtractor<TObject, TId> {

    TId getId(TObject obj);
}
