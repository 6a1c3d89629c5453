/*
 * Turns each specific batch failure into a log message and funnels it into the one abstract
 * method. An implementer only has to write handleUnexpectedException, and may override any default
 * to treat one case differently. Each default reads the identifying fields off its exception,
 * builds the text and passes the same exception object on.
 */
package com.syratec.ha.batchprocessing.api;

public interface ForceCompleteExceptionHandler {
    
    /**
     * Sole abstract method; every default below ends here with its built message and the original
     * exception.
     */
    void handleUnexpectedException(String log, BatchException e);
    
    default void handleBatchNotFound(MigrationBatchNotFoundException e) {
        handleUnexpectedException("Cannot find batch batchId=" + e.getBatchId(), e);
    }
    
    default void handleIncorrectBatchType(IncorrectBatchTypeException e) {
        handleUnexpectedException(String.format("Batch batchId=%s type is %s, but target type is %s",
                                                e.getBatchId(),
                                                e.getBatchType(),
                                                e.getTargetBatchType()),
                                  e);
    }
    
    default void handleCanNotFindDataCenterException(CanNotFindDataCenterException e) {
        handleUnexpectedException("Can not find data center dataCenterId=" + e.getDataCenterId(), e);
    }
    
    default void handleProviderCoordinatorIsNotStarted(ProviderCoordinatorIsNotStartedException e) {
        handleUnexpectedException("Coordinator not started for provider " + e.getProviderName(), e);
    }
    
    default void handleCoordinatorProviderIsNotSet(CoordinatorProviderIsNotSetException e) {
        handleUnexpectedException("Coordinator provider is not set for datacenter " + e.getDataCenterName(), e);
    }
    
}
