/*
 * Contract for releasing a channel through a performer, with a boolean result.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.registration.interfaces.ChannelOperations;

public interface ReleaseTask {
    boolean releaseChannel(ChannelOperations performer) throws Exception;
}
