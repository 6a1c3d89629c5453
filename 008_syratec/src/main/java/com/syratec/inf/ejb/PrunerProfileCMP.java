/*
 * Supplies PrunerProfileBean with lifecycle callbacks and with conversion between its persistent
 * fields and PrunerProfileValue. getPrunerProfileValue builds a fresh value from the current
 * fields and caches it in a field that ejbPassivate clears. setPrunerProfileValue copies a value's
 * name and intervals onto the entity and leaves the id alone. The int setters for the audit log,
 * recording and CRM session intervals called by setPrunerProfileValue are declared in this class.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.PrunerProfileValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class PrunerProfileCMP extends PrunerProfileBean implements EntityBean {
    /**
     * Nothing is linked after creation; the provider relationship is not set here.
     */
    public void ejbPostCreate(PrunerProfileValue value) {
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
        // Drops the last built snapshot, so a pooled instance keeps no state from its previous
        // entity.
        PrunerProfileValue = null;
    }

    public void setEntityContext(EntityContext ctx) {
    }

    public void unsetEntityContext() {
    }

    @Override
    public void ejbRemove() throws RemoveException {
        super.ejbRemove();
    }

    /**
     * Named like its type, so inside this class the name in an expression means this field, while
     * `new PrunerProfileValue(...)` still names the class.
     */
    private PrunerProfileValue PrunerProfileValue = null;

    /**
     * Builds a new snapshot on each call. It copies id, name and the call log, audit log, campaign
     * state, recording, CRM session and account statement intervals.
     */
    @Override
    public PrunerProfileValue getPrunerProfileValue() {
        try {
            // The value object has no setters for the audit log, recording and CRM session
            // intervals, so all fields go through its full constructor.
            PrunerProfileValue = new PrunerProfileValue(getId(), getName(), getCallLogInterval(),
                    getAuditLogInterval(), getCampaignStateInterval(), getRecordingInterval(),
                    getCRMSessionInterval(), getAccountStatementInterval());
        } catch (Exception e) {
            throw new EJBException(e);
        }
        return PrunerProfileValue;
    }

    @Override
    public void setPrunerProfileValue(PrunerProfileValue valueHolder) {
        try {
            // The id is skipped, so applying a value never changes the primary key. A null
            // valueHolder fails on the first getter and surfaces as EJBException. If a later
            // setter throws, the earlier ones have already been applied.
            this.setName(valueHolder.getName());
            this.setCallLogInterval(valueHolder.getCallLogInterval());
            this.setAuditLogInterval(valueHolder.getAuditLogInterval());
            this.setCampaignStateInterval(valueHolder.getCampaignStateInterval());
            this.setRecordingInterval(valueHolder.getRecordingInterval());
            this.setCRMSessionInterval(valueHolder.getCRMSessionInterval());
            this.setAccountStatementInterval(valueHolder.getAccountStatementInterval());
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    @Override
    public abstract Long getId();
    @Override
    public abstract void setId(Long id);
    @Override
    public abstract String getName();
    @Override
    public abstract void setName(String name);
    @Override
    public abstract int getCallLogInterval();
    @Override
    public abstract void setCallLogInterval(int callLogInterval);
    @Override
    public abstract int getAuditLogInterval();
    public abstract void setAuditLogInterval(int auditLogInterval);
    @Override
    public abstract int getCampaignStateInterval();
    @Override
    public abstract void setCampaignStateInterval(int campaignStateInterval);
    @Override
    public abstract int getRecordingInterval();
    public abstract void setRecordingInterval(int recordingInterval);
    @Override
    public abstract int getCRMSessionInterval();
    public abstract void setCRMSessionInterval(int crmSessionInterval);
    @Override
    public abstract int getAccountStatementInterval();
    @Override
    public abstract void setAccountStatementInterval(int accountStatementInterval);
}
