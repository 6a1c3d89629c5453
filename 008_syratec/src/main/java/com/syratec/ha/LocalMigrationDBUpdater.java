/*
 * Moves non-PCO domains off a primary host during a local migration: it reassigns their farm, then
 * their domain and telephony hosts and NAS references for each data center. The injected utils
 * object supplies the hosts, target farm, domain lists, a connection-bound changes collector and a
 * repeater that runs the database work. For every field it changes, the code first records the old
 * and new values in the collector, then applies the new value and a fresh entity version. The farm
 * step yields domain-migrated events, which are stamped with a replication position and a
 * timestamp and returned grouped per cluster.
 */
package com.syratec.ha;

import com.syratec.freedom.FdmEvents;
import com.syratec.freedom.FreedomMetadataPublisher;
import com.syratec.freedom.FreedomNotifier;
import com.syratec.ha.migration.HaLmRequest;
import com.syratec.ha.migration.HaLmRequest.DC;
import com.syratec.ha.migration.HaLmRequest.Nas;
import com.syratec.ha.util.RevisionVersionGenerator;
import com.syratec.inf.interfaces.DomainBeanMetaObject;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.logging.Action;
import com.syratec.logging.Application;
import com.syratec.logging.MetaField;
import com.syratec.util.Pair;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.syratec.ha.migration.HaLmRequest.DC.BACK;
import static com.syratec.ha.migration.HaLmRequest.DC.PRIM;
import static com.syratec.ha.migration.HaLmRequest.Nas.ATTACHMENT;
import static com.syratec.ha.migration.HaLmRequest.Nas.PROMPT;
import static com.syratec.ha.migration.HaLmRequest.Nas.RECORDING;
import static com.syratec.ha.migration.HaLmRequest.Nas.RESOURCE;

public class LocalMigrationDBUpdater {
    private static final Logger LOG = LoggerFactory.getLogger(DBUpdateRepeater.class);

    /**
     * Static lookup tables keyed first by data center (PRIM or BACK) and then by NAS kind or host
     * type, so one loop body serves both data centers without branching on field names.
     */
    private static Map<DC, Map<Nas, MetaField<DomainLocal>>> nasMetaFieldsMap = initNasMetaFieldsMap();
    private static Map<DC, Map<Nas, BiConsumer<DomainLocal, NASLocal>>> nasSeters = initNasSeters();
    private static Map<DC, Map<Type, MetaField<DomainLocal>>> hostMetaFieldsMap = initHostMetaFieldsMap();
    private static Map<DC, Map<Type, BiConsumer<DomainLocal, DomainHostLocal>>> hostSetters = initHostSetters();

    /**
     * DOM selects the domain host field and TEL the telephony host field; both are always set to
     * the same new host.
     */
    private enum Type {DOM, TEL}

    /**
     * These three fields are filled at the start of updateDB and read by farmDbUpdater and
     * dbUpdater, so those methods must not run before it.
     */
    private Long targetFarmId;
    private DomainHostLocal pHost;
    private DomainHostLocal mHost;
    private LocalMigrationDBUpdaterUtilsInt utils;
    private final RevisionVersionGenerator versionGenerator = RevisionVersionGenerator.get();

    /**
     * Must be called before updateDB, which dereferences utils right away; it returns this so
     * calls can be chained.
     */
    public LocalMigrationDBUpdater setUtils(LocalMigrationDBUpdaterUtilsInt utils) {
        this.utils = utils;
        return this;
    }

    /**
     * The SatLogger is handed to the repeater, which supplies the Connection; the farm update runs
     * before the host and NAS updates, and both write through the same collector.
     */
    public List<Pair<FreedomMetadataPublisher.RabbitMQCluster, Collection<FreedomMetadataPublisher.Event>>> updateDB() {
        pHost = utils.getPrimHost();
        mHost = utils.getMaintHost();
        targetFarmId = utils.getTargetFarmId();

        FdmEvents events = utils.getRepeater().setAttempt(
                createSatLogger().setHandler(collector -> {
                    FdmEvents ev = farmDbUpdater(collector);
                    dbUpdater(collector);
                    return ev;
                })
        ).handle();
        // The position and timestamp are taken only after the database work returns, and every
        // produced event carries them.
        String pos = utils.generatePosition();
        long posTime = System.currentTimeMillis();
        LOG.info("replication position {} and timestamp {} of events was set", pos, posTime);
        return events.produceEvents(pos, posTime);
    }

