/*
 * Batch failure for an id that matched no batch; it carries the id and routes itself to the
 * handler's handleBatchNotFound.
 */
package com.syratec.ha.batchprocessing.api;

public class MigrationBatchNotFoundException extends BatchException {
    
    private static final long serialVersionUID = 205725989138797298L;
    
    private final long batchId;
    
    public MigrationBatchNotFoundException(long batchId) {
        this.batchId = batchId;
    }
    
    public long getBatchId() {
        return batchId;
    }
    
    @Override
    public void handle(BatchExceptionHandler handler) {
        handler.handleBatchNotFound(this);
    }
}
