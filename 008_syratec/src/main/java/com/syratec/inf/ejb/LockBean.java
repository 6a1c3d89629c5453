/*
 * Implements a named mutex on top of a container-managed entity whose only field is its id.
 * ejbHomeLock first creates the row for the name, ignoring a create failure such as an existing
 * row, and then runs ejbSelectById on it. The home is reached through the context stored by
 * setEntityContext.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.LockLocal;
import com.syratec.inf.interfaces.LockLocalHome;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public abstract class LockBean implements EntityBean {
    private static final String RCSID = "$Id$";
    /** Logger */
    private static final Logger LOG = Logger.getLogger(LockBean.class);

    /** Store the EntityContext */
    private EntityContext context;

    /** Getters/setters */
    public abstract String getId();
    public abstract void setId(String id);

    /** Finders */
    public abstract LockLocal ejbSelectById(String id) throws FinderException;

    public void ejbHomeLock(String mutex) {
    	// first try to create mutex
    	try {
			LOG.debug("going to create mutex: [" + mutex +  "]");
			// Needs setEntityContext to have run first, since context is null otherwise.
			LockLocalHome lockHome = (LockLocalHome) context.getEJBLocalHome();
			lockHome.create(mutex);
		} catch (CreateException e) {
			LOG.trace("can't create mutex: [" + mutex +  "]", e);
		}

    	// now find the bean to get lock
    	try {
			LOG.debug("going to obtain lock on mutex: [" + mutex +  "]");
			// The result is discarded: only running the select matters, and a FinderException
			// becomes an EJBException.
			ejbSelectById(mutex);
			LOG.debug("obtained lock on mutex: [" + mutex +  "]");

    		// nothing else to do
    	} catch (FinderException e) {
    		throw new EJBException("can't lock mutex: [" + mutex +  "]", e);
    	}
    }

    /** Creators */
    public String ejbCreate(String id) throws CreateException {
        // The mutex name is the primary key returned to the container.
        setId(id);
        return getId();
    }

    public void setEntityContext(EntityContext context) {
        this.context = context;
    }

    public void unsetEntityContext() {
        this.context = null;
    }

}
