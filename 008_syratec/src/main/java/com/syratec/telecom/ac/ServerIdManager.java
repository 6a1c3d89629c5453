/*
 * Declares a list of host names that also answers server-id lookups by host and board number and
 * records a host for a board.
 */
package com.syratec.telecom.ac;

import java.util.List;

public interface ServerIdManager extends List<String> {

    public int getServerIdForHost(String hostName, int boardNumber);

    public void setHost(String hostName, int boardNumber);
}
