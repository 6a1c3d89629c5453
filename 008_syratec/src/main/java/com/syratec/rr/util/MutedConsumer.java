/*
 * Consumer whose accept may throw any checked exception.
 */
package com.syratec.rr.util;

public interface MutedConsumer<T> {

    void accept(T t) throws Exception;
}
