/*
 * Turns a channel into its core registration id. A channel that is not Registrable, null included,
 * throws UnsupportedOperationException instead of yielding null.
 */
package com.syratec.telecom.registration.core.clientwrappers;

import com.syratec.telecom.Channel;
import com.syratec.telecom.registration.core.Registrable;

import org.jboss.logging.Logger;

public class CoreChannelsUtils {

    private static final Logger log = Logger.getLogger(CoreChannelsUtils.class);

    public static Long getRegisteredChannelId(Channel chan) {

        // A MUST clause
        if(!(chan instanceof Registrable)) {

            throw new UnsupportedOperationException("A channel MUST implement com.syratec.telecom.registration.core.Registrable interface" +
                    "to be operable on core server");
        }
        Registrable registrable = (Registrable)chan;
        // The id can still be null, for example for a CoreWrapper that has died or has never had
        // an id set.
        Long id = registrable.getRegId();
        if (log.isTraceEnabled()) {
            log.trace("Channel " + chan + " has id " + id);
        }
        return id;
    }
}
