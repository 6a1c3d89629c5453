/*
 * Entity bean for one account statement, whose persistent fields and relationships are abstract
 * accessors that the container implements. There are two ways to create it. A full value holder
 * has its scalar fields copied in ejbCreate and is then applied whole in ejbPostCreate. A light
 * value holder is applied in one step inside ejbCreate. A home method runs a query string against
 * the container's select method.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.AccountLocal;
import com.syratec.inf.acct.interfaces.AcctStmtLightValue;
import com.syratec.inf.acct.interfaces.AcctStmtLocal;
import com.syratec.inf.acct.interfaces.AcctStmtValue;
import com.syratec.inf.interfaces.ContactLocal;
import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Bean implementation class for Enterprise Bean: AcctStmt, one statement of an account for one
 * billing period, with its charge entries and log entries.
 */
public abstract class AcctStmtBean
    implements EntityBean, AcctStmtLocal
{
    //****************************************
    // CMP accessors

    public abstract Long getId();
    public abstract void setId(Long id);
    public abstract long getStmtId();
    public abstract void setStmtId(long stmtId);
    public abstract String getNum();
    public abstract void setNum(String num);
    public abstract long getPeriodStart();
    public abstract void setPeriodStart(long periodStart);
    public abstract long getPeriodEnd();
    public abstract void setPeriodEnd(long periodEnd);
    public abstract double getStartingBalance();
    public abstract void setStartingBalance(double startingBalance);
    public abstract double getEndingBalance();
    public abstract void setEndingBalance(double endingBalance);
    public abstract double getPeriodTotal();
    public abstract void setPeriodTotal(double periodTotal);

    //*******************************
    // Relationship managment

    public abstract AccountLocal getAccount();
    public abstract void setAccount(AccountLocal account);
    public abstract ContactLocal getContact();
    public abstract void setContact(ContactLocal contact);
    public abstract Collection getCharges();
    public abstract void setCharges(Collection charges);
    public abstract Collection getLogEntries();
    public abstract void setLogEntries(Collection logEntries);

    //****************************************
    // ValueHolder accessors

    public abstract AcctStmtValue getAcctStmtValue();
    public abstract void setAcctStmtValue(AcctStmtValue valueHolder);
    public abstract AcctStmtLightValue getAcctStmtLightValue();
    public abstract void setAcctStmtLightValue(AcctStmtLightValue valueHolder);

    //****************************************
    // Business methods

    /**
     * The key comes from IdFactory; the scalar fields are copied here, the contact and the entries
     * in ejbPostCreate, once relationships may be set.
     */
    public Long ejbCreate(AcctStmtValue value)
        throws CreateException
    {
        setId(IdFactory.getIdFor("AcctStmt"));
        setStmtId(value.getStmtId());
        setNum(value.getNum());
        setPeriodStart(value.getPeriodStart());
        setPeriodEnd(value.getPeriodEnd());
        setStartingBalance(value.getStartingBalance());
        setEndingBalance(value.getEndingBalance());
        setPeriodTotal(value.getPeriodTotal());
        return getId();
    }

    public void ejbPostCreate(AcctStmtValue value)
        throws CreateException
    {
        // Applying the whole holder writes the scalar fields copied in ejbCreate a second time. It
        // has to run here, because a container-managed bean may only set relationship fields once
        // ejbCreate has returned.
        setAcctStmtValue(value);
    }

    public Long ejbCreate(AcctStmtLightValue value)
        throws CreateException
    {
        setId(IdFactory.getIdFor("AcctStmt"));
        // Unlike the full path, the light holder is applied directly in ejbCreate, so the matching
        // ejbPostCreate has nothing left to do.
        setAcctStmtLightValue(value);
        return getId();
    }

    public void ejbPostCreate(AcctStmtLightValue value)
        throws CreateException
    {
    }

    /**
     * Nothing is released here; the container removes the persistent state itself.
     */
    @Override
    public void ejbRemove() throws RemoveException {}

    /// Advanced Search

    public Collection<?> ejbHomeExecuteQL(String sat, Object[] keys) throws FinderException
    {
        // The query text and its positional keys go straight to the select method. The element
        // type of the returned collection depends on what the query selects, which is why the
        // result is typed as a wildcard.
        return ejbSelectSATSearch(sat, keys);
    }

    /**
     * As an ejbSelect method, its body is supplied by the container.
     */
    public abstract Collection<?> ejbSelectSATSearch(String sat, Object[] keys) throws FinderException;
}
