/*
 * Adds to IdExtractor a way to read a String name from the same object.
 */
package com.syratec.logging;

public interface IdNameExtractor<TObject, TId> extends IdExtractor<TObject, TId> {

    String getName(TObject obj);

}
