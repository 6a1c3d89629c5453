/*
 * Declares a pruner profile as a container-managed entity: a name, integer intervals, a collection
 * of accounts and a link to its provider. ejbCreate draws the id and fills the remaining fields
 * through setPrunerProfileValue, which PrunerProfileCMP implements.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.PrunerProfileValue;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

public abstract class PrunerProfileBean
        implements EntityBean {
    private static final Logger log = Logger.getLogger(PrunerProfileBean.class);

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract int getCallLogInterval();

    public abstract void setCallLogInterval(int callLogInterval);

    public abstract int getAuditLogInterval();

    public abstract void seAuditLogInterval(int auditLogInterval);

    public abstract int getCampaignStateInterval();

    public abstract void setCampaignStateInterval(int campaignStateInterval);

    public abstract int getRecordingInterval();

    public abstract void setRecordingInterval(String recordingInterval);

    public abstract int getCRMSessionInterval();

    public abstract void setCRMSessionInterval(String crmSessionInterval);

    public abstract int getAccountStatementInterval();

    public abstract void setAccountStatementInterval(int accountStatementInterval);

    /**
     * A raw Collection, so the element type is not checked at compile time.
     */
    public abstract Collection getAccounts();

    public abstract void setAccounts(Collection accounts);

    public abstract ProviderLocal getProvider();

    public abstract void setProvider(ProviderLocal provider);

    public abstract PrunerProfileValue getPrunerProfileValue();

    public abstract void setPrunerProfileValue(PrunerProfileValue value);

    /**
     * A new id is drawn; the name and intervals are copied from the passed value.
     */
    public Long ejbCreate(PrunerProfileValue value)
            throws CreateException {
        // The id must be set here, because setPrunerProfileValue does not copy the value's id. The
        // provider relationship is left unset at creation.
        setId(IdFactory.getIdFor("PrunerProfile"));
        setPrunerProfileValue(value);
        return getId();
    }

    /**
     * No cleanup here; PrunerProfileCMP's override only delegates to this method.
     */
    public void ejbRemove() throws RemoveException {
    }
}
