package com.syratec.cc.campaign;

import com.syratec.inf.DBInfo;

/**
 * Provides the current {@link DBInfo} of the partition.
 */
public interface DBInfoProvider {
    /**
     * @return current DB info
     */
    DBInfo getDBInfo();
}
