/*
 * Declares the persistent fields of a statement charge entry, its link back to an account
 * statement and its value holder accessors, and creates new entries. Both creators take a new id
 * from IdFactory; one fills the fields from a value object, the other sets a category with default
 * cost and units. Ad hoc queries go through ejbHomeExecuteQL.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.AcctStmtEntryLocal;
import com.syratec.inf.acct.interfaces.AcctStmtEntryValue;
import com.syratec.inf.acct.interfaces.AcctStmtLocal;
import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

/**
 * Bean implementation class for Enterprise Bean: AcctStmtCharge
 */
public abstract class AcctStmtEntryBean
    implements EntityBean, AcctStmtEntryLocal
{
    private static final Logger log = Logger.getLogger(AcctStmtEntryBean.class);

    //****************************************
    // CMP accessors

    public abstract Long getId();
    public abstract void setId(Long id);
    public abstract String getCategory();
    public abstract void setCategory(String category);
    public abstract double getUnitCost();
    public abstract void setUnitCost(double unitCost);
    public abstract double getUnits();
    public abstract void setUnits(double units);

    //*******************************
    // Relationship managment
    public abstract AcctStmtLocal getAccountStatement();
    /**
     * Relationship to the owning statement, set through this accessor rather than in the creators.
     */
    public abstract void setAccountStatement(AcctStmtLocal account);

    //****************************************
    // ValueHolder accessors

    public abstract AcctStmtEntryValue getAcctStmtEntryValue();
    public abstract void setAcctStmtEntryValue(AcctStmtEntryValue valueHolder);

    //****************************************
    // Business methods

    public Long ejbCreate(AcctStmtEntryValue siv)
        throws CreateException
    {
        // Any id inside the incoming value is ignored, because the value setter copies only
        // category, unit cost and units.
        setId(IdFactory.getIdFor("AcctStmtEntry"));
        setAcctStmtEntryValue(siv);
        return getId();
    }

    public Long ejbCreate(String category)
        throws CreateException
    {
        // Defaults give a zero-cost entry of one unit, so a new entry contributes nothing until a
        // cost is set.
        setId(IdFactory.getIdFor("AcctStmtEntry"));
        setCategory(category);
        setUnitCost(0.0);
        setUnits(1.0);
        return getId();
    }

    @Override
    public void ejbRemove() throws RemoveException {}

    /// Advanced Search

    public abstract Collection<?> ejbSelectSATSearch(String sat, Object[] keys) throws FinderException;

    /**
     * Hands the query text and its parameters straight to the container's select method and
     * returns its collection unchanged.
     */
    public Collection<?> ejbHomeExecuteQL(String sat, Object[] keys) throws FinderException
    {
        return ejbSelectSATSearch(sat, keys);
    }
}
