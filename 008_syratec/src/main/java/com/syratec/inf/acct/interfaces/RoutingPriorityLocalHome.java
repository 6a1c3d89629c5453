/*
 * Local home for routing priority entities, bound under COMP_NAME and JNDI_NAME. It creates
 * entities and finds them all at once, by name or by primary key. It also acts as a QLExecutor.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.datamodel.RoutingPriorityFindCriteria;
import com.syratec.inf.interfaces.QLExecutor;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface RoutingPriorityLocalHome
    extends EJBLocalHome, QLExecutor {

    String COMP_NAME = "java:comp/env/ejb/RoutingPriorityLocal";
    String JNDI_NAME = "ejb/five9/RoutingPriorityLocal";

    RoutingPriorityLocal create()
        throws CreateException;

    Collection findAll()
        throws FinderException;

    RoutingPriorityLocal findByName( String name )
        throws FinderException;

    RoutingPriorityLocal findByPrimaryKey( Long id )
        throws FinderException;

    /**
     * Pairs with locateForSAT: count the matches for a criteria, then fetch one window of them
     * between two display positions.
     */
    int countForSAT(RoutingPriorityFindCriteria fc) throws FinderException;

    Collection locateForSAT(RoutingPriorityFindCriteria fc,
        int startDisplayPosition, int endDisplayPosition) throws FinderException;

}
