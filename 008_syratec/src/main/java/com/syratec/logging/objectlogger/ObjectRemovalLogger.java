/*
 * Marker type for loggers that record object removal.
 */
package com.syratec.logging.objectlogger;

public interface ObjectRemovalLogger<T> extends ObjectChangesLogger<T> {

}
