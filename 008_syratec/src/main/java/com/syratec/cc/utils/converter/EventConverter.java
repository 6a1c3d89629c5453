/*
 * Single-method contract that converts a value of type F into a T.
 */
package com.syratec.cc.utils.converter;

public interface EventConverter<F, T> {
    T convert(F from);
}
