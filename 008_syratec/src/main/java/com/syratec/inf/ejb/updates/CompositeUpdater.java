/*
 * Groups several updaters so they are checked, configured and run as one unit. The composite's
 * version check passes if any child's passes, and run then re-checks and runs each child in
 * insertion order. Children must be added before setParams, setContext or setMaxRelease, because
 * those calls copy their arguments only to the children present at that moment.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.ejb.DBObjectVersionManager;
import com.syratec.inf.ejb.LocalIdsCache;
import com.syratec.inf.ejb.Release;
import com.syratec.util.FieldAppender;

import java.util.ArrayList;
import java.util.List;

import org.jboss.logging.Logger;

public class CompositeUpdater extends Updater
{
    @FieldAppender.Ignore
    private final List<Updater> updaters = new ArrayList<>();

    public CompositeUpdater()
    {
        // Composites run during domain sync by default, and checkVersion reads this flag.
        runOnDomainSync = true;
    }

    public CompositeUpdater(Updater... updaters)
    {
        this();

        for (Updater updater : updaters)
            add(updater);
    }

    @Override
    public boolean checkVersion()
    {
        // During domain sync, a composite with runOnDomainSync cleared is skipped before any child
        // is consulted.
        if (isDomainSyncStage() && !runOnDomainSync)
            return false;

        for (Updater updater : updaters)
        {
            if (updater.checkVersion())
                return true;
        }

        return false;
    }

    @Override
    public boolean isCompound()
    {
        return true;
    }

    @Override
    public void setUpdateError()
    {
    }

    @Override
    public void setUpdateSuccess()
    {
    }

    public CompositeUpdater add(Updater updater)
    {
        updaters.add(updater);

        return this;
    }

    @Override
    public void run() throws Throwable
    {
        ArrayList<Updater> successfulUpdates = new ArrayList<>();

        for (Updater updater : updaters)
        {
            if (log.isDebugEnabled())
                log.debug("    SUBUPDATE: " + updater);

            try
            {
                // Children whose own version check fails are skipped, while the others still run.
                if (!updater.checkVersion())
                    continue;

                updater.runInternal();
                successfulUpdates.add(updater);
            }
            catch (Exception e)
            {
                // On the first Exception, only the failing child is marked as an error, and the
                // method returns. Children that ran earlier in this call never receive
                // setUpdateSuccess, and later children never run.
                log.error("Exception while running subupdate " + updater, e);
                // terminate all updates at the first exception
                updater.setUpdateError();
                return;
            }
        }

        // Success is recorded only after every child has finished, so no child is marked
        // successful if a later one fails.
        for (Updater updater : successfulUpdates)
            updater.setUpdateSuccess();
    }

    @Override
    public void setParams(Logger log, String name, Release release, ReleaseVersionCounter versions, long domainIdFilter)
    {
        super.setParams(log, name, release, versions, domainIdFilter);

        for (Updater updater : updaters)
        {
            updater.setParams(log, name, release, versions, domainIdFilter);
        }
    }

    @Override
    public void setContext(DBObjectVersionManager dbObjVerMan, LocalIdsCache localIdsCache)
    {
        super.setContext(dbObjVerMan, localIdsCache);

        for (Updater updater : updaters)
        {
            updater.setContext(dbObjVerMan, localIdsCache);
        }
    }

    @Override
    public Updater setMaxRelease(Release maxRelease)
    {
        super.setMaxRelease(maxRelease);

        for (Updater updater : updaters)
        {
            updater.setMaxRelease(maxRelease);
        }

        return this;
    }

    public List<Updater> getUpdaters()
    {
        // Returns the live list, so changes made by callers affect later runs.
        return updaters;
    }
}
