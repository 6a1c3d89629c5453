package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.QLExecutor;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Interface AcctStmtLocalHome
 *
 */
public interface AcctStmtLocalHome extends EJBLocalHome, QLExecutor {

    /**
     * JNDI_NAME is the global lookup name; COMP_NAME is the name under the component's own
     * java:comp/env context, used when the component declares a local reference.
     */
    static final String JNDI_NAME = "ejb/five9/AcctStmtLocal";
    static final String COMP_NAME = "java:comp/env/ejb/AcctStmtLocal";

    /**
     * Create using aggregate value object
     *
     * @return AcctStmtLocal interface
     */
    public com.syratec.inf.acct.interfaces.AcctStmtLocal create(com.syratec.inf.acct.interfaces.AcctStmtValue accountstmtValue)
            throws CreateException;

    /**
     * Create using light value object
     *
     * @return AcctStmtLocal interface
     */
    public com.syratec.inf.acct.interfaces.AcctStmtLocal create(com.syratec.inf.acct.interfaces.AcctStmtLightValue accountstmtValue)
            throws CreateException;

    /**
     * Finder for Id by account
     *
     */
    public com.syratec.inf.acct.interfaces.AcctStmtLocal findByIdAccountId(java.lang.Long id, long accountId)
            throws FinderException;

    /**
     * Finder by primary key
     *
     */
    public com.syratec.inf.acct.interfaces.AcctStmtLocal findByPrimaryKey(java.lang.Long pk)
            throws FinderException;

}
