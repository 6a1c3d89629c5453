/*
 * Completes IntlBillRateBean with empty lifecycle callbacks, leaving all loading, storing and
 * removal to the container.
 */
package com.syratec.inf.acct.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class IntlBillRateCMP extends IntlBillRateBean 
    implements EntityBean 
{

    /**
     * Matches ejbCreate(String) as the EJB rules require, and does nothing after the id and name
     * are set.
     */
    public void ejbPostCreate(String name) {}
    public void ejbLoad() {}
    public void ejbStore() {}
    public void ejbActivate() {}
    public void ejbPassivate() {}
    public void setEntityContext(EntityContext ctx) {}
    public void unsetEntityContext() {}
    public void ejbRemove() throws RemoveException {}

}
