/*
 * Drives one domain's table washer through initialize, then prepareToExecute and execute in turn,
 * and stop. The getters expose timestamps and state flags, and the transition methods throw
 * IllegalStateException when called out of order.
 */
package com.syratec.inf.dbtablewasher;

public interface DBTableWasherController {
    public long getPartitionId();
    public long getDomainId();
    public long getLastExecutionTime();
    public long getInitializationTime();
    public long getCompletitionTime();
    public boolean isCompleted();
    public boolean isEnded();
    public boolean isReady();
    public boolean isPrepared();
    
    public void initialize() throws IllegalStateException;
    public void prepareToExecute() throws IllegalStateException;
    public void execute() throws IllegalStateException;
    public void stop() throws IllegalStateException;
}
