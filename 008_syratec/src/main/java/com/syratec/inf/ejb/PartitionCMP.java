/*
 * Container-managed persistence layer for a partition entity, on top of PartitionBean. The
 * container implements the abstract accessors, so the load, store and activate callbacks have
 * nothing to do. The context callbacks and removal are passed up to PartitionBean. The one piece
 * of state owned here is a cached PartitionKeyValue. getPartitionKeyValue rebuilds it from the
 * persistent id and name on every call, and ejbPassivate drops it. setPartitionKeyValue writes
 * back only the name.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.PartitionKeyValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Container-managed persistence subclass of PartitionBean; the container supplies the abstract
 * accessors, so the lifecycle callbacks here need no body. ejbRemove delegates so the bean's
 * table cleanup still runs.
 */
public abstract class PartitionCMP extends PartitionBean implements EntityBean {
    public void ejbLoad() {  }
    public void ejbStore() {  }
    public void ejbActivate() {  }
    /**
     * Drops the cached holder so a pooled instance does not keep the last holder built for the
     * entity it served; getPartitionKeyValue rebuilds it on the next call anyway.
     */
    public void ejbPassivate() { PartitionKeyValue = null; }
    public void setEntityContext(EntityContext ctx) { super.setEntityContext(ctx); }
    public void unsetEntityContext() { super.unsetEntityContext(); }
    public void ejbRemove() throws RemoveException { super.ejbRemove(); }

    /**
     * The field has the same name as its type. Inside this class the bare name PartitionKeyValue
     * used as a value means this field, while after new or in a declaration it means the class.
     */
    private PartitionKeyValue PartitionKeyValue = null;

    public PartitionKeyValue getPartitionKeyValue()
    {
        // A new holder is made on each call, so two callers never get the same instance; the field
        // only remembers the most recent one.
        PartitionKeyValue = new PartitionKeyValue();
        // Any exception from the container accessors is wrapped in the unchecked EJBException, so
        // callers need no checked-exception handling.
        try {
            PartitionKeyValue.setId( getId() );
            PartitionKeyValue.setName( getName() );
        } catch(Exception e) { throw new EJBException(e); }
        return PartitionKeyValue;
    }

    public void setPartitionKeyValue(PartitionKeyValue valueHolder)
    {
        try {
            
            // Only the name is copied; the holder's id is ignored, so this method never changes
            // the entity's identity. A null holder fails here, and the resulting
            // NullPointerException reaches the caller wrapped in EJBException.
            setName(valueHolder.getName());
        } catch(Exception e) { throw new EJBException(e); }
    }
    
    /**
     * Container-implemented persistent field accessors. The Long and Integer fields can hold null;
     * the primitive long fields for legacy version and internal flags cannot.
     */
    public abstract Long getId();
    
    public abstract void setId(Long id);
    
    public abstract String getEntityVersion();
    
    public abstract void setEntityVersion(String entityVersion);
    
    public abstract long getLegacyEntityVersion();
    
    public abstract void setLegacyEntityVersion(long legacyEntityVersion);
    
    public abstract String getName();
    
    public abstract void setName(String name);
    
    public abstract String getComments();
    
    public abstract void setComments(String comments);
    
    public abstract String getDocumentationRef();
    
    public abstract void setDocumentationRef(String documentationRef);
    
    public abstract long getFlagsInternal();
    
    public abstract void setFlagsInternal(long flagsInternal);
    
    public abstract Long getDisabledAt();
    
    public abstract void setDisabledAt(Long disabledAt);
    
    public abstract String getSettings();
    
    public abstract void setSettings(String settings);
    
    public abstract String getDsName();
    
    public abstract void setDsName(String dsName);
    
    public abstract String getDbName();
    
    public abstract void setDbName(String dbName);
    
    public abstract String getAlternativeDsName();
    
    public abstract void setAlternativeDsName(String alternativeDsName);
    
    public abstract String getAlternativeRepDsName();
    
    public abstract void setAlternativeRepDsName(String alternativeRepDsName);
    
    public abstract String getAlternativeStatDsName();
    
    public abstract void setAlternativeStatDsName(String alternativeStatDsName);
    
    public abstract String getRepDsName();
    
    public abstract void setRepDsName(String repDsName);
    
    public abstract String getStatDsName();
    
    public abstract void setStatDsName(String statDsName);
    
    public abstract Long getPartitionGroupId();
    
    public abstract void setPartitionGroupId(Long partitionGroupId);
    
    public abstract Long getCodecProfileId();
    
    public abstract void setCodecProfileId(Long codecProfileId);
    
    public abstract Long getSoftphoneTypeId();
    
    public abstract void setSoftphoneTypeId(Long softphoneTypeId);
    
    public abstract Long getCompanyId();
    
    public abstract void setCompanyId(Long companyId);
    
    public abstract Long getPrimaryRegionId();
    
    public abstract void setPrimaryRegionId(Long primaryRegionId);
    
    public abstract Long getSecondaryRegionId();
    
    public abstract void setSecondaryRegionId(Long secondaryRegionId);
    
    public abstract Long getRTCPXRConfig();
    
    public abstract void setRTCPXRConfig(Long rTCPXRConfig);
    
    public abstract Integer getRTCPXRPeriod();
    
    public abstract void setRTCPXRPeriod(Integer rTCPXRPeriod);
    
}
