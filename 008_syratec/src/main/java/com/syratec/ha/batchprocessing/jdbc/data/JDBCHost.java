/*
 * Immutable host record built through one constructor taking all six fields.
 */
package com.syratec.ha.batchprocessing.jdbc.data;

import lombok.Value;

@Value
public class JDBCHost {
    Long hostId;
    String hostName;
    Long providerId;
    String version;
    Long dcId;
    String dcName;
}
