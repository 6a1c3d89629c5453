package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.ContactLocal;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * Interface AcctStmtLocal
 *
 */
public interface AcctStmtLocal
        extends EJBLocalObject {

    /**
     * Getter for id field
     *
     * @return value of id field
     */
    public Long getId();

    /**
     * Related Account
     */
    public AccountLocal getAccount();

    /**
     * Statement ID
     */
    public long getStmtId();

    /**
     * Statement number
     */
    public String getNum();

    /**
     * Related Contact
     */
    public ContactLocal getContact();

    /**
     * Start of the statement period.
     */
    public long getPeriodStart();

    /**
     * End of the statement period.
     */
    public long getPeriodEnd();

    /**
     * Getter for startingBalance field
     *
     * @return value of startingBalance field
     */
    public double getStartingBalance();

    /**
     * Setter for startingBalance field
     *
     * @param newValue double value
     */
    public void setStartingBalance(double newValue);

    /**
     * Getter for endingBalance field
     *
     * @return value of endingBalance field
     */
    public double getEndingBalance();

    /**
     * Setter for endingBalance field
     *
     * @param newValue double value
     */
    public void setEndingBalance(double newValue);

    /**
     * Getter for periodTotal field
     *
     * @return value of periodTotal field
     */
    public double getPeriodTotal();

    /**
     * Setter for periodTotal field
     *
     * @param newValue double value
     */
    public void setPeriodTotal(double newValue);

    /**
     * Related statement charges
     *
     * @return related Collection
     */
    public Collection getCharges();

    /**
     * Related log entries
     *
     * @return related Collection
     */
    public Collection getLogEntries();

    /**
     * Getter for AcctStmt light value object
     *
     * @return related value object
     */
    public com.syratec.inf.acct.interfaces.AcctStmtLightValue getAcctStmtLightValue();

    /**
     * Setter for AcctStmt light value object
     *
     * @param setThis related value object
     */
    public void setAcctStmtLightValue(com.syratec.inf.acct.interfaces.AcctStmtLightValue setThis);

    /**
     * Getter for AcctStmt aggregate value object
     *
     * @return related value object
     */
    public com.syratec.inf.acct.interfaces.AcctStmtValue getAcctStmtValue();

    /**
     * Setter for AcctStmt aggregate value object
     *
     * @param setThis related value object
     */
    public void setAcctStmtValue(com.syratec.inf.acct.interfaces.AcctStmtValue setThis);

}
