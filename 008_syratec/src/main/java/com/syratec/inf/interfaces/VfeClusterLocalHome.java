/*
 * Local home that creates a record from its route endpoints and cluster, the only place this
 * interface lets the cluster be set, and finds records by Long primary key.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface VfeClusterLocalHome extends EJBLocalHome
{
    String COMP_NAME = "java:comp/env/ejb/VfeClusterLocal";
    String JNDI_NAME = "ejb/five9/VfeClusterLocal";

    public com.syratec.inf.interfaces.VfeClusterLocal create(java.lang.String SBCRouteEndpoints, com.syratec.inf.interfaces.ClusterLocal cluster)
            throws CreateException ;
    public com.syratec.inf.interfaces.VfeClusterLocal findByPrimaryKey(java.lang.Long id)
            throws FinderException ;
}
