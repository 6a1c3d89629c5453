package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DataRetentionTypeLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

/**
 * CMP entity holding a retention period in days for a domain and a data retention type.
 */
public abstract class DomainRetentionPeriodBean implements EntityBean {

    /**
     * Gets the id for this entity
     * @uml.property name="id"
     */
    public abstract Long getId();

    /**
     * Sets the id for this entity
     * @uml.property name="id"
     */
    public abstract void setId(Long s);

    /**
     * Gets the retention Period Days
     * @uml.property name="retentionPeriodDays"
     */
    public abstract int getRetentionPeriodDays();

    /**
     * Sets the retention Period Days
     * @uml.property name="retentionPeriodDays"
     */
    public abstract void setRetentionPeriodDays(int s);

    /**
     * CMR to the Domain entity
     */

    public abstract DomainLocal getDomain();
    public abstract void setDomain(DomainLocal s);

    /**
     * CMR to the data Retention Type entity
     */
    public abstract DataRetentionTypeLocal getDataRetentionType();
    public abstract void setDataRetentionType(DataRetentionTypeLocal d);

    /**
     * Only the id is assigned here; retentionPeriodDays keeps the container default until it is
     * set explicitly.
     */
    public Long ejbCreate(DomainLocal d, DataRetentionTypeLocal drt) throws javax.ejb.CreateException
    {
      // The id is drawn from the "DomainRetentionPeriod" sequence, passing 1L as IdFactory's
      // second argument.
      this.setId (IdFactory.getIdFor ("DomainRetentionPeriod", 1L));
      return getId();
    }

    /**
     * @uml.property name="domainRetentionPeriod_DataRetentionType"
     * @uml.associationEnd multiplicity="(0 1)"
     */
    public void ejbPostCreate(DomainLocal d, DataRetentionTypeLocal drt) throws javax.ejb.CreateException {
      // The relation fields are set after creation, since CMR assignment is not allowed inside
      // ejbCreate.
      this.setDomain (d);
      this.setDataRetentionType (drt);
    }
  } // end class DomainRetentionPeriodBean
