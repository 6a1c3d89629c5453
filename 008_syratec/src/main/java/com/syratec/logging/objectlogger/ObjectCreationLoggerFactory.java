/*
 * Factory type whose createLogger returns creation loggers.
 */
package com.syratec.logging.objectlogger;

public interface ObjectCreationLoggerFactory<T> extends ObjectChangesLoggerFactory<T, ObjectCreationLogger<T>> {

}
