/*
 * CMP implementation side of CallTypeBean, with empty lifecycle callbacks, abstract id and name
 * accessors, and conversion to and from CallTypeValue. Reads build a fresh value from id and name,
 * while writes copy back only the name.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.CallTypeValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * <p>A bean class for CMP CallTypeBean.</p>
 * 
 *
 *
 * @ejb.home
 *     generate="false"
 *
 * @ejb.interface
 *
 * @ejb.bean
 *     impl-class-name="com.syratec.inf.ejb.CallTypeCMP"
 */
public abstract class CallTypeCMP extends CallTypeBean implements EntityBean{

    public void ejbPostCreate(Long id, String name){}

    public void ejbLoad(){}

    public void ejbStore(){}

    public void ejbActivate(){}

    public void ejbPassivate(){
	// Drops the cached value so no stale snapshot outlives passivation.
	callTypeValue = null;
    }

    public void setEntityContext(EntityContext ctx){
    }

    public void unsetEntityContext(){
    }

    public void ejbRemove() throws RemoveException {
    }

    /**
     * cmp field accessors
     */
    public abstract Long getId();
    public abstract void setId(Long id);

    public abstract String getName();
    public abstract void setName(String name);

    /**
     * business methods
     */

    private CallTypeValue callTypeValue = null;

    public CallTypeValue getCallTypeValue(){

	// A new object is made on each call, so a value returned earlier is not changed by a later
	// call.
	callTypeValue = new CallTypeValue();
	try{
	    callTypeValue.setId(getId());
	    callTypeValue.setName(getName());
	}catch(Exception e){
	    throw new EJBException(e);
	}
	return callTypeValue;
    }

    public void setCallTypeValue(CallTypeValue valueHolder){
	try{
	    // The value's id is ignored, so the primary key cannot change through this call.
	    setName(valueHolder.getName());
	}catch(Exception e){
	    throw new EJBException(e);
	}
    }
}
