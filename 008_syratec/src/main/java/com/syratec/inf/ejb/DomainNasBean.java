package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainNasPK;
import com.syratec.inf.interfaces.NASLocal;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

/**
 * CMP 2.x entity that links one domain to one NAS with a retention value; the container implements
 * the abstract accessors, and the pair of domain id and NAS id forms the key.
 */
public abstract class DomainNasBean
        implements EntityBean {

    public DomainNasBean() {
    }

    /**
     * Gets the domain id of the related domain
     *
     * @return a Long representing the domain id associated with this DomainNas object.
     */
    public abstract Long getDomainId();

    /**
     * Sets the domain id.
     *
     * @param domainId
     * @uml.property   name="domainid"
     */
    public abstract void setDomainId(Long domainId);

    public abstract Long getNasId();

    public abstract void setNasId(Long nasId);

    /**
     * Gets the retention period.
     *
     * @return
     * @uml.property   name="retention"
     */
    public abstract Integer getRetention();

    /**
     * CMR to the Domain entity
     *
     * @return a DomainLocal object associated with this domain id.
     */
    public abstract DomainLocal getDomain();

    public abstract void setDomain(DomainLocal domain);

    /**
     * CMR to the NAS entity
     *
     * @return a NASLocal object associated with this domain id.
     */
    public abstract NASLocal getNas();

    public abstract void setNas(NASLocal nas);

    /**
     * Sets the retention period.
     *
     * @param retentionperiod
     * @uml.property   name="retention"
     */
    public abstract void setRetention(Integer retentionperiod);

    /**
     * Gets the primary key.
     *
     * @return a DomainNasPK object that is tied to this entity bean instance.
     */
    public DomainNasPK getId() {
        // The key is rebuilt from the two id fields on each call, so it only becomes meaningful
        // after both setDomainId and setNasId have run.
        return new DomainNasPK(getDomainId(), getNasId());
    }

    /**
     * Creates a relation between a domain and a NAS device.
     *
     * @param domain
     * @param nas
     * @param retentionperiod
     * @return a DomainNasPK object that is tied to this entity bean instance.
     */
    public DomainNasPK ejbCreate(DomainLocal domain,
                                 NASLocal nas,
                                 Integer retentionperiod)
            throws CreateException {
        // Only the ids and retention are stored here; the domain and NAS relation fields are not
        // set in this method. Both arguments are dereferenced, so a null domain or nas fails here
        // with a NullPointerException.
        setDomainId(domain.getId());
        setRetention(retentionperiod);
        setNasId(nas.getId());
        // ejbCreate must return the primary key; getId works at this point because both key parts
        // were set just above.
        return getId();
    }
}
