/*
 * Declares what a local-migration DB update needs from its environment: host, domain and farm
 * lookups, per-DC domain host, NAS and domain changes resolved from a request, a changes collector
 * bound to a connection, a replication position, an update repeater and FdmEvents read from the
 * read-only database.
 */
package com.syratec.ha;

import com.syratec.freedom.FdmEvents;
import com.syratec.ha.migration.HaLmRequest.DC;
import com.syratec.ha.migration.HaLmRequest.Nas;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.logging.Action;
import com.syratec.logging.Application;

import java.sql.Connection;
import java.util.Collection;
import java.util.Optional;

public interface LocalMigrationDBUpdaterUtilsInt {

    DomainHostLocal getMaintHost();

    DomainHostLocal getPrimHost();

    DomainChangesCollector getChangesCollector(Application app, Action action, Connection conn);

    Collection<DomainLocal> getDeployedDomainsWithFarmOnHost(DomainHostLocal domainHost);

    DomainHostLocal getNewDomainHost(DC dc);

    Optional<NASLocal> getNewNas(DC dc, Nas nas);

    Collection<DomainLocal> getDomainsWithChangesOn(DC dc);

    FarmLocal getFarm(Long farmId);

    Long getTargetFarmId();

    String generatePosition();

    DBUpdateRepeater getRepeater();

    FdmEvents createFdmEventsByReadOnlyDatabase();

}
