package com.syratec.ha.ejb;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Implementation of HAStatusSession
 * <p>
 * The HAStatusSession Session Bean may be used to HA-related status operations, which are
 * implemented as database queries. Non HA operation related actions should not be implemented
 * here.
 * 
 * @ejb.bean
 *      name="HAStatusSession"
 *      description="Provides HA status operations (not JMX)"
 *      display-name="HA Status Bean"
 *      local-jndi-name="HAStatusSession"
 *      jndi-name="ejb2/HAStatusSession"
 *      type="Stateless"
 *      view-type="local"
 *      transaction-type="Container"
 * @jboss.configuration name="jmx-console"
 *
 */
public class HAStatusSession extends HAStatusBean implements SessionBean
{

    /**
     * Stateless bean: lifecycle callbacks have no state to handle.
     */
    public void ejbActivate()
    {
    }

    public void ejbPassivate()
    {
    }

    @Override
    public void setSessionContext(SessionContext ctx)
    {
        // Needed so the home interfaces are set up by the base class.
        super.setSessionContext(ctx);
    }

    public void unsetSessionContext()
    {
    }

    public void ejbRemove()
    {
    }

    /**
     * @ejb.interface-method view-type="local"
     * @throws CreateException If there was an error.
     */
    public void ejbCreate() throws CreateException
    {
    }
}
