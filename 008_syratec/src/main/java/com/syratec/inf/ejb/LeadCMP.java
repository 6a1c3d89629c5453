/*
 * Completes LeadBean with lifecycle callbacks and the conversion between the entity and its
 * LeadValue transfer object. getLeadValue copies the fields and the contact's own value out, and
 * setLeadValue writes them back and resolves the contact by primary key.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.ContactLocal;
import com.syratec.inf.interfaces.ContactLocalHome;
import com.syratec.inf.interfaces.LeadValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * EntityBean for table Lead
*/
public abstract class LeadCMP extends LeadBean implements EntityBean {

	public void ejbLoad() {
	}
	
	public void ejbStore() {
	}

	public void setEntityContext(EntityContext ctx) {
		
	}

	public void unsetEntityContext() {
		
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
		// Drops the last built transfer object so a passivated instance holds no data from its
		// entity.
		LeadValue = null;
	}

	public void ejbPostCreate() {
	}

	public void ejbRemove() throws RemoveException {
		super.ejbRemove();
	}


	// Definition of the transfer object
	private LeadValue LeadValue = null;

	// public definition of getLeadValue()
    public LeadValue getLeadValue() {
    	LeadValue = new LeadValue();
    	try{ 
    		LeadValue.setId( this.getId() );

    		LeadValue.setState( this.getState() );
    		LeadValue.setInterest( this.getInterest() );
    		LeadValue.setTimeframe( this.getTimeframe() );

    		// Without a contact the value's contact is left as the new LeadValue has it.
    		if( getContact() != null )
    			LeadValue.setContact( this.getContact().getContactValue() );

    	} catch (Exception e){
          throw new EJBException(e);
        }
    	return LeadValue;
    }


	// public definition of setLeadValue()
    public void setLeadValue(com.syratec.inf.interfaces.LeadValue valueHolder) {
    	// The id in the value is never copied, so this cannot change the primary key.
    	try {
            setState( valueHolder.getState() );
            setInterest( valueHolder.getInterest() );
            setTimeframe( valueHolder.getTimeframe() );

    		if( valueHolder.getContact() != null ){
    			Long pk = valueHolder.getContact().getId();
    			// The contact is looked up again by its id because a relation holds a managed
    			// entity, not the transfer object; an unknown id makes findByPrimaryKey throw,
    			// which ends up as EJBException.
    			ContactLocalHome home = LocalHomes.getContactHome(true);
				ContactLocal relation = home.findByPrimaryKey(pk);
    			setContact(relation);
    		}else{
    			// A value without a contact clears the relation.
    			setContact(null);
    		}
        } catch (Exception e){
          throw new EJBException(e);
        }
    }


	// Public definitions of abstract getters and setters from EntityBeans
	
	public abstract Long getId();
	public abstract void setId(Long leadId);
	
	public abstract int getState();
	public abstract void setState(int leadState);
				
	public abstract String getInterest();
	public abstract void setInterest(String leadInterest);
				
	public abstract String getTimeframe();
	public abstract void setTimeframe(String leadTimeframe);



}
