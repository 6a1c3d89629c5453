/*
 * Local EJB view of an FTP schedule: a read-only id plus a domain and a schedule string, each
 * readable and writable.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface FtpScheduleLocal extends EJBLocalObject
{
    public Long getId();
    
    public DomainLocal getDomain();
    
    public void setDomain( DomainLocal domain );
    
    public String getSchedule();
    
    public void setSchedule( String schedule );
    
}
