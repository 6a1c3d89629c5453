/*
 * Supplies container callbacks for a carrier and converts it to and from a value object that
 * carries only id and name. The persistent fields stay abstract for the container.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.CarrierValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Bean implementation class for Enterprise Bean: CarrierCMP
 */
public abstract class CarrierCMP
    extends CarrierBean
    implements EntityBean
{
    public void ejbPostCreate(String name) {}
    @Override
    public void ejbLoad() {}
    @Override
    public void ejbStore() {}
    @Override
    public void ejbActivate() {}

    @Override
    public void ejbPassivate() { CarrierValue = null; }

    @Override
    public void setEntityContext(EntityContext ctx) {}
    @Override
    public void unsetEntityContext() {}
    @Override
    public void ejbRemove() throws RemoveException {}

    //****************************************
    // ValueHolder methods

    private CarrierValue CarrierValue = null;

    @Override
    public CarrierValue getCarrierValue()
    {
        // A new value object is built on each call.
        CarrierValue = new CarrierValue();
        try {
            CarrierValue.setId(getId());
            CarrierValue.setName(getName());
        } catch (Exception e) {
            throw new EJBException(e);
        }
        return CarrierValue;
    }

    //*******************************
    // ValueHolder setter methods

    @Override
    public void setCarrierValue(CarrierValue Carrier)
    {
        try {
            // Only the name is written back; id and entity version are never changed through the
            // value.
            setName(Carrier.getName());
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    //****************************************
    // CMP accessors

    @Override
    public abstract Long getId();
    @Override
    public abstract void setId(Long id);
    @Override
    public abstract String getEntityVersion();
    @Override
    public abstract void setEntityVersion(String entityVersion);
    @Override
    public abstract String getName();
    @Override
    public abstract void setName(String name);
}
