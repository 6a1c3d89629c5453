/*
 * Combines the states of several child queues into one answer for a composite.
 */
package com.syratec.cc.campaign.nlm.queues;

import java.util.Collection;

public final class QueueStateUtils {

	/**
	 * Returns the first non-null cause in iteration order, or null if none is set.
	 */
	public static Throwable getErrorCause(Collection<? extends QueueState> queues) {
		for(QueueState q : queues) {
			if(q.getErrorCause() != null) {
				return q.getErrorCause();
			}
		}

		return null;
	}

	public static long getSuspendTill(Collection<? extends QueueState> queues) {
		// An empty collection yields Long.MAX_VALUE; otherwise the result is the earliest wake
		// time, so 300 and 120 give 120.
		long min = Long.MAX_VALUE;
		for(QueueState q : queues) {
			if(min > q.getSuspendTill()) {
				min = q.getSuspendTill();
			}
		}

		return min;
	}

	public static boolean isErroneous(Collection<? extends QueueState> queues) {
		for(QueueState q : queues) {
			if(q.isErroneous()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * An empty collection counts as suspended, because no child disproves it.
	 */
	public static boolean isSuspended(Collection<? extends QueueState> queues) {
		for(QueueState q : queues) {
			if(!q.isSuspended()) {
				return false;
			}
		}

		return true;
	}
}