    private LocalMigrationDBUpdater.SatLogger createSatLogger() {
        return new LocalMigrationDBUpdater.SatLogger();
    }

    // Runs the handler with a changes collector bound to the given connection and closes the collector afterwards.
    private class SatLogger implements DBUpdateRepeater.FuncWithExc<Connection, Exception, FdmEvents> {
        /**
         * Set through setHandler before apply is called; apply passes the handler's result back to
         * the repeater.
         */
        private Function<DomainChangesCollector, FdmEvents> handler;

        public LocalMigrationDBUpdater.SatLogger setHandler(Function<DomainChangesCollector, FdmEvents> handler) {
            this.handler = handler;
            return this;
        }

        @Override
        public FdmEvents apply(Connection conn) throws Exception {
            // Try-with-resources closes the collector even when the handler throws, and the
            // exception still reaches the caller.
            try (DomainChangesCollector collector = utils.getChangesCollector(Application.VCC, Action.MAINTENANCE, conn)) {
                return handler.apply(collector);
            }
        }
    }


    private void dbUpdater(DomainChangesCollector collector) {
        LOG.debug("about to switch non-PCO domains to core host " + mHost.getHostName());
        // Runs the per-data-center update once for each DC constant; the lookup tables hold
        // entries for PRIM and BACK.
        for (DC dc : DC.values()) {
            update(dc, utils, collector);
        }
    }

    private void update(DC dc, LocalMigrationDBUpdaterUtilsInt utils, DomainChangesCollector collector) {
        // The new host and NASes are fetched once per data center and shared by every domain
        // updated in that pass.
        DomainHostLocal domainHost = utils.getNewDomainHost(dc);
        Map<Nas, Optional<NASLocal>> nases = getNewNases(dc, utils);
        // The collecting lambda runs before the applying one for each domain, because it reads the
        // current host, NAS and entity version from the domain; swapping them would log the new
        // values as the old ones.
        updateDomains(
                utils.getDomainsWithChangesOn(dc),
                (d, newEntityVersion) -> {
                    collectDomainHostChanges(domainHost, collector, dc, d);
                    collectNasChanges(nases, collector, dc, d);
                    collectEntityChanges(collector, d, newEntityVersion);
                },
                (d, newEntityVersion) -> {
                    setHost(dc, domainHost, d); // set domain host
                    setNases(dc, nases, d); // set NASes
                    d.setEntityVersion(newEntityVersion);
                }
        );
    }

    private static void setHost(DC dc, DomainHostLocal domainHost, DomainLocal domain) {
        // Both types get the same domainHost, so the domain host and telephony host of this data
        // center end up identical.
        for (Type type : Type.values()) {
            hostSetters.get(dc).get(type).accept(domain, domainHost);
        }
    }

    private static void collectDomainHostChanges(DomainHostLocal domainHost, DomainChangesCollector collector, DC dc, DomainLocal domain) {
        for (Type type : Type.values()) {
            // The old value comes from HaLmRequest.domainHostFuncMap for this data center and is
            // the same for DOM and TEL, so both logged changes show one old host and one new host.
            addFieldUpdateDomainHost(domain, collector, hostMetaFieldsMap.get(dc).get(type), HaLmRequest.domainHostFuncMap.get(dc).apply(domain), domainHost);
        }
    }

    private static void setNases(DC dc, Map<Nas, Optional<NASLocal>> nases, DomainLocal domain) {
        for (Nas nas : Nas.values()) {
            // A NAS kind whose Optional is empty is left unchanged on the domain;
            // collectNasChanges applies the same filter, so what is logged matches what is set.
            nases.get(nas).ifPresent(newNas -> setNas(dc, nas, domain, newNas));
        }
    }

