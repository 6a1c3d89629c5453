/*
 * Gives cleanup tasks their owner's database info, logger, and partition and domain ids.
 */
package com.syratec.inf.dbtablewasher;

import com.syratec.inf.DBInfo;

import org.jboss.logging.Logger;

public interface DBTableWasherManager {
    public DBInfo getDBInfo();
    public Logger gerLogger();
    public long getPartitionId();
    public long getDomainId();
}
