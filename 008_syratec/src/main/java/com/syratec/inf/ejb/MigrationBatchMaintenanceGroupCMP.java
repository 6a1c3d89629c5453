/*
 * Completes MigrationBatchMaintenanceGroupBean as the class the container extends. It gives every
 * EntityBean lifecycle callback an empty body, so loading, storing, activation, passivation and
 * removal are left wholly to the container. It also redeclares the scalar persistent accessors as
 * abstract for the container to implement.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class MigrationBatchMaintenanceGroupCMP extends MigrationBatchMaintenanceGroupBean implements EntityBean {

    /**
     * No derived state needs recomputing after the container loads persistent fields.
     */
    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * The context is not kept, so nothing in this entity can reach it.
     */
    public void setEntityContext(EntityContext ctx) {
    }

    public void unsetEntityContext() {
    }

    /**
     * Removal needs no cleanup; the container deletes the row.
     */
    public void ejbRemove() throws RemoveException {
    }

    /**
     * Only scalar fields are redeclared; the relationship accessors stay abstract as inherited
     * from the bean.
     */
    @Override
    public abstract Long getId();

    @Override
    public abstract void setId(Long id);

    @Override
    public abstract int getMigrationBatchMaintenanceGroupState();

    @Override
    public abstract void setMigrationBatchMaintenanceGroupState(int state);

    @Override
    public abstract Integer getFailedReason();

    @Override
    public abstract void setFailedReason(Integer failedReasonType);

    @Override
    public abstract String getFailedReasonMessage();

    @Override
    public abstract void setFailedReasonMessage(String message);

    @Override
    public abstract Integer getSkippedReason();

    @Override
    public abstract void setSkippedReason(Integer skippedReasonType);

    @Override
    public abstract String getSkippedReasonMessage();

    @Override
    public abstract void setSkippedReasonMessage(String message);

    @Override
    public abstract long getCommittedAt();

    @Override
    public abstract void setCommittedAt(long time);

    @Override
    public abstract Long getForcedAt();

    @Override
    public abstract void setForcedAt(Long time);

    @Override
    public abstract Long getAnnouncementTime();

    @Override
    public abstract void setAnnouncementTime(Long time);

    @Override
    public abstract long getMaxSwitchoverTime();

    @Override
    public abstract void setMaxSwitchoverTime(long time);

    @Override
    public abstract Integer getMigrationDuration();

    @Override
    public abstract void setMigrationDuration(Integer duration);
}
