/*
 * Batch failure for a batch whose actual type differs from the type an operation expects; it
 * carries the batch id and both types, and in handle passes itself to the handler's matching
 * method, so callers need no instanceof checks.
 */
package com.syratec.ha.batchprocessing.api;

import com.syratec.ha.migration.MigrationBatchType;

public class IncorrectBatchTypeException extends BatchException {
    
    @Override
    public void handle(BatchExceptionHandler handler) {
        handler.handleIncorrectBatchType(this);
    }
    
    public long getBatchId() {
        return batchId;
    }
    
    public MigrationBatchType getBatchType() {
        return batchType;
    }
    
    public MigrationBatchType getTargetBatchType() {
        return targetBatchType;
    }
    
    private final long batchId;
    
    private final MigrationBatchType batchType;
    
    private final MigrationBatchType targetBatchType;
    
    public IncorrectBatchTypeException(long batchId, MigrationBatchType batchType, MigrationBatchType targetBatchType) {
        this.batchId = batchId;
        this.batchType = batchType;
        this.targetBatchType = targetBatchType;
    }
    
}
