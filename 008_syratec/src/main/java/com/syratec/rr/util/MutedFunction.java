/*
 * Function whose apply may throw SQLException to its caller.
 */
package com.syratec.rr.util;

import java.sql.SQLException;

public interface MutedFunction<T, R> {

    R apply(T t) throws SQLException;
}
