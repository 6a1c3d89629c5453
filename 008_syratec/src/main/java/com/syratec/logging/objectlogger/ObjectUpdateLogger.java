/*
 * Marker type for loggers that record updates to existing objects.
 */
package com.syratec.logging.objectlogger;

public interface ObjectUpdateLogger<T> extends ObjectChangesLogger<T> {

}
