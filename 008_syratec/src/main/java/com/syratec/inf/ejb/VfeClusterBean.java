package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.util.FieldAppender;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

import org.jboss.logging.Logger;

/**
 * Entity bean for VfeCluster.
 *
 * @ejb.bean type="BMP" view-type="local" name="ejb/VfeCluster"
 * local-jndi-name="ejb/VfeClusterHome"
 * primkey-field="id"
 * @ejb.transaction type="Required"
 * @ejb.persistence table-name="vfe_cluster"
 * @ejb.finder signature="java.util.Collection findAll()"
 * @jonas.bean ejb-name="VfeCluster"
 * jndi-name="VfeCluster"
 * @com.syratec.annotation(name="ignore")
 * @com.syratec.annotation(name="no-sat-backend")
 */
public abstract class VfeClusterBean implements EntityBean {

    private static final Logger LOG = Logger.getLogger(MessagingClusterBean.class);

    /**
     * @ejb.interface-method
     * @com.syratec.annotation(name="ignore")
     * @ejb.pk-field
     * @ejb.persistence column-name="id"
     */
    public abstract Long getId();

    public abstract void setId(Long id);

    /**
     * @ejb.interface-method
     * @com.syratec.annotation(name="ignore")
     * @ejb.persistence column-name="sbc_route_endpoints"
     */
    public abstract String getSBCRouteEndpoints();

    public abstract void setSBCRouteEndpoints(String sbcRouteEndpoints);

    /**
     * @ejb.interface-method
     * @ejb.relation role-name="VfeCluster-Cluster"
     * name="vfeCluster-cluster" cascade-delete="yes"
     * cmr-field="cluster" column-name="cluster_id"
     * @jboss.relation related-pk-field="id" fk-column="cluster_id"
     * @com.syratec.annotation(name="ignore")
     */
    public abstract ClusterLocal getCluster();

    public abstract void setCluster(ClusterLocal cluster);

    /**
     * @ejb.create-method
     */
    public Long ejbCreate(String sbcRouteEndpoints, ClusterLocal cluster) throws CreateException {
        // The field dump is built only when debug logging is on.
        if (LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("sbcRouteEndpoints", sbcRouteEndpoints);
            fa.append("cluster", cluster);
            LOG.debug("ejbCreate(): " + fa);
        }

        // Relation fields cannot be assigned in ejbCreate, so the cluster argument is only logged
        // here and is linked in ejbPostCreate.
        setId(IdFactory.getIdFor("VfeCluster"));
        setSBCRouteEndpoints(sbcRouteEndpoints);

        return getId();
    }

    /**
     * Sets the cluster relation once the entity exists.
     *
     * @ejb.permission unchecked="true"
     */
    public void ejbPostCreate(String sbcRouteEndpoints, ClusterLocal cluster) throws CreateException {
        // This runs after the entity exists, which is the first point where the cluster relation
        // may be assigned. Without it the row keeps a null cluster_id.
        setCluster(cluster);
    }
}
