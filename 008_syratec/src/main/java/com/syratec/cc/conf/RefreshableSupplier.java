/*
 * Supplier whose value can also be told to reload through refresh, next to the usual get.
 */
package com.syratec.cc.conf;

import java.util.function.Supplier;

public interface RefreshableSupplier<V> extends Supplier<V> {

    /**
     * Trigger value refresh.
     */
    void refresh();
}
