/*
 * Runs legacy updaters in the order they were added. add tags each one with a single-version
 * counter, Release.PRE_R72, the name "Update#<version>" and the domain filter. run first gives
 * every updater its context, then passes each through runUpdate, calling flushUpdates after each
 * one. It finishes by closing id-factory partition 0 and calling checkErrorFlags. runUpdate skips
 * updaters that sync rules or version checks exclude, and records each updater's success or error
 * on the updater rather than rethrowing.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.ejb.DBObjectVersionManager;
import com.syratec.inf.ejb.EJBService;
import com.syratec.inf.ejb.LocalIdsCache;
import com.syratec.inf.ejb.Release;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.util.FieldAppender;

import java.util.ArrayList;
import java.util.HashSet;

import org.jboss.logging.Logger;

/**
 * Transitional-stable class used to support legacy updates.
 */
public class LegacyUpdaterManager {
    /**
     * The logger uses the EJBService category, so these messages appear under that class's name.
     */
    private static final Logger log = Logger.getLogger(EJBService.class);

    private final DBObjectVersionManager dbObjVerMan;

    final private ArrayList<Updater> updates = new ArrayList<Updater>();

    private final LocalIdsCache localIdsCache;

    /**
     * Zero means startup mode. Any other value puts the manager in the domain-sync stage, as set
     * in the constructor.
     */
    protected long domainIdFilter = 0;

    @FieldAppender.Ignore
    protected boolean domainSyncStage = false;

    public boolean isDomainSyncStage() {
        return domainSyncStage;
    }

    public LegacyUpdaterManager(DBObjectVersionManager dbObjVerMan, LocalIdsCache liCache, long domain_filter) {
        this.dbObjVerMan = dbObjVerMan;
        this.localIdsCache = liCache;
        this.domainIdFilter = domain_filter;
        // Example: a filter of 0 makes every updater eligible, while a filter of 42 runs only
        // updaters with runOnDomainSync set, plus compound ones.
        this.domainSyncStage = domain_filter!=0; // true - to enable application of intermediate updates only	
    }

    public void add(int versionTruncated, Updater updater) {
        final LegacyReleaseVersionCounter versions = new LegacyReleaseVersionCounter(versionTruncated);
        // The version is truncated to one slot; for example 15 yields the name "Update#15" and a
        // counter whose every index reports 15.
        updater.setParams(log, "Update#" + versionTruncated, Release.PRE_R72, versions, this.domainIdFilter); // it's compatible with pre-72 legacy releases
        updates.add(updater);
    }

    /**
     * Runs all legacy updates in the order they were added
     *
     * @throws Throwable
     */
    public void run() throws Throwable {
        // The context is attached to all updaters before the first one runs.
        for (Updater update : updates) {
            update.setContext(dbObjVerMan, localIdsCache);
        }

        log.info("LegacyUpdaterManager: update list size is " + updates.size());

        HashSet<Release> usedReleases = new HashSet<Release>();
        for (Updater update : updates) {
            usedReleases.add(update.getRelease());
        }

        for (Updater update : updates) {
            log.info("check legacy update " + update.getVersions().getVersion(0) + " \"" + update.name + "\" ");
            runUpdate(update);
            // flushUpdates runs after every updater, whether that updater ran, was skipped, or
            // failed.
            dbObjVerMan.flushUpdates();
        }

        log.info("LegacyUpdateManager has finished updates.");
        IdFactory.closeFactoryForPartition(0L);
        dbObjVerMan.checkErrorFlags();
    }

    /**
     * Runs update
     *
     * @param updater to run
     * @throws Throwable
     */
    public void runUpdate(Updater updater) throws Throwable {

        // Compound updaters pass this check even during domain sync; their nested updaters are
        // treated as one unit at this step.
        if (!updater.isCompound() && this.isDomainSyncStage() && !updater.runOnDomainSync) { // if we are on actual domain sync stage, ignore update which are not enabled at run-time
            if (log.isTraceEnabled()) {
                log.trace("Skipping update, since it's enabled only for startup: " + updater);
            }
            return;                    // consider nested updaters as single-atomic on this step
        }
        if (!updater.checkVersion()) {
            if (log.isTraceEnabled()) {
                log.trace("Version check failed for update: " + updater);
            }
            return;
        }

        if (!updater.isCompound()) {
            log.info("Running update \"" + updater.name + "\" " + updater.getVersions().getVersion(0));
        }

        try {
            long startTime = System.currentTimeMillis();
            updater.runInternal();
            long duration = System.currentTimeMillis() - startTime;
            // Only runs longer than 100 ms are logged, and only when debug is enabled.
            if (log.isDebugEnabled() && duration > 100) {
                log.debug("Update '" + updater.getName() + "' v " + updater.getVersions().getVersion(0) + " took " + duration + " ms");
            }
            updater.setUpdateSuccess();
        } catch (Throwable e) {
            log.error("Exception while processing update '" + updater.getName() + "' for release " + updater.getRelease() + "( version: " + updater.getVersions().getVersion(0) + " ) ", e);
            updater.setUpdateError();
        }
    }

}
