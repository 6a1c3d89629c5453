/*
 * Declares a registry of channel wrappers keyed by a long id, with add, remove, lookup and
 * type-checked lookup.
 */
package com.syratec.telecom.registration.core;

import com.syratec.telecom.registration.core.clientwrappers.CoreWrapper;

public interface ChannelsStorage {
	CoreWrapper addChannel(long id, CoreWrapper alloc);
	CoreWrapper removeChannel(long id);
	CoreWrapper findRegisteredChannel(long id);
	<TWrapper> TWrapper findChannel(long id, Class<TWrapper> clazz);
}
