/*
 * Local EJB view of a retention period: a day count stored for one pairing of a domain and a data
 * retention type, with both links settable.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface DomainRetentionPeriodLocal
        extends EJBLocalObject
{
    Long getId();

    int getRetentionPeriodDays();

    void setRetentionPeriodDays(int retentionPeriodDays);

    DomainLocal getDomain();

    void setDomain(DomainLocal domain);

    DataRetentionTypeLocal getDataRetentionType();

    void setDataRetentionType(DataRetentionTypeLocal dataRetentionType);
}
