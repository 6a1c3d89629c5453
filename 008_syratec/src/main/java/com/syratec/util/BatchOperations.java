package com.syratec.util;

import com.syratec.cc.interfaces.freedom.supervisor.BatchOperationException;
import com.syratec.cc.interfaces.freedom.supervisor.BatchOperationException.FailReason;
import com.syratec.db.DatabaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Helper class that performs batch operation with provided lambda using the following workflow:
 * 1. Performs the operation on the each of objects specified
 * 2. Collects all exceptions.
 * 3. If any exception happens then: A. log limited number of exceptions, B. rethrow {@link BatchOperationException} with details of each failed ID
 */
public final class BatchOperations {

    public interface BatchOperation {
        void perform(Long id) throws DatabaseException, BatchObjectNotFoundException;
    }

    public static final class BatchObjectNotFoundException extends Exception {
        public BatchObjectNotFoundException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Every id is attempted even after failures. Only the first 50 failures are logged, but each
     * one is recorded. The call throws only if at least one id failed.
     */
    public static void performBatchOperation(Set<Long> ids, BatchOperation operation, Consumer<Exception> exceptionLogger)
            throws BatchOperationException {
        // Prevents logs bloating.
        int EXCEPTION_LOG_LIMIT = 50;
        int exceptionsCount = 0;
        Map<Long, FailReason> exceptions = new HashMap<>();
        // Unboxing here throws NullPointerException if the set contains null; that is outside the
        // try, so it stops the whole batch.
        for (long id : ids) {
            try {
                operation.perform(id);
            } catch (DatabaseException | RuntimeException e) {
                if (exceptionsCount < EXCEPTION_LOG_LIMIT) {
                    exceptionLogger.accept(e);
                }
                exceptionsCount++;
                // Ids come from a set and are unique, so each id maps to exactly one failure
                // reason.
                exceptions.put(id, FailReason.INTERNAL_ERROR);
            } catch (BatchObjectNotFoundException e) {
                if (exceptionsCount < EXCEPTION_LOG_LIMIT) {
                    exceptionLogger.accept(e);
                }
                exceptionsCount++;
                exceptions.put(id, FailReason.OBJECT_NOT_FOUND);
            }
        }
        if (!exceptions.isEmpty()) {
            throw new BatchOperationException(exceptions);
        }
    }
}
