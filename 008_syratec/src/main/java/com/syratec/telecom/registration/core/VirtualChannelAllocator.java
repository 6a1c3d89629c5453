/*
 * Lets a channel obtain an id-and-group pair for a group, and release it.
 */
package com.syratec.telecom.registration.core;

import com.syratec.util.Pair;

public interface VirtualChannelAllocator {
	public Pair<Long, String> allocateChannel(String group);
	public boolean releaseChannel(Long regId, String group);
}
