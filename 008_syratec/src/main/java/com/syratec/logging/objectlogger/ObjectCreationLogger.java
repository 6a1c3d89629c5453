/*
 * Marker type for loggers that record object creation.
 */
package com.syratec.logging.objectlogger;

public interface ObjectCreationLogger<T> extends ObjectChangesLogger<T> {

}