    private static void setNas(DC dc, Nas nas, DomainLocal domain, NASLocal newNas) {
        nasSeters.get(dc).get(nas).accept(domain, newNas);
    }

    private static void collectNasChanges(Map<Nas, Optional<NASLocal>> nases, DomainChangesCollector collector, DC dc, DomainLocal domain) {
        for (Nas nas : Nas.values()) {
            // The new NAS is always present here, while the old one read from the domain may be
            // null, which addFieldUpdateNas handles.
            nases.get(nas).ifPresent(newNas -> addFieldUpdateNas(domain, collector, getNasMetaField(dc, nas), getOldNas(dc, nas, domain), newNas));
        }
    }

    private static void collectEntityChanges(DomainChangesCollector collector, DomainLocal domain, String newEntityVersion) {
        collector.addSimpleFieldUpdate(domain, DomainBeanMetaObject.META_OBJECT.ENTITYVERSION_META_FIELD, domain.getEntityVersion(), newEntityVersion);
    }

    private static MetaField<DomainLocal> getNasMetaField(DC dc, Nas nas) {
        return nasMetaFieldsMap.get(dc).get(nas);
    }

    private static NASLocal getOldNas(DC dc, Nas nas, DomainLocal domain) {
        return HaLmRequest.nasFuncMap.get(dc).get(nas).apply(domain);
    }

    /**
     * Builds a map with one entry for each Nas constant, so the nases.get(nas) calls in the set
     * and collect loops always find a key, though its Optional may be empty.
     */
    private static Map<Nas, Optional<NASLocal>> getNewNases(DC dc, LocalMigrationDBUpdaterUtilsInt utils) {
        Map<Nas, Optional<NASLocal>> nasMap = new HashMap<>();
        for (Nas nas : Nas.values()) {
            nasMap.put(nas, utils.getNewNas(dc, nas));
        }
        return nasMap;
    }

    /**
     * PCO domains are skipped with no log entry or change; every other domain gets its own newly
     * generated revision key, which is passed to both callbacks so the logged and applied versions
     * match.
     */
    private void updateDomains(Collection<DomainLocal> domains, BiConsumer<DomainLocal, String> updateCollector, BiConsumer<DomainLocal, String> updater) {
        for (DomainLocal d : domains) {
            LOG.info("updating domain " + d.getName());
            if (d.isPCODomain()) {
                LOG.info("skip PCO domain.");
                continue;
            }
            String newEntityVersion = versionGenerator.generateRevisionVersionKey();
            updateCollector.accept(d, newEntityVersion);
            updater.accept(d, newEntityVersion);
        }
    }

    private static void addFieldUpdateDomainHost(DomainLocal domain, DomainChangesCollector collector, MetaField<?> metaField, DomainHostLocal oldHost, DomainHostLocal newHost) {
        // The old host is dereferenced without a null check, so the domain must already have a
        // host for this data center.
        collector.addLookupFieldUpdate(domain, metaField,
                oldHost.getId().toString(), oldHost.getHost().getName(),
                newHost.getId().toString(), newHost.getHost().getName());
    }

    private static void addFieldUpdateNas(DomainLocal domain, DomainChangesCollector collector, MetaField<?> metaField, NASLocal oldNas, NASLocal newNas) {
        // Null is passed for both the old id and the old name when the domain had no NAS of this
        // kind before.
        collector.addLookupFieldUpdate(domain, metaField,
                oldNas == null ? null : oldNas.getId().toString(), oldNas == null ? null : oldNas.getName(),
                newNas.getId().toString(), newNas.getName());
    }

