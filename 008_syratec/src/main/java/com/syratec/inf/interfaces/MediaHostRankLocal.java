/*
 * Local EJB view of a rank linking a domain host to a media host; only the rank has a setter.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface MediaHostRankLocal extends EJBLocalObject {

    Long getId();

    String getEntityVersion();

    Long getRank();

    void setRank(Long rank);

    DomainHostLocal getDomainHost();

    HostLocal getMediaHost();
}
