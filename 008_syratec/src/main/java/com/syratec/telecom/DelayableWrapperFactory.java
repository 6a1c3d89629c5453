/*
 * A wrapper factory that can also take an id allocator with an on/off flag and a network listener,
 * and can create inbound wrappers with a given id.
 */
package com.syratec.telecom;

import com.syratec.inf.maintenance.pool.GroupedIdStorageExt;

import java.util.concurrent.atomic.AtomicBoolean;

public interface DelayableWrapperFactory<TWrap, TArg> extends WrapperFactory<TWrap, TArg> {
    void setIdAllocator(GroupedIdStorageExt<String> idAllocator, AtomicBoolean idAllocatorEnabled);

    void setNetworkListener(NetworkListener networkListener);

    TWrap createWrapper(TArg fct);

    TWrap createInboundWrapper(Long id, TArg fct);
}
