/*
 * Local view that answers HA status queries about domains and their hosts. It covers backup-host
 * and BDC checks, the domains deployed on a host, the hosts or provider hosts serving a domain,
 * the next deployment target, switchover states and the HA operations still valid for a domain.
 */
package com.syratec.ha.interfaces;

import com.syratec.ha.DeploymentTarget;
import com.syratec.ha.SwitchoverState;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

public interface HAStatusLocal extends EJBLocalObject {

    public boolean isHostBackupForDomain( DomainLocal domainLocal, DomainHostLocal hostLocal );

    public boolean isDomainBdcEnabled( DomainLocal domain );

    public Collection getDeployedDomains( DomainHostLocal host );

    /**
     * Takes a raw domain id rather than a DomainLocal, and returns the provider hosts as one
     * String instead of a collection.
     */
    public String getProviderHostsForDomain( long domainId );

    /**
     * Overload that takes a backup flag; both variants can throw FinderException from the
     * underlying lookup.
     */
    public DomainHostLocal getDomainHostForDomain( DomainLocal domain, boolean backup )
        throws FinderException;
    public DomainHostLocal getDomainHostForDomain( DomainLocal domain )
        throws FinderException;

    DeploymentTarget getDomainNextDeployment( DomainLocal domain );

    SwitchoverState getDomainLocalSwitchoverState( DomainLocal domain );

    /**
     * Checks if domain switchover is valid from SourceHost to TargetHost at time timestamp
     * @param domainId
     * @param sourceHost
     * @param targetHost
     * @param timestamp
     * @return state of the switchover
     */
    SwitchoverState getDomainSwitchoverState(long domainId, NamedIdObject sourceHost, NamedIdObject targetHost, long timestamp );

    Collection getDomainValidHaOperations( DomainLocal domain );


}
