package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Entity bean local home interface
 */
public interface DialingRuleLocalHome 
    extends EntityHome<Long>
{
    /**
     * Create a new entity bean instance.
     */
    public DialingRuleLocal create(Long domainId, DialingRuleValue dialingRuleValue)
        throws CreateException;

    /**
     * Find a local interface given its primary key value.
     */
    public DialingRuleLocal findByPrimaryKey(Long id)
        throws FinderException;

    /**
     * Remove a bean identified by its primary key.
     */
    public void removeById(Long id,
                           Long domainId)
        throws RemoveException;

    /**
     * Find all entities in the given domain.
     */
    public Collection<DialingRuleValue> findValuesByDomainId(Long domainId);

    /**
     * Update the entity described by the given value.
     */
    public void update(Long domainId, DialingRuleValue value) throws FinderException;

    /**
     * Remove all entities in the given domain.
     */
    public void removeByDomainId(Long domainId);
}
