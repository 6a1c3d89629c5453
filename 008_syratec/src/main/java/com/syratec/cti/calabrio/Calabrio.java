/*
 * Wires one domain's Calabrio integration. A single CalabrioAgentStatusNotifier receives router
 * agent events and serves agent-to-user lookups, and a factory creates per-session call notifiers
 * that share it. Every call notifier writes to one output stream: a CalabrioOutputStream built
 * from this host's name and the domain id, wrapped in a FilteredCalabrioOutputStream. Callers
 * register getRouterAgentListener with the router and getCtiNotifierFactory with the CTI layer,
 * then call shutdown to close the stream.
 */
package com.syratec.cti.calabrio;

import com.syratec.cc.acd.RouterAgentListener;
import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.users.CCUserManager;
import com.syratec.cti.calabrio.data.CalabrioEvent;
import com.syratec.cti.calabrio.data.impl.CalabrioEventBuilderImpl;
import com.syratec.cti.event.OutputStream;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiNotifierFactory;
import com.google.common.base.Preconditions;

import javax.naming.NameNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Calabrio {

    private static final Logger LOG = LoggerFactory.getLogger(Calabrio.class);

    private static final String UNKNOWN_HOSTNAME = "UNKNOWN";

    private final long domainId;

    private final CtiNotifierFactory ctiNotifierFactory;

    private final RouterAgentListener routerAgentListener;

    private final OutputStream<? super CalabrioEvent> outputStream;

    public Calabrio(
            long domainId,
            final CCCrmManager crmManager,
            final CCUserManager userManager) {
        Preconditions.checkNotNull(crmManager);
        Preconditions.checkNotNull(userManager);

        this.domainId = domainId;

        final CalabrioAgentStatusNotifier agentStatusNotifier = new CalabrioAgentStatusNotifier(userManager);
        routerAgentListener = agentStatusNotifier;

        // If the host name cannot be resolved, the stream is still built and labelled UNKNOWN, and
        // the failure is only logged.
        String hostName = UNKNOWN_HOSTNAME;
        try {
            hostName = PropUtil.getThisHostName();
        } catch (NameNotFoundException ex) {
            LOG.warn("Unable to get host name", ex);
        }
        outputStream = new FilteredCalabrioOutputStream(new CalabrioOutputStream(hostName, domainId));

        ctiNotifierFactory = new CtiNotifierFactory() {

            @Override
            public CtiNotifier createCtiNotifier(CDRSession cdrSession) {
                // Each session gets its own CachedUserById, so its fallback cache lives as long as
                // that session's notifier. Each also gets a fresh event builder carrying the
                // domain id as tenant id, while the CRM manager and output stream are shared.
                return new CalabrioCallStateNotifier(cdrSession, crmManager, new CachedUserById(agentStatusNotifier),
                        outputStream,
                        new CalabrioEventBuilderImpl().setTenantId(Calabrio.this.domainId));
            }
        };
    }

    public CtiNotifierFactory getCtiNotifierFactory() {
        return ctiNotifierFactory;
    }

    public RouterAgentListener getRouterAgentListener() {
        return routerAgentListener;
    }

    /**
     * Close failures are logged, not thrown, so shutdown does not fail for its caller. Call
     * notifiers created earlier still hold the closed stream.
     */
    public void shutdown() {
        try {
            outputStream.close();
        } catch (Exception e) {
            LOG.error("Failed to close stream", e);
        }
    }

    @Override
    public String toString() {
        return "Calabrio for domain " + domainId + " is on";
    }
}
