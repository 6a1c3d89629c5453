/*
 * Returns a new autodial settings object on every call, without caching.
 */
package com.syratec.cc.campaign.impl.conf;

public class DefaultAutodialSettingsFactory {
    public static DefaultAutodialSettings create() {
        return new DefaultAutodialSettingsImpl();
    }

}