    private FdmEvents farmDbUpdater(DomainChangesCollector collector) {
        // With no target farm id, farm stays null and domains keep their current farm, yet an
        // event is still added for each non-PCO domain.
        FarmLocal farm = targetFarmId == null ? null : utils.getFarm(targetFarmId);
        LOG.debug("about to switch non-PCO domains to farm {} ({})", targetFarmId, farm == null ? null : farm.getName());
        // Only domains deployed on the primary host are read here, not the per-data-center lists
        // used by dbUpdater.
        Collection<DomainLocal> domains = utils.getDeployedDomainsWithFarmOnHost(pHost);
        FdmEvents events = utils.createFdmEventsByReadOnlyDatabase();
        for (DomainLocal d : domains) {
            if (d.isPCODomain()) {
                continue;
            }
            Long oldFarmId = d.getFarm().getId();
            // Example: a domain on farm 7 with target farm 9 gives old 7 and new 9; with no target
            // farm both are 7.
            Long newFarmId = farm != null ? farm.getId() : oldFarmId;
            if (farm != null) {
                // A domain that dbUpdater also updates gets a second revision key later, and that
                // later key is the one left on the domain.
                String newEntityVersion = versionGenerator.generateRevisionVersionKey();
                collector.addLookupFieldUpdate(d, DomainBeanMetaObject.META_OBJECT.FARM_META_FIELD,
                        d.getFarm() == null ? "null" : d.getFarm().getId().toString(), d.getFarm() == null ? "null" : d.getFarm().getName(),
                        farm.getId().toString(), farm.getName());
                collector.addSimpleFieldUpdate(d, DomainBeanMetaObject.META_OBJECT.ENTITYVERSION_META_FIELD,
                        d.getEntityVersion() == null ? "null" : d.getEntityVersion().toString(),
                        newEntityVersion);
                d.setFarm(farm);
                d.setEntityVersion(newEntityVersion);
            }
            // The set removes duplicates, so in the example above it holds {7, 9} for a real move
            // and just {7} when the farm is unchanged, and each farm receives the event once.
            Set<Long> publishToFarms = Sets.newHashSet(oldFarmId, newFarmId);
            // The event carries the primary and maintenance host ids taken from pHost and mHost,
            // which updateDB must have set.
            FreedomMetadataPublisher.Event event = FreedomNotifier.createDomainMigratedEvent(d.getId(),
                    oldFarmId, newFarmId,
                    pHost.getHost().getId(), mHost.getHost().getId());
            events.add(event, publishToFarms);
            LOG.info("updated domain {} farm from {} to {}", d.getId(), oldFarmId, newFarmId);
        }
        return events;
    }

    private static Map<DC, Map<Nas, MetaField<DomainLocal>>> initNasMetaFieldsMap() {
        // The initial capacities match the two data centers and the four NAS kinds filled in
        // below.
        Map<DC, Map<Nas, MetaField<DomainLocal>>> dcMap = new HashMap<>(2);
        Map<Nas, MetaField<DomainLocal>> primNasMap = new HashMap<>(4);
        primNasMap.put(RECORDING, DomainBeanMetaObject.META_OBJECT.RECORDINGSNAS_META_FIELD);
        primNasMap.put(PROMPT, DomainBeanMetaObject.META_OBJECT.PROMPTSNAS_META_FIELD);
        primNasMap.put(RESOURCE, DomainBeanMetaObject.META_OBJECT.RESOURCESNAS_META_FIELD);
        primNasMap.put(ATTACHMENT, DomainBeanMetaObject.META_OBJECT.ATTACHMENTSNAS_META_FIELD);
        dcMap.put(PRIM, primNasMap);
        Map<Nas, MetaField<DomainLocal>> backNasMap = new HashMap<>(4);
        // For the BACK data center each NAS kind maps to the backup-data-center field of the same
        // kind.
        backNasMap.put(RECORDING, DomainBeanMetaObject.META_OBJECT.BACKUPDATACENTERRECORDINGSNAS_META_FIELD);
        backNasMap.put(PROMPT, DomainBeanMetaObject.META_OBJECT.BACKUPDATACENTERPROMPTSNAS_META_FIELD);
        backNasMap.put(RESOURCE, DomainBeanMetaObject.META_OBJECT.BACKUPDATACENTERRESOURCESNAS_META_FIELD);
        backNasMap.put(ATTACHMENT, DomainBeanMetaObject.META_OBJECT.BACKUPDATACENTERATTACHMENTSNAS_META_FIELD);
        dcMap.put(BACK, backNasMap);
        return dcMap;
    }

