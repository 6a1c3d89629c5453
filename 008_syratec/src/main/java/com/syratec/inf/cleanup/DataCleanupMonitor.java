/*
 * Connection provider that also exposes a logger.
 */
package com.syratec.inf.cleanup;

import org.jboss.logging.Logger;

public interface DataCleanupMonitor extends DBConnectionProvider {
    Logger getLog();
}
