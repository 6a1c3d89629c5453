/*
 * Campaign base mapped as a superclass: it reports a fixed identity name and stores its owning
 * domain as a plain indexed id column, not as an entity relation.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.FlaggedNamedIdEntity;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

@MappedSuperclass
public class BasePDCampaign extends FlaggedNamedIdEntity {
    private static final String IDENTITY_NAME = "PDCampaign";
    private Long domainId;

    public BasePDCampaign() {
    }

    public BasePDCampaign(long id) {
        super(id);
    }

    /**
     * Final, so every subclass reports the same identity name.
     */
    @Override
    @Transient
    final public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "domain_fk")
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }
}
