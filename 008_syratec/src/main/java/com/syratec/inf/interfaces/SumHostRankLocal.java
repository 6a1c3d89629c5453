/*
 * Local entity linking a domain host to a sum host with a rank. Only the rank can be changed; the
 * two host links and the entity version have getters only.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface SumHostRankLocal extends EJBLocalObject {
    public Long getId();                                 // PK
    // ===============================================================
    public String getEntityVersion();
    // ===============================================================
    public long getRank();
    public void setRank(long rank);
    // ===============================================================
    public DomainHostLocal getDomainHost();

    public HostLocal getSumHost();

    // ===============================================================
}
