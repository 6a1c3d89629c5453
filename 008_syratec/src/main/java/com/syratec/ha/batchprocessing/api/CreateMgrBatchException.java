/*
 * Turns a BatchException raised while creating a batch into a checked exception for callers that
 * use CreateMgrBatchExceptionHandler. The only state is the wrapped cause. To handle it, pass a
 * handler to handle, which routes the cause's callbacks through a private adapter into that
 * handler.
 */
package com.syratec.ha.batchprocessing.api;

public class CreateMgrBatchException extends Exception {
    private static final long serialVersionUID = 1L;

    public CreateMgrBatchException(BatchException e) {

        super(e);
    }

    /**
     * Dispatch runs on the cause, not on this wrapper. The callback that arrives therefore
     * reflects the original failure, carried as the exception argument.
     */
    public void handle(CreateMgrBatchExceptionHandler handler) {
        ((BatchException)getCause()).handle(new BatchExceptionHandlerImpl(handler));
    }

    /**
     * Forwards six BatchExceptionHandler callbacks unchanged. Any other BatchExceptionHandler
     * method keeps that interface's own definition and never reaches the caller's handler through
     * an override here.
     */
    private static class BatchExceptionHandlerImpl implements BatchExceptionHandler {
        private final CreateMgrBatchExceptionHandler handler;
        public BatchExceptionHandlerImpl(CreateMgrBatchExceptionHandler handler) {
            this.handler = handler;
        }

        @Override
        public void handleUnexpectedException(String message, BatchException e) {
            handler.handleUnexpectedException(message, e);
        }

        @Override
        public void handleCanNotFindDataCenterException(CanNotFindDataCenterException e) {
            handler.handleCanNotFindDataCenterException(e);
        }

        @Override
        public void handleCanNotCreateBatch(CanNotCreateMigrationBatchException e) {
            handler.handleCanNotCreateBatch(e);
        }

        @Override
        public void handleBatchNameAlreadyUsed(BatchNameAlreadyUsedException e) {
            handler.handleBatchNameAlreadyUsed(e);
        }

        @Override
        public void handleProviderCoordinatorIsNotStarted(ProviderCoordinatorIsNotStartedException e) {
            handler.handleProviderCoordinatorIsNotStarted(e);
        }

        @Override
        public void handleCoordinatorProviderIsNotSet(CoordinatorProviderIsNotSetException e) {
            handler.handleCoordinatorProviderIsNotSet(e);
        }
    }
}
