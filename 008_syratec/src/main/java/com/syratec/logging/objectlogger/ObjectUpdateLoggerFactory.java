/*
 * Factory type whose createLogger returns update loggers.
 */
package com.syratec.logging.objectlogger;

public interface ObjectUpdateLoggerFactory<T> extends ObjectChangesLoggerFactory<T, ObjectUpdateLogger<T>> {

}
