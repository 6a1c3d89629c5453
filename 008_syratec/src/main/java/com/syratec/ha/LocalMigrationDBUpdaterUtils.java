/*
 * Turns a local-migration request into the database entities that a DB updater works with.
 * setRequest copies the domain id, the remote and target host names and the target farm id. For
 * each DC it then looks up the domain host and the NAS entries whose new id in the request differs
 * from the old one, and marks which DCs carry domain changes. The getters read this stored state,
 * so setRequest must run before they are used. Finder and creation failures are rethrown as
 * RuntimeInfException with an empty message.
 */
package com.syratec.ha;

import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication2.impl.DBUtils;
import com.syratec.freedom.FdmEvents;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.ha.migration.HaLmRequest;
import com.syratec.ha.migration.HaLmRequest.DC;
import com.syratec.ha.migration.HaLmRequest.Nas;
import com.syratec.ha.migration.HaLmRequest.Time;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.RuntimeInfException;
import com.syratec.logging.Action;
import com.syratec.logging.Application;
import com.syratec.logging.TransactionChangesCollector;
import com.syratec.util.CollectionDecorator;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.stream.Collectors;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.apache.commons.collections15.CollectionUtils;

/**
 * Holds the state of one request, so get() builds a fresh instance on every call instead of
 * sharing one.
 */
public class LocalMigrationDBUpdaterUtils implements LocalMigrationDBUpdaterUtilsInt {

    private long domainId;
    private String primHost;
    private String maintHost;
    private Long targetFarmId;

    private Map<DC, Collection<DomainLocal>> domainsWithChangesMap;
    private Map<DC, DomainHostLocal> newDomainHostsMap;
    private Map<DC, Map<Nas, NASLocal>> newNasesMap;
    private final LocalHomes localHomes;

    private LocalMigrationDBUpdaterUtils() {
        this(LocalHomes.get());
    }

    /**
     * Accepts any LocalHomes; the private no-arg constructor passes LocalHomes.get().
     */
    LocalMigrationDBUpdaterUtils(LocalHomes localHomes) {
        this.localHomes = localHomes;
    }

    public static LocalMigrationDBUpdaterUtils get() {
        return new LocalMigrationDBUpdaterUtils();
    }

    @Override
    public DomainHostLocal getMaintHost() {
        try {
            // maintHost is the request's target host name, so this finds nothing useful before
            // setRequest has run.
            return localHomes.getDomainHostHomeThis(true).findByHostName(maintHost);
        } catch (FinderException e) {
            throw new RuntimeInfException("", e);
        }
    }

    @Override
    public DomainHostLocal getPrimHost() {
        try {
            // primHost comes from the request's remote host name.
            return localHomes.getDomainHostHomeThis(true).findByHostName(primHost);
        } catch (FinderException e) {
            throw new RuntimeInfException("", e);
        }
    }

    @Override
    public DomainChangesCollector getChangesCollector(Application app, Action action, Connection conn) {
        return new DomainChangesCollector(new TransactionChangesCollector(null, app, action, null), conn);
    }

    @Override
    public Collection<DomainLocal> getDeployedDomainsWithFarmOnHost(DomainHostLocal host) {
        try {
            // Domains that have a farm on the host are intersected with those the HA status
            // reports as deployed there, and the result is then narrowed to the request's domain
            // id.
            Collection<DomainLocal> domainsWithFarm = CollectionDecorator.genericsCast(localHomes.getDomainHomeThis(true).findDomainsWithFarmOnDomainHost(host.getId()));
            HAStatusLocal haStatus = localHomes.getHAStatusHomeThis().create();
            Collection<DomainLocal> deployedDomains = CollectionDecorator.genericsCast(haStatus.getDeployedDomains(host));
            return CollectionUtils.intersection(domainsWithFarm, deployedDomains).stream()
                    .filter(domain -> domain.getId().equals(domainId))
                    .collect(Collectors.toList());
        } catch (FinderException | CreateException e) {
            throw new RuntimeInfException("", e);
        }
    }

    @Override
    public FarmLocal getFarm(Long farmId) {
        try {
            return localHomes.getFarmHomeThis(true).findByPrimaryKey(farmId);
        } catch (FinderException e) {
            throw new RuntimeInfException("", e);
        }
    }

    @Override
    public Long getTargetFarmId() {
        return targetFarmId;
    }

    /**
     * Order matters here: newDomainHostsMap must be filled before getDomainsWithChangesMap runs,
     * because that method reads it to decide which DCs get the domain.
     */
    public LocalMigrationDBUpdaterUtils setRequest(HaLmRequest request) {
        domainId = request.getDomainId();
        primHost = request.getRemoteHostName();
        maintHost = request.getTargetHostName();
        newDomainHostsMap = getNewDomainHostMap(request);
        newNasesMap = getNewNasesMap(request);
        domainsWithChangesMap = getDomainsWithChangesMap(Arrays.asList(getDomainById(request.getDomainId())));
        targetFarmId = request.getTargetFarmId();
        return this;
    }

