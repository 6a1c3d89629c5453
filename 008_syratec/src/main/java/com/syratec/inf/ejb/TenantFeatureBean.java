/*
 * Container-managed feature entity linked to many partitions; isOf tells whether it matches a
 * given TenantFeature by id.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.interfaces.PartitionLocal;

import java.util.Collection;

public abstract class TenantFeatureBean
   implements javax.ejb.EntityBean
{

    public abstract Long getId();
    public abstract void setId(Long id);

    public abstract String getName();
    public abstract void setName(String name);
    
    public abstract Collection<PartitionLocal> getPartitions();
    public abstract void setPartitions(Collection<PartitionLocal> partitions);

    public boolean isOf(TenantFeature f) {
    	// A null feature gives false. This entity's id must be non-null, or longValue throws.
    	return f != null && f.getId() == getId().longValue();
    }
}
