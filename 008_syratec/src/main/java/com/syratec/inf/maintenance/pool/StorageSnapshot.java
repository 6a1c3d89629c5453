/*
 * Declares an empty class with no fields or methods.
 */
package com.syratec.inf.maintenance.pool;

public class StorageSnapshot {
}
