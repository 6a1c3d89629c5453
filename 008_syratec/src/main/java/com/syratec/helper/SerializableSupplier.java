package com.syratec.helper;

import java.io.Serializable;
import java.util.function.Supplier;

/**
 * A supplier that can be sent over the wire.
 */
@FunctionalInterface
public interface SerializableSupplier<T> extends Supplier<T>, Serializable {
}
