/*
 * Declares how HaLmRequest objects are built. One way uses the domain's current and new host
 * entities plus target farm ids and timing limits. The other copies an existing request and swaps
 * in another remote host.
 */
package com.syratec.ha.migration;

import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;

public interface HaLmRequestFactory {
    HaLmRequest create(DomainLocal domainLocal, DomainHostLocal activeDomainHostLocal,
                       DomainHostLocal newPrimDomHostLocal, DomainHostLocal newBackDomHostLocal,
                       Long targetFarmId, Long targetPdcNvoipFarmId, Long targetBdcNvoipFarmId,
                       int maxTimeNasSync, int announcementSec, int maxTime, Long batchId, Long migrId);
    /**
     * Same as the twelve-argument form, but without a migration id.
     */
    HaLmRequest create(DomainLocal domainLocal, DomainHostLocal activeDomainHostLocal,
                       DomainHostLocal newPrimDomHostLocal, DomainHostLocal newBackDomHostLocal,
                       Long targetFarmId, Long targetPdcNvoipFarmId, Long targetBdcNvoipFarmId,
                       int maxTimeNasSync, int announcementSec, int maxTime, Long batchId);
    /**Clone routing parts with remote host data*/
    HaLmRequest create(HaLmRequest request, String remoteHostName, long remoteHostId);
}
