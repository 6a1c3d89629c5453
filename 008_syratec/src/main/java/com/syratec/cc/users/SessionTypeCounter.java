/*
 * Atomic session counter that moves only when oldAppType is null: up by one on start, down by one
 * on end.
 */
package com.syratec.cc.users;

import com.syratec.inf.interfaces.AgentApplicationType;

import java.util.concurrent.atomic.AtomicInteger;

final class SessionTypeCounter {

    private final AtomicInteger counter = new AtomicInteger(0);

    public int getCount() {
        return counter.get();
    }
	
	public void countSession(AgentApplicationType oldAppType, boolean started) {
	    if (oldAppType == null) {
	        counter.addAndGet(started ? 1 : -1);
	    }
	}
}
