/*
 * Callback through which a cache reports one invalidated item or a full invalidation.
 */
package com.syratec.cc.crm;

import org.jetbrains.annotations.NotNull;

interface CacheListener<T> {
    void onInvalidate(@NotNull T item);
    void onInvalidateAll();
}
