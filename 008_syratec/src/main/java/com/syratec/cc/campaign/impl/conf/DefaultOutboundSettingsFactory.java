/*
 * Builds a fresh outbound settings object for the given domain flag.
 */
package com.syratec.cc.campaign.impl.conf;

public abstract class DefaultOutboundSettingsFactory {
    public static DefaultOutboundSettings create(boolean isEuDomain) {
        return new DefaultOutboundSettingsImpl(isEuDomain);
    }
}
