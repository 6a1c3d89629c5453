/*
 * CMP entity that stores a user name and a password and links to one cluster. Creation runs in two
 * steps: ejbCreate assigns a factory-issued id and the two plain fields, then ejbPostCreate sets
 * the cluster relationship. The split exists because container-managed relationship fields can
 * only be set once the entity exists.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.util.FieldAppender;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

import org.jboss.logging.Logger;

/**
 * @ejb.bean type="CMP" name="MessagingCluster"
 *      local-jndi-name="ejb/MessagingClusterHome"
 *      view-type="local"
 *   	primkey-field="id"
 *
 * @ejb.transaction type="Supports"
 *
 * @jboss.container-configuration name="CMP Optimized LRU Enterprie Bean"
 * @jboss.entity-command name="optimistic-lock-cmd"
 * @ejb.persistence table-name="messaging_cluster"
 *
 */
public abstract class MessagingClusterBean implements EntityBean {

    /**
     * Class-scoped logger, used only for the debug trace in ejbCreate.
     */
    private static final Logger LOG = Logger.getLogger(MessagingClusterBean.class);

    public abstract java.lang.Long getId();
    public abstract void setId(java.lang.Long id);

    public abstract java.lang.String getUserName();
    public abstract void setUserName(java.lang.String userName);

    public abstract java.lang.String getUserPassword();
    public abstract void setUserPassword(java.lang.String userPassword);

    /**
     * @ejb.relation name="MessagingClusterCluster" role-name="ClusterInMessagingCluster"
     *      cascade-delete="yes" target-ejb="Cluster" target-role-name="ClusterHasCluster"
     *      target-multiple="no" uuid="{35842923-20b2-7df2-5aec-64f9644b1cde}"
     *
     * @ejb.interface-method
     */
    public abstract ClusterLocal getCluster();
    public abstract void setCluster(ClusterLocal cluster);

    /**
     * @ejb.create-method
     */
    public Long ejbCreate(String userName, String userPassword, ClusterLocal cluster) throws CreateException {
        // The trace is built only when debug is on, and the password is written as "*" so its
        // value is not passed to the logger.
        if (LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("userName", userName);
            fa.append("userPassword", "*");
            fa.append("cluster", cluster);
            LOG.debug("ejbCreate(): " + fa);
        }
        // The primary key has to be set here, before the container inserts the row after ejbCreate
        // returns.
        setId(IdFactory.getIdFor("MessagingCluster"));
        setUserName(userName);
        setUserPassword(userPassword);
        return getId();
    }

    public void ejbPostCreate(String userName, String userPassword,
            ClusterLocal cluster) throws CreateException {
        // The cluster argument is not used in ejbCreate; the relationship is assigned here, after
        // the row exists.
        setCluster(cluster);
    }
}
