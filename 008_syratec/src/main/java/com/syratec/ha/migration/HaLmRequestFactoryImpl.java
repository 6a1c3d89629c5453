/*
 * Builds HaLmRequest values by filling HaLmRequest.Params and passing them to HaLmRequest.create.
 * The entity-based path reads the domain's current hosts and NASes through HaLmRequest's function
 * maps inside one transaction. It pairs each data-center slot with the new host given for it, and
 * derives the target host and the new NAS ids from that pairing. The copy path reads the same
 * fields back from an existing request. Both paths yield maps of the same time, data-center and
 * NAS shape, with null where no id exists.
 */
package com.syratec.ha.migration;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.FlagsUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalLong;
import java.util.function.Function;

public class HaLmRequestFactoryImpl implements HaLmRequestFactory {
    private final TransactionUtils transUtil;

    public HaLmRequestFactoryImpl(TransactionUtils transUtil) {
        this.transUtil = transUtil;
    }

    /**
     * Uses the shared TransactionUtils instance; the other constructor lets a caller supply its
     * own.
     */
    public HaLmRequestFactoryImpl() {
        this(TransactionUtils.get());
    }

    @Override
    public HaLmRequest create(final DomainLocal domainLocal,
                              final DomainHostLocal activeDomainHostLocal,
                              final DomainHostLocal newPrimDomHostLocal,
                              final DomainHostLocal newBackDomHostLocal,
                              final Long targetFarmId,
                              final Long targetPdcNvoipFarmId,
                              final Long targetBdcNvoipFarmId,
                              final int maxTimeNasSync,
                              final int announcementSec,
                              final int maxTime,
                              final Long batchId) {
        // Delegates with a null migration id.
        return create(domainLocal, activeDomainHostLocal, newPrimDomHostLocal, newBackDomHostLocal,
                      targetFarmId, targetPdcNvoipFarmId, targetBdcNvoipFarmId,
                      maxTimeNasSync, announcementSec, maxTime, batchId, null);
    }

    @Override
    public HaLmRequest create(final DomainLocal domainLocal,
                              final DomainHostLocal activeDomainHostLocal,
                              final DomainHostLocal newPrimDomHostLocal,
                              final DomainHostLocal newBackDomHostLocal,
                              final Long targetFarmId,
                              final Long targetPdcNvoipFarmId,
                              final Long targetBdcNvoipFarmId,
                              final int maxTimeNasSync,
                              final int announcementSec,
                              final int maxTime,
                              final Long batchId,
                              final Long migrId) {
        // All entity reads below run inside this transaction, which is closed when the block
        // exits, including when a getter throws.
        try (Transaction tx = transUtil.beginJoinableTransactionThis()){
            // Maps PRIM to the new primary host and BACK to the new backup host; either may be
            // null.
            Map<HaLmRequest.DC, DomainHostLocal> newDomainHostMap = getNewDomainHostMap(newPrimDomHostLocal, newBackDomHostLocal);
            // The target is the new host in the slot the active host now holds, so an active
            // current primary gives the new primary as target.
            DomainHostLocal targetDomainHostLocal = getTargetHost(activeDomainHostLocal.getId(), domainLocal, HaLmRequest.domainHostFuncMap, newDomainHostMap);
            HaLmRequest.Params params = new HaLmRequest.Params();
            params.setDomainId(domainLocal.getId());
            params.setMaxTimeNasSync(maxTimeNasSync);
            params.setAnnouncementSec(announcementSec);
            params.setMaxTime(maxTime);
            params.setRemoteHost(getNamedHost(activeDomainHostLocal));
            params.setTargetHost(getNamedHost(targetDomainHostLocal));
            // Ids are keyed by OLD or NEW time and then by slot; OLD comes from the domain's
            // current hosts, NEW from the map built above.
            params.setDomainHostsIds(getDomainHostsIds(domainLocal, newDomainHostMap));
            params.setNasesIds(getNasesIds(domainLocal, newDomainHostMap));

            params.setTargetFarmId(targetFarmId);
            params.setTargetPdcNvoipFarmId(targetPdcNvoipFarmId);
            params.setTargetBdcNvoipFarmId(targetBdcNvoipFarmId);

            params.setBatchId(batchId);
            params.setMigrId(migrId);
            return HaLmRequest.create(params);
        }
    }

    /**
     * A null host is stored as a null value, which the id lookups later turn into null ids.
     */
    private static Map<HaLmRequest.DC, DomainHostLocal> getNewDomainHostMap(DomainHostLocal newPrimDomHostLocal, DomainHostLocal newBackDomHostLocal) {
        final Map<HaLmRequest.DC, DomainHostLocal> map = new HashMap<>(2);
        map.put(HaLmRequest.DC.PRIM, newPrimDomHostLocal);
        map.put(HaLmRequest.DC.BACK, newBackDomHostLocal);
        return map;
    }

    private static HaLmRequest.NamedHost getNamedHost(DomainHostLocal domainHost) {
        return HaLmRequest.getNamedHost(domainHost.getId(), domainHost.getHostName());
    }

