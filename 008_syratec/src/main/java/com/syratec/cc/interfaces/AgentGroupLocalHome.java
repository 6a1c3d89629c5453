/*
 * Home for agent group entities: creation and lookups scoped by a partition id, removal of a whole
 * partition's groups, and per-user queries returning key or full values.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface AgentGroupLocalHome extends EntityHome<Long> {

    public AgentGroupLocal create(Long partitionId, AgentGroupFullValue value) throws CreateException;

    /**
     * The single-entity finders declare FinderException; the collection queries and the removal
     * declare none.
     */
    public AgentGroupLocal findByNameDomainId(String name, Long partitionId) throws FinderException;

    public AgentGroupLocal findByIdDomainId(Long id, Long partitionId) throws FinderException;

    public AgentGroupLocal findByPrimaryKey(Long id) throws FinderException;

    public Collection<AgentGroupFullValue> findValuesByDomainId(Long partitionId);

    public void removeByDomainId(Long partitionId);

    public Collection<AgentGroupKeyValue> findKeyValuesByUserId(Long userId);

    public Collection<AgentGroupFullValue> findFullValuesByUserId(Long userId);
}
