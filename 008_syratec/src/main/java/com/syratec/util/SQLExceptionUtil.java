/*
 * Finds the first SQLException in a throwable's cause chain and returns its vendor error code; two
 * checks compare such a code with fixed values.
 */
package com.syratec.util;

import java.sql.SQLException;

public class SQLExceptionUtil {

    private SQLExceptionUtil() {
        // Do nothing
    }

    public static boolean isDeadlockError(Integer sqlErrorNumber) {
        // Checking null first avoids the NullPointerException that unboxing a null Integer for ==
        // would raise.
        return sqlErrorNumber != null && sqlErrorNumber == 1213;
    }

    public static boolean isLockWaitTimeoutError(Integer sqlErrorNumber) {
        return sqlErrorNumber != null && sqlErrorNumber == 1205;
    }

    private static final int SEARCH_MAX_DEPTH = 100;

    public static Integer getSqlErrorNumber(Throwable t) {
        Throwable tTmp = t;
        // The search stops after 100 causes and returns null, so a cyclic or very long chain
        // cannot loop forever.
        for (int i = 0; tTmp != null && !(tTmp instanceof SQLException); i++) {
            if (i >= SEARCH_MAX_DEPTH) {
                return null;
            }
            tTmp = tTmp.getCause();
        }
        return tTmp != null && tTmp instanceof SQLException ? ((SQLException) tTmp).getErrorCode() : null;
    }
    
}
