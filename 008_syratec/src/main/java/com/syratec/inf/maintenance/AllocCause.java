/*
 * Lists the possible results of an allocation attempt, from OK through to REJECTED.
 */
package com.syratec.inf.maintenance;

public enum AllocCause{
    OK,
    EMPTY,
    ALL_IN_USE, 
    REJECTED
}
