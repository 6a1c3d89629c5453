/*
 * Contract for one cleanup step: initialize it once, then call execute repeatedly until
 * isCompleted returns true.
 */
package com.syratec.inf.dbtablewasher;

public interface CleanupTask {  
    CleanupTaskType getType();
    void initialize() throws Exception;
    void execute(); 
    boolean isCompleted();
    void setListener(CleanupListener l);
}