    private static Map<HaLmRequest.Time, Map<HaLmRequest.DC, Long>> getDomainHostsIds(final DomainLocal domainLocal, final Map<HaLmRequest.DC, DomainHostLocal> newDomainHostMap) {
        return HaLmRequest.domainHostMapSupl((time, dc) -> {
            // OLD reads the host currently assigned to the slot through the domain; any other time
            // value reads the new host map.
            if(time == HaLmRequest.Time.OLD) {
                DomainHostLocal oldDomHost = HaLmRequest.domainHostFuncMap.get(dc).apply(domainLocal);
                return oldDomHost == null ? null : oldDomHost.getId();
            } else {
                DomainHostLocal newDomHost = newDomainHostMap.get(dc);
                return newDomHost == null ? null: newDomHost.getId();
            }
        });
    }

    private static Map<HaLmRequest.Time, Map<HaLmRequest.DC, Map<HaLmRequest.Nas, Long>>> getNasesIds(final DomainLocal domainLocal, final Map<HaLmRequest.DC, DomainHostLocal> newDomainHostMap) {
        return HaLmRequest.nasMapSupl((time, dc, nas) -> {
            // The old NAS for the slot and kind is looked up for both times, because a new id is
            // only chosen when an old one exists.
            NASLocal oldNas = HaLmRequest.nasFuncMap.get(dc).get(nas).apply(domainLocal);
            Long oldNasId = oldNas != null ? oldNas.getId() : null;
            if(time == HaLmRequest.Time.OLD) {
                return oldNasId;
            } else {
                // Example: if the domain has no old NAS of this kind in PRIM, the NEW entry for
                // PRIM is null even when the new primary host has a matching NAS.
                return getNasByFlag(oldNasId, newDomainHostMap.get(dc), nas.getFlag());
            }
        });
    }

    /**Clone routing parts with remote host data*/
    @Override
    public HaLmRequest create(HaLmRequest request, String remoteHostName, long remoteHostId) {
        // Copies every field from the given request except the remote host, which is replaced by
        // the given name and id; the target host stays as in the request.
        HaLmRequest.Params params = new HaLmRequest.Params();
        params.setDomainId(request.getDomainId());
        params.setMaxTimeNasSync(request.getMaxTimeNasSync());
        params.setAnnouncementSec(request.getAnnouncementSec());
        // The request exposes maxTime as getMaxSwitchoverTimeMins.
        params.setMaxTime(request.getMaxSwitchoverTimeMins());
        params.setRemoteHost(HaLmRequest.getNamedHost(remoteHostId, remoteHostName));
        params.setTargetHost(HaLmRequest.getNamedHost(request.getTargetHostId(), request.getTargetHostName()));
        // Absent ids in the request become null entries, matching the shape built from entities.
        params.setDomainHostsIds(getDomainHostsIds(request));
        params.setNasesIds(getNasesIds(request));
        params.setTargetFarmId(request.getTargetFarmId());
        params.setTargetPdcNvoipFarmId(request.getTargetPdcNvoipFarmId());
        params.setTargetBdcNvoipFarmId(request.getTargetBdcNvoipFarmId());

        params.setMigrId(request.getMigrId());

        return HaLmRequest.create(params);
    }

    private static Map<HaLmRequest.Time, Map<HaLmRequest.DC, Long>> getDomainHostsIds(HaLmRequest request) {
        return HaLmRequest.domainHostMapSupl((time, dc) -> convert(request.getDomainHostId(time, dc)));
    }

    private static Map<HaLmRequest.Time, Map<HaLmRequest.DC, Map<HaLmRequest.Nas, Long>>> getNasesIds(HaLmRequest request) {
        return HaLmRequest.nasMapSupl((time, dc, nas) -> convert(request.getNasHostId(time, dc, nas)));
    }

    /**
     * Turns an empty OptionalLong into null and a present one into its boxed value.
     */
    private static Long convert(OptionalLong opt) {
        if(opt.isPresent()) {
            return opt.getAsLong();
        } else return null;
    }

    /**
     * Checks slots in DC declaration order and returns the new host of the first slot whose
     * current host id equals remoteHostId; slots without a current host are skipped.
     */
    private static DomainHostLocal getTargetHost(final long remoteHostId, final DomainLocal domainLocal, final Map<HaLmRequest.DC, Function<DomainLocal, DomainHostLocal>> domainHostFuncMap,
                                                 final Map<HaLmRequest.DC, DomainHostLocal> newDomainHostMap) {
        for(HaLmRequest.DC dc: HaLmRequest.DC.values()) {
            Function<DomainLocal, DomainHostLocal> domainHostFunc = domainHostFuncMap.get(dc);
            DomainHostLocal old = domainHostFunc.apply(domainLocal);
            if(old != null && old.getId() == remoteHostId) {
                return newDomainHostMap.get(dc);
            }
        }
        // Reached when the active host holds no slot in the domain.
        return null;
    }
    private static Long getNasByFlag(Long oldNasHostId, DomainHostLocal domainHostLocal, int flag) {
        // A null old ID or a null new host returns null before the new host is touched.
        if(oldNasHostId == null || domainHostLocal == null) return null;
        // The NASes come from the host behind the domain host, not from the domain host itself.
        Collection<NASLocal> nases = CollectionDecorator.genericsCast(domainHostLocal.getHost().getNases());
        for(NASLocal nas: nases) {
            // The first NAS in collection order whose flags include this kind's flag wins; the
            // result is null when none has it.
            if(FlagsUtil.isSet(nas.getFlags(), flag)) {
                return nas.getId();
            }
        }
        return null;
    }

}
