/*
 * Keeps recent executions in a map indexed both by domain id and by request id, guarded by one
 * read-write lock. newExecution refuses a domain whose newest execution is still NOT_STARTED or
 * STARTED, evicts the oldest entry once 50 are held, then stores a fresh NOT_STARTED result.
 * Queries return a result by request id, the newest per domain, or all requests oldest first;
 * removals drop one domain or everything.
 */
package com.syratec.rr.state;

import com.syratec.util.KeyExtractor;
import com.syratec.util.MultiIndexMap;
import com.syratec.util.NonUniqueKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class StateProvider {
    private final MultiIndexMap<ExecutionResult> executing =
	          new MultiIndexMap<>(new KeyExtractor[]{new DomainIdExtractor(), new RequestIdExtractor()});

	/**
	 * Readers share the lock and mutations take it exclusively; ReentrantReadWriteLock lets the
	 * write-lock holder also take the read lock, which newExecution relies on when it calls
	 * latestResult and requests.
	 */
	private final ReadWriteLock lock = new ReentrantReadWriteLock();

	// Queries
	public Optional<ExecutionResult> result(String requestId) {
	    lock.readLock().lock();
	    try {
	        return Optional.ofNullable(executing.get(requestId));
        } finally {
	        lock.readLock().unlock();
        }
	}

	/**
	 * Newest result for the domain by request creation time, or empty when it has none.
	 */
	public Optional<ExecutionResult> latestResult(long domainId) {
        lock.readLock().lock();
        try {
            return executing.getCollection(domainId)
                    .stream()
                    .max(Comparator.comparing(r -> r.getRequest().getCreated()));
        } finally {
            lock.readLock().unlock();
        }
    }

	// Mutations
	ExecutionResult newExecution(long domainId, ExecutionRequest request) {
	    lock.writeLock().lock();
	    try {
            Optional<ExecutionResult> result = latestResult(domainId);

            // Only a NOT_STARTED or STARTED latest result blocks; COMPLETED, ALARMED or FAILED
            // lets a new execution start. Since a fresh result is NOT_STARTED, a second request
            // for the same domain throws until the first one's state moves on.
            if (result.isPresent()
                    && (result.get().getState() == ExecutionState.STARTED
                    || result.get().getState() == ExecutionState.NOT_STARTED)) {
                log.warn("Cannot proceed with execution for domainId {} because execution {} is in {} state.",
                        domainId, request.getRequestId(), result.get().getState());
                throw new RuntimeException("Simultaneous export/import of same partition is not allowed");
            }

            // requests() is sorted by creation time, so its first element is the oldest; at 50
            // held entries one is dropped and the put below brings the count back to 50.
            if (executing.size() >= 50) {
                ExecutionRequest oldest = requests().iterator().next();
                executing.remove(oldest.getRequestId()); // evict the oldest request once 50 requests are retained
            }

            ExecutionResult state = new ExecutionResult(domainId, request);
            executing.put(state);
            log.info("New execution created {} for domain {}", request.getRequestId(), domainId);
            return state;
        } finally {
	        lock.writeLock().unlock();
        }
	}

    /**
     * Reads under the read lock, and the list is ordered oldest first by creation time.
     */
    public List<ExecutionRequest> requests() {
		lock.readLock().lock();
		try {
			// Walks the request-id keys and resolves each to its request before sorting.
			Collection<String> all = executing.getKeys(RequestIdExtractor.class);
			List<ExecutionRequest> result = new ArrayList<>(all.size());
			for (String requestId : all) {
				result.add(executing.get(requestId).getRequest());
			}
			// sort by date
			result.sort(Comparator.comparing(ExecutionRequest::getCreated));
			return result;
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Removes the entries of the given domain from data structure
	 * @param domainId entry to remove
	 */
	public void remove(long domainId) {
		lock.writeLock().lock();
		try {
			this.executing.remove(domainId);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Remove all keys from data structure
	 */
	public void remove() {
		lock.writeLock().lock();
		try {
			this.executing.clear();
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Marked NonUniqueKey so several results can share one domain id, which latestResult reads
	 * back through getCollection.
	 */
	private static final class DomainIdExtractor implements NonUniqueKey, KeyExtractor<ExecutionResult, Long> {
        @Override
        public Long getKey(ExecutionResult val) {
            return val.getRequest().getDomainId();
        }
    }

    /**
     * Index used by result(requestId), by the eviction in newExecution and by requests().
     */
    private static final class RequestIdExtractor implements KeyExtractor<ExecutionResult, String> {
        @Override
        public String getKey(ExecutionResult val) {
            return val.getRequest().getRequestId();
        }
    }
}
