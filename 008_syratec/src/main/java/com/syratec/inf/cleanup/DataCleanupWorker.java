/*
 * One cleanup task for one data retention type.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.interfaces.DataRetentionType;

public interface DataCleanupWorker {
    DataRetentionType getDataType();
    void performCleanup();
    boolean isStopRequested();
}
