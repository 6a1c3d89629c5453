/*
 * Builds a new SingleSessionLink from the given arguments on each call and keeps no state of its
 * own; the link checks them, so an empty package set or a null factory, tag, host, scheduler or
 * logger throws here.
 */
package com.syratec.nice.cti.impl;

import com.syratec.nice.cti.CtiSessionFactory;
import com.syratec.nice.imm.ImmPackage;

import java.util.EnumSet;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;

public final class SingleSessionLinkFactory implements CtiLinkFactory {
    @Override
    public CtiLink create(final EnumSet<ImmPackage> supportedImmPackages,
                          final CtiSessionFactory sessionFactory,
                          final CtiConnectionStrategy connectionStrategy,
                          final String tag,
                          final String niceCtiHost,
                          final boolean niceLinkViaSipProxy,
                          final ScheduledExecutorService scheduler,
                          final Logger parentLogger) {
        // The new link starts IDLE; a subscription listener must be bound before establish().
        return new SingleSessionLink(
                supportedImmPackages,
                sessionFactory,
                connectionStrategy,
                tag,
                niceCtiHost,
                niceLinkViaSipProxy,
                scheduler,
                parentLogger);
    }
}
