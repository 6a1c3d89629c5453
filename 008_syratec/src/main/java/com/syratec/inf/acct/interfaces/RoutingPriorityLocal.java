/*
 * Local EJB view of a routing priority entity that is also a NamedObject. Id, entity version and
 * name are read-only here, while the references, priority, source, destination and final flag have
 * setters. getRoutingPriorityValue returns a serializable snapshot.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.interfaces.PartitionLocal;

import javax.ejb.EJBLocalObject;

public interface RoutingPriorityLocal
    extends EJBLocalObject, NamedObject {

    Long getId();

    String getEntityVersion();

    String getName();

    CarrierGroupLocal getCarrierGroup();

    void setCarrierGroup( CarrierGroupLocal value );

    LocationLocal getLocation();

    void setLocation( LocationLocal value );

    PartitionLocal getPartition();

    void setPartition( PartitionLocal value );

    HostLocal getHost();

    void setHost( HostLocal value );

    DialPlanLocal getDialPlan();

    void setDialPlan( DialPlanLocal value );

    /**
     * A byte, so priorities range from -128 to 127.
     */
    byte getPriority();

    void setPriority( byte priority );

    String getSource();

    void setSource( String source );

    String getDestination();

    void setDestination( String destination );

    boolean getIsFinal();

    void setIsFinal( boolean isFinal );

    RoutingPriorityValue getRoutingPriorityValue();

}
