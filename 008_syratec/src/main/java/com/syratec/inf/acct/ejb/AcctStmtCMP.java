/*
 * Maps an account statement entity between its container-managed fields and two value objects, and
 * keeps its related charge and log entries in step with those objects. getAcctStmtValue reads the
 * scalar fields, the contact and every related charge and log entry into a fresh full value.
 * setAcctStmtValue writes the scalars back, resolves the contact by id, and replays the value's
 * updated, added and removed child lists through the add, remove and update helpers. The light
 * value carries only the id, statement id and balance fields.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.AcctLogEntryLocal;
import com.syratec.inf.acct.interfaces.AcctLogEntryLocalHome;
import com.syratec.inf.acct.interfaces.AcctLogEntryValue;
import com.syratec.inf.acct.interfaces.AcctStmtEntryLocal;
import com.syratec.inf.acct.interfaces.AcctStmtEntryLocalHome;
import com.syratec.inf.acct.interfaces.AcctStmtEntryValue;
import com.syratec.inf.acct.interfaces.AcctStmtLightValue;
import com.syratec.inf.acct.interfaces.AcctStmtValue;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.ContactLocal;
import com.syratec.inf.interfaces.ContactLocalHome;

import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public abstract class AcctStmtCMP
    extends AcctStmtBean
    implements EntityBean
{
    //*******************************
    // Lifecycle methods

    public void ejbPostCreate(AcctStmtLightValue acctStmtLightValue) {}
    /**
     * Load, store, activation and context callbacks do nothing; the container persists the
     * abstract accessors, so there is no state to move here.
     */
    @Override
    public void ejbLoad() {}
    @Override
    public void ejbStore() {}
    @Override
    public void ejbActivate() {}

    /**
     * Each value getter builds a new object and parks it in one of these fields, so passivation
     * only drops those references.
     */
    @Override
    public void ejbPassivate()
    {
        AcctStmtValue = null;
        AcctStmtLightValue = null;
    }

    @Override
    public void setEntityContext(EntityContext ctx) {}
    @Override
    public void unsetEntityContext() {}
    @Override
    public void ejbRemove() throws RemoveException {}

    //*******************************
    // Relationship managment

    //AcctStmtCharge

    public void addAcctStmtEntry(AcctStmtEntryValue acctStmtChargeValue) throws CreateException
    {
        try {
            acctStmtChargeValue.getId();
            // The home is looked up on every call rather than kept in a field.
            AcctStmtEntryLocalHome home = LocalHomes.getAcctStmtEntryHome(true);
            AcctStmtEntryLocal bean = home.create(acctStmtChargeValue);
            // The key generated by the new entry bean is written back into the caller's value
            // object, so after setAcctStmtValue the added value objects carry real ids.
            acctStmtChargeValue.setPrimaryKey((Long)bean.getPrimaryKey());
            // Linking happens only after create succeeds, so a failed create never leaves a
            // half-linked entry in the charges collection.
            getCharges().add(bean);
        } catch (Exception e) {
            // Only CreateException passes through as declared; any other failure, such as a lookup
            // error, reaches the caller as an unchecked EJBException.
            if (e instanceof CreateException) throw (CreateException)e;
            throw new EJBException(e);
        }
    }

    public void removeAcctStmtEntry(AcctStmtEntryValue acctStmtChargeValue) throws RemoveException
    {
        try {
            Long id = acctStmtChargeValue.getId();
            AcctStmtEntryLocalHome home = LocalHomes.getAcctStmtEntryHome(true);
            // An id with no matching row makes findByPrimaryKey throw a FinderException, which is
            // not a RemoveException and so leaves this method wrapped in EJBException.
            AcctStmtEntryLocal bean = home.findByPrimaryKey(id);
            // The entry is detached from the charges collection while its reference is still live,
            // then deleted.
            getCharges().remove(bean);
            bean.remove();
        } catch (Exception e) {
            if (e instanceof RemoveException) throw (RemoveException)e;
            throw new EJBException(e);
        }
    }

    public void updateAcctStmtEntry(AcctStmtEntryValue acctStmtChargeValue) throws FinderException
    {
        try {
            Long id = acctStmtChargeValue.getId();
            AcctStmtEntryLocalHome home = LocalHomes.getAcctStmtEntryHome(true);
            AcctStmtEntryLocal bean = home.findByPrimaryKey(id);
            // The entry's setter copies category, unit cost and units; the entry's id stays as
            // found.
            bean.setAcctStmtEntryValue(acctStmtChargeValue);
        } catch (Exception e) {
            // Here a missing entry surfaces as the declared FinderException rather than being
            // wrapped.
            if (e instanceof FinderException) throw (FinderException)e;
            throw new EJBException(e);
        }
    }

    //AcctLogEntry

    public void addAcctLogEntry(AcctLogEntryValue acctLogEntryValue) throws CreateException
    {
        try {
            acctLogEntryValue.getId();
            AcctLogEntryLocalHome home = LocalHomes.getAcctLogEntryHome(true);
            // Log entries follow the same create, key write-back and link sequence as charges,
            // against the log entry home and the log entries collection.
            AcctLogEntryLocal bean = home.create(acctLogEntryValue);
            acctLogEntryValue.setPrimaryKey((Long)bean.getPrimaryKey());
            getLogEntries().add(bean);
        } catch (Exception e) {
            if (e instanceof CreateException) throw (CreateException)e;
            throw new EJBException(e);
        }
    }

    public void removeAcctLogEntry(AcctLogEntryValue acctLogEntryValue) throws RemoveException
    {
        try {
            Long id = acctLogEntryValue.getId();
            AcctLogEntryLocalHome home = LocalHomes.getAcctLogEntryHome(true);
            AcctLogEntryLocal bean = home.findByPrimaryKey(id);
            getLogEntries().remove(bean);
            bean.remove();
        } catch (Exception e) {
            if (e instanceof RemoveException) throw (RemoveException)e;
            throw new EJBException(e);
        }
    }

    public void updateAcctLogEntry(AcctLogEntryValue acctLogEntryValue) throws FinderException
    {
        try {
            Long id = acctLogEntryValue.getId();
            AcctLogEntryLocalHome home = LocalHomes.getAcctLogEntryHome(true);
            AcctLogEntryLocal bean = home.findByPrimaryKey(id);
            bean.setAcctLogEntryValue(acctLogEntryValue);
        } catch (Exception e) {
            if (e instanceof FinderException) throw (FinderException)e;
            throw new EJBException(e);
        }
    }

    //****************************************
    // ValueHolder methods

    //AcctStmtValue

    private AcctStmtValue AcctStmtValue = null;

    @Override
    public AcctStmtValue getAcctStmtValue()
    {
        // A new value object is built on every call, so callers never share one instance through
        // the field.
        AcctStmtValue = new AcctStmtValue();
        try {
            AcctStmtValue.setId(getId());
            AcctStmtValue.setStmtId(getStmtId());
            AcctStmtValue.setNum(getNum());
            AcctStmtValue.setPeriodStart(getPeriodStart());
            AcctStmtValue.setPeriodEnd(getPeriodEnd());
            AcctStmtValue.setStartingBalance(getStartingBalance());
            AcctStmtValue.setEndingBalance(getEndingBalance());
            AcctStmtValue.setPeriodTotal(getPeriodTotal());
            // A statement without a contact leaves the value's contact unset instead of failing.
            if (getContact() != null) {
                AcctStmtValue.setContact(getContact().getContactValue());
            }
            // Each child list is cleared, filled from the current relationship, then passed to its
            // clean call, always in that order.
            AcctStmtValue.clearAcctStmtCharges();
            for (Iterator iAcctStmtCharge = getCharges().iterator(); iAcctStmtCharge.hasNext();) {
                AcctStmtValue.addAcctStmtCharge(((AcctStmtEntryLocal)iAcctStmtCharge.next()).getAcctStmtEntryValue());
            }
            AcctStmtValue.cleanAcctStmtCharge();
            AcctStmtValue.clearAcctLogEntrys();
            for (Iterator iAcctLogEntry = getLogEntries().iterator(); iAcctLogEntry.hasNext();) {
                AcctStmtValue.addAcctLogEntry(((AcctLogEntryLocal)iAcctLogEntry.next()).getAcctLogEntryValue());
            }
            AcctStmtValue.cleanAcctLogEntry();
        } catch (Exception e) {
            // Any failure while reading fields or children, including from the contact or entry
            // beans, is rethrown as EJBException.
            throw new EJBException(e);
        }
        return AcctStmtValue;
    }

    //AcctStmtLightValue

    private AcctStmtLightValue AcctStmtLightValue = null;

    @Override
    public AcctStmtLightValue getAcctStmtLightValue()
    {
        // Only id, statement id and the three balance figures are copied; number, period, contact
        // and child entries are left out.
        AcctStmtLightValue = new AcctStmtLightValue();
        try {
            AcctStmtLightValue.setId(getId());
            AcctStmtLightValue.setStmtId(getStmtId());
            AcctStmtLightValue.setStartingBalance(getStartingBalance());
            AcctStmtLightValue.setEndingBalance(getEndingBalance());
            AcctStmtLightValue.setPeriodTotal(getPeriodTotal());
        } catch (Exception e) {
            throw new EJBException(e);
        }
        return AcctStmtLightValue;
    }

    //*******************************
    // ValueHolder setter methods

    //AcctStmtValue

    @Override
    public void setAcctStmtValue(AcctStmtValue acctStmtValue)
    {
        try {
            // The id is never copied from the value, so the entity's primary key cannot be changed
            // through this setter.
            setStmtId(acctStmtValue.getStmtId());
            setNum(acctStmtValue.getNum());
            setPeriodStart(acctStmtValue.getPeriodStart());
            setPeriodEnd(acctStmtValue.getPeriodEnd());
            setStartingBalance(acctStmtValue.getStartingBalance());
            setEndingBalance(acctStmtValue.getEndingBalance());
            setPeriodTotal(acctStmtValue.getPeriodTotal());

            // The contact is resolved by id through its local home; an unknown id throws a
            // FinderException, and a null contact clears the link.
            if (acctStmtValue.getContact() != null) {
                Long contactId = acctStmtValue.getContact().getId();
                ContactLocalHome contactHome = LocalHomes.getContactHome(true);
                ContactLocal contact = contactHome.findByPrimaryKey(contactId);
                setContact(contact);
            } else {
                setContact(null);
            }

            // Child changes run in a fixed order: charge updates, additions, then removals, and
            // then the same three steps for log entries.
            for (Iterator iAcctStmtCharge = acctStmtValue.getUpdatedAcctStmtCharges().iterator(); iAcctStmtCharge.hasNext(); ) {
                AcctStmtEntryValue o = (AcctStmtEntryValue)iAcctStmtCharge.next();
                updateAcctStmtEntry(o);
            }
            for (Iterator iAcctStmtCharge = acctStmtValue.getAddedAcctStmtCharges().iterator(); iAcctStmtCharge.hasNext(); ) {
                AcctStmtEntryValue o = (AcctStmtEntryValue)iAcctStmtCharge.next();
                addAcctStmtEntry(o);
            }
            for (Iterator iAcctStmtCharge = acctStmtValue.getRemovedAcctStmtCharges().iterator(); iAcctStmtCharge.hasNext(); ) {
                AcctStmtEntryValue o = (AcctStmtEntryValue)iAcctStmtCharge.next();
                removeAcctStmtEntry(o);
            }
            for (Iterator iAcctLogEntry = acctStmtValue.getUpdatedAcctLogEntrys().iterator(); iAcctLogEntry.hasNext(); ) {
                AcctLogEntryValue o = (AcctLogEntryValue)iAcctLogEntry.next();
                updateAcctLogEntry(o);
            }
            for (Iterator iAcctLogEntry = acctStmtValue.getAddedAcctLogEntrys().iterator(); iAcctLogEntry.hasNext(); ) {
                AcctLogEntryValue o = (AcctLogEntryValue)iAcctLogEntry.next();
                addAcctLogEntry(o);
            }
            for (Iterator iAcctLogEntry = acctStmtValue.getRemovedAcctLogEntrys().iterator(); iAcctLogEntry.hasNext(); ) {
                AcctLogEntryValue o = (AcctLogEntryValue)iAcctLogEntry.next();
                removeAcctLogEntry(o);
            }
        } catch (Exception e) {
            // Checked exceptions from the helpers are wrapped here too, and any fields or children
            // already written in this call stay written when a later step throws.
            throw new EJBException(e);
        }
    }

    //AcctStmtLightValue

    @Override
    public void setAcctStmtLightValue(AcctStmtLightValue acctStmtValue)
    {
        try {
            // Only the statement id and three balance figures are written; every other field and
            // every relationship is left as it was.
            setStmtId(acctStmtValue.getStmtId());
            setStartingBalance(acctStmtValue.getStartingBalance());
            setEndingBalance(acctStmtValue.getEndingBalance());
            setPeriodTotal(acctStmtValue.getPeriodTotal());
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    //****************************************
    // CMP accessors

    @Override
    public abstract Long getId();
    /**
     * The container supplies these accessors; Id is a nullable Long, while the statement id and
     * period bounds are primitive longs and the money figures doubles.
     */
    @Override
    public abstract void setId(Long id);
    @Override
    public abstract long getStmtId();
    @Override
    public abstract void setStmtId(long stmtId);
    @Override
    public abstract String getNum();
    @Override
    public abstract void setNum(String num);
    @Override
    public abstract long getPeriodStart();
    @Override
    public abstract void setPeriodStart(long periodStart);
    @Override
    public abstract long getPeriodEnd();
    @Override
    public abstract void setPeriodEnd(long periodEnd);
    @Override
    public abstract double getStartingBalance();
    @Override
    public abstract void setStartingBalance(double startingBalance);
    @Override
    public abstract double getEndingBalance();
    @Override
    public abstract void setEndingBalance(double endingBalance);
    @Override
    public abstract double getPeriodTotal();
    @Override
    public abstract void setPeriodTotal(double periodTotal);

}
