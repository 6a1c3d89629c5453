/*
 * Counts sessions against a licence limit for one or more agent application types. countSession
 * moves the atomic counter, and checkLimit adds a caller's count to it. It then compares the total
 * with the limit that the limits function reads from ExtentsLocal.
 */
package com.syratec.cc.users;

import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.KnownException;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

class AppTypeCounter {

	private final Set<AgentApplicationType> appTypes;
	
	private final AtomicInteger counter = new AtomicInteger(0);
	
	private final Function<ExtentsLocal, Integer> limits;

	private final String appTitle;
	
	AppTypeCounter(AgentApplicationType appType, Function<ExtentsLocal, Integer> limits){
		this(Collections.singleton(appType), limits, appType.getTitle());
	}
	
	AppTypeCounter(Set<AgentApplicationType> appTypes, Function<ExtentsLocal, Integer> limits, String appTitle) {
		// EnumSet.copyOf throws IllegalArgumentException on an empty non-EnumSet collection, so at
		// least one type is needed; the copy is then wrapped read-only.
		this.appTypes = Collections.unmodifiableSet(EnumSet.copyOf(appTypes));
		this.limits = limits;
		this.appTitle = appTitle;
	}

	public final Set<AgentApplicationType> getAppTypes() {
		return appTypes;
	}

    public final int getCount() {
        return counter.get();
    }

	public final void countSession(AgentApplicationType oldAppType, boolean started) {
		// The counter moves only when oldAppType is outside this set; a null oldAppType is never
		// contained, so it always moves.
		if (!appTypes.contains(oldAppType)) {
			counter.addAndGet(started ? 1 : -1);
		}
	}
	
	public void checkLimit(int alreadyCreatedSessionsCount, ExtentsLocal extents) throws KnownException {
		
		// Strictly greater: with a limit of 5, 2 created plus 3 counted passes, while 2 plus 4
		// throws.
		if ((alreadyCreatedSessionsCount + getCount()) > limits.apply(extents)) {
			throw new KnownException("Maximum " + appTitle + " agent count has been reached.");
		}
	}
	
	@Override
	public String toString() {
		return "AppTypeCounter [appTypes=" + appTypes + ", counter=" + counter.get() + "]";
	}
	
	
	
}
