/*
 * Home for speed-dial entries grouped by domain id. It can create an entry empty or from a value
 * and find one by primary key. It also lists a domain's entries as adapters, looks up values,
 * updates from a value and clears a whole domain.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public abstract interface SpeedDialLocalHome
    extends EntityHome<Long>
{
    public abstract SpeedDialLocal create()
        throws CreateException;

    public abstract SpeedDialLocal create(Long domainId, SpeedDialValue value)
        throws CreateException;

    public abstract SpeedDialLocal findByPrimaryKey(Long primaryKey)
        throws FinderException;

    public abstract Collection<SpeedDialAdapter> findAdaptersByDomainId(Long domainId);

    /**
     * The code and number lookups return plain SpeedDialValue objects, not entity views, and
     * declare FinderException, which findAdaptersByDomainId does not.
     */
    public abstract SpeedDialValue findValueByCode(Long domainId, String code)
        throws FinderException;

    public abstract SpeedDialValue findValueByNumber(Long domainId, String number)
        throws FinderException;

    public abstract void update(Long domainId, SpeedDialValue Value)
        throws FinderException;

    public abstract void removeByDomainId(Long domainId);
}
