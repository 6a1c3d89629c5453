/*
 * Abstract base for DB executors that keeps the restrictions given at construction for subclasses
 * and supplies default bodies for replication waiting and batch queuing; subclasses must supply
 * canBeCanceled.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import com.syratec.cc.campaign.nlm.Assert;
import com.syratec.cc.campaign.nlm.db.DbExecutor;
import com.syratec.cc.campaign.nlm.db.DbReplicationWaitress;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;

import java.io.IOException;

/**
 * The class is the base class for executors.
 */
public abstract class DbBaseExecutor implements DbExecutor {
    protected final RestrictionsImpl effectiveRestrictions;

    @Override
    public void setupReplicationPositionWaiter(DbReplicationWaitress waitress, boolean breakExecutionOnDelay) {
        // Any subclass that is given a replication waiter must override this, or the call throws.
        throw new IllegalStateException("Method is not implemented");
    }

    protected abstract boolean canBeCanceled();

    @Override
    public void addQueryToBatch(QueryType qt, Object... params) throws IOException {
        Assert.assertTrue(false, "The method is not supported");
    }

    public DbBaseExecutor(RestrictionsImpl restrictions) {
        this.effectiveRestrictions = restrictions;
    }
}