    /**
     * The setters mirror initNasMetaFieldsMap entry for entry, so the field that is logged and the
     * field that is set always match.
     */
    private static Map<DC, Map<Nas, BiConsumer<DomainLocal, NASLocal>>> initNasSeters() {
        Map<DC, Map<Nas, BiConsumer<DomainLocal, NASLocal>>> dcMap = new HashMap<>(2);
        Map<Nas, BiConsumer<DomainLocal, NASLocal>> primNasMap = new HashMap<>(4);
        primNasMap.put(RECORDING, (d, nas) -> d.setRecordingsNas(nas));
        primNasMap.put(PROMPT, (d, nas) -> d.setPromptsNas(nas));
        primNasMap.put(RESOURCE, (d, nas) -> d.setResourcesNas(nas));
        primNasMap.put(ATTACHMENT, (d, nas) -> d.setAttachmentsNas(nas));
        dcMap.put(PRIM, primNasMap);
        Map<Nas, BiConsumer<DomainLocal, NASLocal>> backNasMap = new HashMap<>(4);
        backNasMap.put(RECORDING, (d, nas) -> d.setBackupDataCenterRecordingsNas(nas));
        backNasMap.put(PROMPT, (d, nas) -> d.setBackupDataCenterPromptsNas(nas));
        backNasMap.put(RESOURCE, (d, nas) -> d.setBackupDataCenterResourcesNas(nas));
        backNasMap.put(ATTACHMENT, (d, nas) -> d.setBackupDataCenterAttachmentsNas(nas));
        dcMap.put(BACK, backNasMap);
        return dcMap;
    }

    /**
     * Gives the audit fields for the domain and telephony hosts in each data center, read by
     * collectDomainHostChanges.
     */
    private static Map<DC, Map<Type, MetaField<DomainLocal>>> initHostMetaFieldsMap() {
        Map<DC, Map<Type, MetaField<DomainLocal>>> dcMap = new HashMap<>(2);
        Map<Type, MetaField<DomainLocal>> primMap = new HashMap<>(2);
        primMap.put(Type.DOM, DomainBeanMetaObject.META_OBJECT.DOMAINHOST_META_FIELD);
        primMap.put(Type.TEL, DomainBeanMetaObject.META_OBJECT.TELEPHONYHOST_META_FIELD);
        dcMap.put(PRIM, primMap);
        Map<Type, MetaField<DomainLocal>> backMap = new HashMap<>(2);
        backMap.put(Type.DOM, DomainBeanMetaObject.META_OBJECT.BACKUPDCDOMAINHOST_META_FIELD);
        backMap.put(Type.TEL, DomainBeanMetaObject.META_OBJECT.BACKUPDCTELEPHONYHOST_META_FIELD);
        dcMap.put(BACK, backMap);
        return dcMap;
    }

    /**
     * Gives the setters that match initHostMetaFieldsMap, used by setHost with the same DC and
     * Type keys.
     */
    private static Map<DC, Map<Type, BiConsumer<DomainLocal, DomainHostLocal>>> initHostSetters() {
        Map<DC, Map<Type, BiConsumer<DomainLocal, DomainHostLocal>>> dcMap = new HashMap<>(2);
        Map<Type, BiConsumer<DomainLocal, DomainHostLocal>> primMap = new HashMap<>(2);
        primMap.put(Type.DOM, (d, host) -> d.setDomainHost(host));
        primMap.put(Type.TEL, (d, host) -> d.setTelephonyHost(host));
        dcMap.put(PRIM, primMap);
        Map<Type, BiConsumer<DomainLocal, DomainHostLocal>> backMap = new HashMap<>(2);
        backMap.put(Type.DOM, (d, host) -> d.setBackupDCDomainHost(host));
        backMap.put(Type.TEL, (d, host) -> d.setBackupDCTelephonyHost(host));
        dcMap.put(BACK, backMap);
        return dcMap;
    }
}
