/*
 * The local EJB view of a partition group: its id, entity version, name, partitions collection and
 * owning provider. PartitionGroupBeanFields reads these getters for logging.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface PartitionGroupLocal extends EJBLocalObject, NamedObject {
    public Long getId();
    public String getEntityVersion();

    public String getName();
    public void setName(String newName);

    /**
     * A raw Collection, with no element type declared.
     */
    public Collection getPartitions();
    public void setPartitions(Collection c);
    public ProviderLocal getProvider();
}