    /**
     * For example, old id 5 and new id 7 map the DC to host 7. Ids 5 and 5 add no entry, and
     * neither does an old id 5 with an empty new id.
     */
    private Map<DC, DomainHostLocal> getNewDomainHostMap(HaLmRequest request) {
        Map<DC, DomainHostLocal> map = new HashMap<>(2);
        for (DC dc : DC.values()) {
            OptionalLong oldDomainHostId = request.getDomainHostId(Time.OLD, dc);
            OptionalLong newDomainHostId = request.getDomainHostId(Time.NEW, dc);
            getNewIfNotEqual(oldDomainHostId, newDomainHostId).ifPresent(hostId -> {
                DomainHostLocal local = map.put(dc, getDomainHostById(hostId));
            });
        }
        return map;
    }

    private Map<DC, Map<Nas, NASLocal>> getNewNasesMap(HaLmRequest request) {
        Map<DC, Map<Nas, NASLocal>> dcMap = new HashMap<>(2);
        for (DC dc : DC.values()) {
            // Every DC gets a map here, possibly empty, so the newNasesMap.get(dc) call in
            // getNewNas is not null for any DC value once setRequest has run.
            Map<Nas, NASLocal> nasMap = new HashMap<>(4);
            for (Nas nas : Nas.values()) {
                OptionalLong oldNasHostId = request.getNasHostId(Time.OLD, dc, nas);
                OptionalLong newNasHostId = request.getNasHostId(Time.NEW, dc, nas);
                getNewIfNotEqual(oldNasHostId, newNasHostId).ifPresent(hostId -> {
                    NASLocal local = nasMap.put(nas, getNasById(hostId));
                });
            }
            dcMap.put(dc, nasMap);
        }
        return dcMap;
    }

    private Map<DC, Collection<DomainLocal>> getDomainsWithChangesMap(Collection<DomainLocal> domains) {
        Map<DC, Collection<DomainLocal>> map = new HashMap<>();
        for (DC dc : DC.values()) {
            // A DC with no new domain host gets an empty list. Any other DC shares the same
            // domains collection.
            map.put(dc, newDomainHostsMap.get(dc) == null ? Collections.emptyList() : domains);
        }
        return map;
    }

    private DomainHostLocal getDomainHostById(long domainHostId) {
        try {
            return localHomes.getDomainHostHomeThis(true).findByPrimaryKey(domainHostId);
        } catch (FinderException e) {
            throw new RuntimeInfException("", e);
        }
    }

    private NASLocal getNasById(long id) {
        try {
            return localHomes.getNASHomeThis(true).findByPrimaryKey(id);
        } catch (FinderException e) {
            throw new RuntimeInfException("", e);
        }
    }

    private DomainLocal getDomainById(long id) {
        try {
            return localHomes.getDomainHomeThis(true).findById(id);
        } catch (FinderException e) {
            throw new RuntimeInfException("", e);
        }
    }

    // Yields the new id only when it differs from the old one.
    private static OptionalLong getNewIfNotEqual(OptionalLong oldOpt, OptionalLong newOpt) {
        // OptionalLong.equals compares presence and value, so two empty ids also count as equal
        // and give empty.
        if (oldOpt.equals(newOpt)) {
            return OptionalLong.empty();
        }
        return newOpt;
    }

    @Override
    public String generatePosition() {
        try {
            // The position is generated against the application data source.
            return DBUtils.generatePosition(DBCon.getAppDS(true));
        } catch (ReplicationException | NamingException e) {
            throw new RuntimeInfException("", e);
        }
    }

    @Override
    public DBUpdateRepeater getRepeater() {
        return DBUpdateRepeater.get();
    }

    @Override
    public FdmEvents createFdmEventsByReadOnlyDatabase() {
        return FdmEvents.createByReadOnlyDatabase();
    }

    @Override
    public DomainHostLocal getNewDomainHost(DC dc) {
        // Returns null for a DC whose domain host did not change.
        return newDomainHostsMap.get(dc);
    }

    @Override
    public Optional<NASLocal> getNewNas(DC dc, Nas nas) {
        // Empty when the request leaves that NAS unchanged for the DC.
        return Optional.ofNullable(newNasesMap.get(dc).get(nas));
    }

    @Override
    public Collection<DomainLocal> getDomainsWithChangesOn(DC dc) {
        // Returns an empty list rather than null for a DC without a new domain host.
        return domainsWithChangesMap.get(dc);
    }
}
