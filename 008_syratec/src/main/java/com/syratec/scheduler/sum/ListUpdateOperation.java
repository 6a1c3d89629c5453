/*
 * Enumerates three list update operations: ADD, CLEAN_THEN_ADD and REMOVE.
 */
package com.syratec.scheduler.sum;

public enum ListUpdateOperation
{
    ADD,
    CLEAN_THEN_ADD,
    REMOVE
}
