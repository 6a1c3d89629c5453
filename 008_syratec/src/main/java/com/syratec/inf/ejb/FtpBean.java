package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

/**
 * Service Bean representing a single FTP connection configuration.
 *
 * @ejb.bean name="Ftp"
 * type="CMP"
 * schema="FtpBean"
 * jndi-name="Ftp"
 * cmp-version="2.x"
 * primkey-field="id"
 * @weblogic.enable-call-by-reference True
 * @weblogic.concurrency-strategy strategy="Exclusive"
 * @weblogic.persistence-use type-storage="META-INF/service-beans.xml" type-version="2.x"
 * @jboss.read-ahead strategy="off"
 * @ejb.home extends="javax.ejb.EJBHome"
 *       remote="com.syratec.inf.interfaces.FtpHome"
 * @ejb.interface local="com.syratec.inf.interfaces.FtpLocal"
 * @ejb.transaction type="Required"
 */
public abstract class FtpBean
        implements EntityBean {

    /**
     * The bean holds only an id and its host relation.
     */
    private static final String RCSID = "$Id$";

    public FtpBean() {
    }

    /**
     * Gets the FTP connection ID.
     *
     * @uml.property   name="id"
     * @ejb.interface-method
     * @jboss.column-info not-null="true"
     * @ejb.persistence column-name="F_id" jdbc-type="BIGINT"
     * @ejb.pk-field
     * @ejb.persistent-field
     * @ejb.transaction type="Required"
     */
    @AdvancedSearch.Ignore
    public abstract Long getId();

    /**
     * Sets the FTP connection ID.
     *
     * @param id
     * @uml.property   name="id"
     * @ejb.interface-method
     */
    public abstract void setId(Long id);

    /**
     * Gets the Host which this FTP connection belongs.
     * 
     * @uml.associationEnd multiplicity="(0 1)"
     * @uml.property  name="host"
     * @ejb.interface-method
     * @ejb.transaction type="Required"
     * @ejb.relation name="host-has-ftp" role-name="host-has-one-ftp" cascade-delete="yes" target-role-name="ftp-belongs-host" target-ejb="Host" target-multiple="false"
     * @jboss.relation related-pk-field="id" fk-column="F_hostID" fk-constraint="false"
     */
    public abstract HostLocal getHost();

    /**
     * Sets the Host which this FTP connection belongs.
     *
     * @param host
     * @uml.property  name="host"
     * @ejb.interface-method
     * @ejb.transaction type="Required"
     */
    public abstract void setHost(HostLocal host);

    /**
     * The host is not used here; CMR fields are set only in ejbPostCreate.
     */
    public Long ejbCreate(HostLocal host) throws CreateException {
        // The id is drawn from the "Ftp" sequence.
        setId(IdFactory.getIdFor("Ftp"));
        return getId();
    }

    public void ejbPostCreate(HostLocal host) {
        // Assigning the host after creation links this FTP entry to its host record.
        setHost(host);
    }
}
