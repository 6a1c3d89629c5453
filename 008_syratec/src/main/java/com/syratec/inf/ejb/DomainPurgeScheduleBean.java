package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.PurgeScheduleTypeLocal;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

/**
 * CMP entity holding hour flags for a domain and a purge schedule type.
 */
public abstract class DomainPurgeScheduleBean implements EntityBean {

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
     * Gets the hour_flags
     * @uml.property name="hourFlags"
     */
    public abstract int getHourFlags();

    /**
     * Sets the hour_flags
     * @uml.property name="hourFlags"
     */
    public abstract void setHourFlags(int s);

    /**
     * CMR to the domain entity
     */

    public abstract DomainLocal getDomain();
    public abstract void setDomain(DomainLocal s);

    /**
     * CMR to the Purge Schedule Type entity
     */
    public abstract PurgeScheduleTypeLocal getPurgeScheduleType();
    public abstract void setPurgeScheduleType(PurgeScheduleTypeLocal d);

    /**
     * Only the id is assigned here; hourFlags is left at the container default, and the arguments
     * are used only in ejbPostCreate.
     */
    public Long ejbCreate(DomainLocal d, PurgeScheduleTypeLocal pst) throws javax.ejb.CreateException
    {
      // The id is drawn from the "DomainPurgeSchedule" sequence through IdFactory, with 1L as its
      // second argument.
      this.setId (IdFactory.getIdFor ("DomainPurgeSchedule", 1L));
      return getId();
    }

    /**
     * 
     * @param d
     * @param pst
     * @uml.property name="domainPurgeSchedule_PurgeScheduleType"
     * @uml.associationEnd multiplicity="(0 1)"
     */
    public void ejbPostCreate(DomainLocal d, PurgeScheduleTypeLocal pst) throws javax.ejb.CreateException {
      // CMR fields may not be set during ejbCreate, so the relations are wired here, after the
      // entity has an identity.
      this.setDomain (d);
      this.setPurgeScheduleType (pst);
    }
  } // end class DomainPurgeScheduleBean
