/*
 * Contract for reserving a channel through a performer, with a Long result.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.registration.interfaces.ChannelOperations;

public interface ReserveTask {
    Long reserveChannel(ChannelOperations performer) throws Exception;
}
