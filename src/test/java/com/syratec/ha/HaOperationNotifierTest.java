/*
 * Tests how HaOperationNotifier.getNotificationData picks the SCC URL and token for a domain's
 * primary and backup data centers. Each domain host mock chains host, provider and data center to
 * an id, a URL and a token. The data helper puts the primary in data center 1 and the backup in
 * data center 2 and returns the notifier's result. Each test leaves one URL null and expects both
 * fields of that side to take the other server's URL and token, so each URL stays paired with its
 * own server's token.
 */
package com.syratec.ha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.scc.gr.GrSccDomainOperation;

import org.junit.jupiter.api.Test;

class HaOperationNotifierTest {

    /**
     * Builds the chain getHost().getProvider().getDataCenter() by hand, one mock per level. The
     * data center at the end supplies the id, the SCC URL and the token.
     */
    private static DomainHostLocal domainHost(long dcId, String url, String token) {
        DataCenterLocal dc = mock(DataCenterLocal.class);
        when(dc.getId()).thenReturn(dcId);
        when(dc.getSccAdminServerUrl()).thenReturn(url);
        when(dc.getSccAuthorizationToken()).thenReturn(token);
        ProviderLocal provider = mock(ProviderLocal.class);
        when(provider.getDataCenter()).thenReturn(dc);
        HostLocal host = mock(HostLocal.class);
        when(host.getProvider()).thenReturn(provider);
        DomainHostLocal dh = mock(DomainHostLocal.class);
        when(dh.getHost()).thenReturn(host);
        return dh;
    }

    /**
     * Partition id 3 and operation domain id 7 are the same in both tests; only the two URLs vary.
     */
    private static HaOperationNotifier.NotificationData data(String pUrl, String bUrl) {
        DomainLocal domain = mock(DomainLocal.class);
        PartitionLocal partition = mock(PartitionLocal.class);
        when(partition.getId()).thenReturn(3L);
        when(domain.getPartition()).thenReturn(partition);
        DomainHostLocal primary = domainHost(1L, pUrl, "primary-token");
        DomainHostLocal backup = domainHost(2L, bUrl, "backup-token");
        when(domain.getDomainHost()).thenReturn(primary);
        when(domain.getBackupDCDomainHost()).thenReturn(backup);
        GrSccDomainOperation op = mock(GrSccDomainOperation.class);
        when(op.getDomainId()).thenReturn(7L);
        // getDomainLocal is overridden so the operation's domain id resolves to the mocked domain
        // without an entity lookup.
        HaOperationNotifier notifier = new HaOperationNotifier(mock(HaContext.class)) {
            @Override
            protected DomainLocal getDomainLocal(Long domainId) {
                return domain;
            }
        };
        return notifier.getNotificationData(op);
    }

    /** Without a primary SCC URL both requests go to the backup server with the backup token. */
    @Test
    void missingPrimaryUrlUsesBackupToken() {
        HaOperationNotifier.NotificationData d = data(null, "https://scc-b.example");

        // The primary fields take the backup's URL and token together when the primary URL is
        // null.
        assertEquals("https://scc-b.example", d.pSCCUrl);
        assertEquals("backup-token", d.pSCCToken);
    }

    /** Without a backup SCC URL both requests go to the primary server with the primary token. */
    @Test
    void missingBackupUrlUsesPrimaryToken() {
        HaOperationNotifier.NotificationData d = data("https://scc-p.example", null);

        // The mirror case: the backup fields fall back to the primary URL and the primary token.
        assertEquals("https://scc-p.example", d.bSCCUrl);
        assertEquals("primary-token", d.bSCCToken);
    }
}
