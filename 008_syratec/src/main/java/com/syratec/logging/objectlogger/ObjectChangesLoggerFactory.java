/*
 * Produces a fresh logger of type E for each snapshot-and-fix cycle.
 */
package com.syratec.logging.objectlogger;

public interface ObjectChangesLoggerFactory<T, E extends ObjectChangesLogger<T>> {

	E createLogger();
}
