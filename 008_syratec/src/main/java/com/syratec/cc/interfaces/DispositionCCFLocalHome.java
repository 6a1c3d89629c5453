package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import javax.ejb.FinderException;

/**
 * Entity bean local home interface
 */
public interface DispositionCCFLocalHome 
    extends EntityHome<Long>
{
    /**
     * Find a local interface given its primary key value.
     */
    public DispositionCCFLocal findByPrimaryKey(Long id)
        throws FinderException;
}
