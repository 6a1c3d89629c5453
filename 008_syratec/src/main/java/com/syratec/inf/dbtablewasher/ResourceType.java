/*
 * Kinds of resource reported to cleanup listeners; only dial lists.
 */
package com.syratec.inf.dbtablewasher;

public enum ResourceType { DIAL_LIST }
