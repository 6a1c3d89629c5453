/*
 * Supplies the container callbacks and the value holder conversion for a statement charge entry.
 * getAcctStmtEntryValue copies id, category, unit cost and units into a new value;
 * setAcctStmtEntryValue writes back all of them but the id. The persistent fields stay abstract
 * for the container to implement.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.AcctStmtEntryValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Bean implementation class for Enterprise Bean: AcctStmtCharge
 */
public abstract class AcctStmtEntryCMP
    extends AcctStmtEntryBean
    implements EntityBean
{
    //*******************************
    // Lifecycle methods

    public void ejbPostCreate(AcctStmtEntryValue siv) {}
    /**
     * Nothing to link after creation, since neither creator touches the statement relationship.
     */
    public void ejbPostCreate(String category) {}
    @Override
    public void ejbLoad() {}
    @Override
    public void ejbStore() {}
    @Override
    public void ejbActivate() {}

    @Override
    public void ejbPassivate()
    {
        // Drops the reference left by the last getAcctStmtEntryValue call.
        AcctStmtEntryValue = null;
    }

    @Override
    public void setEntityContext(EntityContext ctx) {}
    @Override
    public void unsetEntityContext() {}

    @Override
    public void ejbRemove() throws RemoveException
    {
        // Delegates to the parent's removal callback, which does nothing.
        super.ejbRemove();
    }

    //****************************************
    // ValueHolder methods

    private AcctStmtEntryValue AcctStmtEntryValue = null;

    @Override
    public AcctStmtEntryValue getAcctStmtEntryValue()
    {
        // A new value object is made each call, so callers never share one instance.
        AcctStmtEntryValue = new AcctStmtEntryValue();
        try {
            AcctStmtEntryValue.setId(getId());
            AcctStmtEntryValue.setCategory(getCategory());
            AcctStmtEntryValue.setUnitCost(getUnitCost());
            AcctStmtEntryValue.setUnits(getUnits());
        } catch (Exception e) {
            throw new EJBException(e);
        }
        return AcctStmtEntryValue;
    }

    //*******************************
    // ValueHolder setter methods

    @Override
    public void setAcctStmtEntryValue(AcctStmtEntryValue acctStmtChargeValue)
    {
        try {
            // Id is left alone, so an entry's primary key stays fixed after creation.
            setCategory(acctStmtChargeValue.getCategory());
            setUnitCost(acctStmtChargeValue.getUnitCost());
            setUnits(acctStmtChargeValue.getUnits());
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
    public abstract String getCategory();
    @Override
    public abstract void setCategory(String category);
    @Override
    public abstract double getUnitCost();
    @Override
    public abstract void setUnitCost(double unitCost);
    @Override
    public abstract double getUnits();
    @Override
    public abstract void setUnits(double units);
}
