/*
 * Concrete CMP layer for SipEntityRankBean that converts between the rank entity and its value
 * object. Reading builds a new value with id, role and rank, plus the linked SIP entity's own
 * value when one is linked. Writing sets role and rank and replaces the SIP entity link by looking
 * that entity up by id. Context calls are passed to the parent, so it keeps the context its home
 * method needs.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.SipEntityLocal;
import com.syratec.inf.interfaces.SipEntityLocalHome;
import com.syratec.inf.interfaces.SipEntityRankValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

abstract public class SipEntityRankCMP extends SipEntityRankBean implements EntityBean {

    public void ejbLoad() {
    }
    public void ejbStore() {
    }
    public void ejbActivate() {
    }

    public void ejbPassivate() {
        SipEntityRankValue = null;
    }

    public void setEntityContext(EntityContext ctx) {
    	super.setEntityContext(ctx);
    }
    public void unsetEntityContext() {
    	super.unsetEntityContext();
    }
    public void ejbRemove() throws RemoveException {
    }

    
    
    private SipEntityRankValue SipEntityRankValue = null;
    
    /**
     * This does not set a provider on the value, and a new value is built on every call.
     */
    public SipEntityRankValue getSipEntityRankValue() {
        
        SipEntityRankValue = new SipEntityRankValue();
        
        try {
        	
            // populate valueholder
            SipEntityRankValue.setId(getId());
            SipEntityRankValue.setRole(getRole());
            SipEntityRankValue.setRank(getRank());
        	// Without a linked SIP entity the value's entity is left unset, which
        	// ejbHomeGetEntities then skips.
        	if (getSipEntity() != null) {
                SipEntityRankValue.setSipEntity(getSipEntity().getSipEntityValue());
        	}
        
        } catch(Exception e) {
            
            throw new EJBException(e);
            
        }
        
        return SipEntityRankValue;
        
    }
    
    public void setSipEntityRankValue(SipEntityRankValue valueHolder) {

        try {
    		setRole(valueHolder.getRole());
    		setRank(valueHolder.getRank());
        	// A value with a SIP entity is resolved to the live local by its id, so that id must
        	// exist, or the call ends in EJBException. A value without one clears the link.
        	if (valueHolder.getSipEntity() != null) {
        		Long pk = valueHolder.getSipEntity().getId();
    			SipEntityLocalHome home = LocalHomes.getSipEntityHome(true);
    			SipEntityLocal relation = home.findByPrimaryKey(pk);
        		setSipEntity(relation);
        	} else {
        		setSipEntity(null);
        	}
        } catch (Exception e) {
            
            throw new EJBException(e);
            
        }

    }
    
    abstract public Long getId();
    abstract public void setId(Long id);

    abstract public String getEntityVersion();
    abstract public void setEntityVersion(String entityVersion);

    abstract public Long getProviderId();
    abstract public void setProviderId(Long providerId);

    abstract public int getRoleInternal();
    abstract public void setRoleInternal(int role);

    abstract public Long getSipEntityId();
    abstract public void setSipEntityId(Long entityId);

    abstract public int getRank();
    abstract public void setRank(int rank);

}
