package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Service Bean representing a configuration of a schedule of FTP job.
 *
 * @ejb.bean name="FtpSchedule" type="CMP" schema="FtpScheduleBean" jndi-name="FtpSchedule"
 * cmp-version="2.x" primkey-field="id" local-jndi-name="FtpSchedule_local" view-type="local"
 * @weblogic.enable-call-by-reference True
 * @weblogic.read-ahead strategy="off"
 * @weblogic.concurrency-strategy strategy="Exclusive"
 * @weblogic.persistence-use type-storage="META-INF/service-beans.xml" type-version="2.x"
 * @ejb.interface local="com.syratec.inf.interfaces.FtpScheduleLocal"
 * @ejb.transaction type="Required"
 * @ejb.finder signature="java.util.Collection ejbSelectSATSearch(java.lang.String, java.lang.Object[])"
 * @ejb.home-method signature="com.syratec.util.db.StaleObject[] ejbHomeExecuteQL(java.lang.String, java.lang.Object[])"
 */
public abstract class FtpScheduleBean
        implements EntityBean {

    private static final String RCSID = "$Id$";

    /**
     * Gets the service ID.
     *
     * @uml.property   name="id"
     * @ejb.interface-method
     * @jboss.column-info not-null="true"
     * @ejb.persistence column-name="F_id" jdbc-type="BIGINT"
     * @ejb.pk-field
     * @ejb.persistent-field
     * @ejb.transaction type="Required"
     */
    public abstract Long getId();

    /**
     * Sets the service ID.
     *
     * @param id
     * @uml.property   name="id"
     * @ejb.interface-method
     */
    public abstract void setId(Long id);

    /**
     * TODO domain-belongs-ftpSchedule
     * Gets the Domain which this FTP schedule belongs.
     * 
     * @uml.property  name="domain"
     * @uml.associationEnd  multiplicity="(0 1)"
     * @ejb.interface-method
     * @ejb.transaction type="Required"
     * @ejb.relation name="domain-has-ftpSchedules" role-name="domain-has-ftpSchedule" cascade-delete="yes" target-role-name="domain-belongs-ftpschedules" target-ejb="Domain" target-multiple="false"
     * @jboss.relation related-pk-field="id" fk-column="F_domainID" fk-constraint="false"
     */
    public abstract DomainLocal getDomain();

    /**
     * Sets the Domain which this FTP schedule belongs.
     *
     * @param domain
     * @uml.property  name="domain"
     * @ejb.interface-method
     * @ejb.transaction type="Required"
     */
    public abstract void setDomain(DomainLocal domain);

    /**
     * Gets the schedule.
     *
     * @uml.property   name="schedule"
     * @ejb.interface-method
     * @ejb.persistence column-name="F_schedule" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     */
    public abstract String getSchedule();

    /**
     * Sets the schedule.
     *
     * @param schedule
     * @uml.property   name="schedule"
     * @ejb.interface-method
     * @ejb.transaction type="Required"
     */
    public abstract void setSchedule(String schedule);

    /**
     * @ejb.select signature="java.util.Collection ejbSelectSATSearch(java.lang.String, java.lang.Object[])"
     * @jboss-ql
     */
    public abstract Collection<?> ejbSelectSATSearch(String s, Object[] o) throws FinderException;

    /**
     * @ejb.home-method signature="com.syratec.util.db.StaleObject[] ejbHomeExecuteQL(java.lang.String, java.lang.Object[])"
     */
    public Collection<?> ejbHomeExecuteQL(final String q, final Object[] p) throws FinderException {
        // Runs a caller-supplied query string with its parameters through the container select
        // method.
        return ejbSelectSATSearch(q, p);
    }

    /**
     * @ejb.create-method
     */
    public Long ejbCreate(DomainLocal domainLocal, String schedule) throws CreateException {
        // The schedule is a plain CMP field and can be stored here; the domain relation has to
        // wait for ejbPostCreate.
        setId(IdFactory.getIdFor("FtpSchedule"));
        setSchedule(schedule);
        return getId();
    }

    /**
     *
     * @param domainLocal
     * @param schedule
     * @throws CreateException
     * @uml.property   name="domainDomainFtp"
     * @uml.associationEnd   multiplicity="(0 1)" ordering="true" aggregation="shared" inverse="domainDomainFtp:com.syratec.inf.interfaces.Domain"
     */
    public void ejbPostCreate(DomainLocal domainLocal, String schedule) throws CreateException {
        // A null domainLocal leaves the schedule without a domain, since nothing here checks for
        // it.
        setDomain(domainLocal);
    }

    /**
     * The body is empty; removal itself is left to the container.
     */
    public void ejbRemove() throws RemoveException {
    }
}
