/*
 * Outcomes of reserve and get, covering success and each refusal reason.
 */
package com.syratec.inf.maintenance.pool;

public enum ReserveResult {
    OK, BUSY, EMPTY, LIMITED, RESERVED
}
