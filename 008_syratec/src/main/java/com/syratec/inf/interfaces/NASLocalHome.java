/*
 * Home for NAS entities. It finds them by key, all at once, or by region or data center, and
 * through QLExecutor it can also run queries.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Home interface for NASLocal.
 */
public interface NASLocalHome extends EJBLocalHome, QLExecutor
{
    public NASLocal findByPrimaryKey(Long id) throws FinderException;

    /**
     * Returns a raw Collection, so callers must cast each element.
     */
    public Collection findAll() throws FinderException;

    public Collection findByRegionId(Long regionId) throws FinderException;

    public Collection findByDataCenterId(Long dataCenterId) throws FinderException;
}
