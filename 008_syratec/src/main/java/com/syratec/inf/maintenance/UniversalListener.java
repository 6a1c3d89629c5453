/*
 * One listener type for both switchover and resource events, plus sinkMessages.
 */
package com.syratec.inf.maintenance;

import java.util.Collection;

public interface UniversalListener extends SwitchoverListener, ResourceListener {
	Collection<String> sinkMessages();
}
