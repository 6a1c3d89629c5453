/*
 * Local EJB view of a purge schedule entry. It links one domain to one purge schedule type and
 * carries settable hour flags.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface DomainPurgeScheduleLocal
        extends EJBLocalObject
{
    Long getId();

    int getHourFlags();

    void setHourFlags(int hourFlags);

    DomainLocal getDomain();

    void setDomain(DomainLocal domain);

    PurgeScheduleTypeLocal getPurgeScheduleType();

    void setPurgeScheduleType(PurgeScheduleTypeLocal purgeScheduleType);
}
