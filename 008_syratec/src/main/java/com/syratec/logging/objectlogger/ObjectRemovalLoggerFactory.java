/*
 * Factory type whose createLogger returns removal loggers.
 */
package com.syratec.logging.objectlogger;

public interface ObjectRemovalLoggerFactory<T> extends ObjectChangesLoggerFactory<T, ObjectRemovalLogger<T>> {
	
}
