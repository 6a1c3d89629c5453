/*
 * AutoCloseable narrowed so close throws no checked exception in try-with-resources.
 */
package com.syratec.util;

public interface AutoUnlock extends AutoCloseable {

    @Override
    public void close();
}
