/*
 * Local EJB view of a record holding an editable route endpoints string and a cluster reference
 * with no setter.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface VfeClusterLocal extends EJBLocalObject
{
    public java.lang.Long getId();
    public java.lang.String getSBCRouteEndpoints();
    public void setSBCRouteEndpoints(String SBCRouteEndpoints);
    public com.syratec.inf.interfaces.ClusterLocal getCluster();
}
