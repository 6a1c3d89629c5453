/*
 * Package-private enum with two pool states, QUEUED and RUNNING.
 */
package com.syratec.scheduler.sum;

enum PoolStatus
{
    QUEUED,
    RUNNING
}
