/*
 * Home for auto rule entities: creation and listing per partition, lookup by primary key or by id
 * within a partition, in-place update from a value, and removal of a partition's rules.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface AutoRuleLocalHome extends EntityHome<Long> {

    public AutoRuleLocal create(Long partitionId, AutoRuleValue value) throws CreateException;

    public AutoRuleLocal findByPrimaryKey(Long id) throws FinderException;

    public Collection<AutoRuleValue> findValuesByDomainId(Long partitionId);

    public AutoRuleLocal findById(Long id, Long partitionId) throws FinderException;

    public void update(Long id, AutoRuleValue rule) throws FinderException;

    public void removeByDomainId(Long partitionId);

}
