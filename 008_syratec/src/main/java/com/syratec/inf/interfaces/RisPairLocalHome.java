/*
 * Local home for RIS pair beans: JNDI names for looking it up, a create method, and finders by OTG
 * id plus environment, by primary URL, by environment and by key.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface RisPairLocalHome extends EJBLocalHome, QLExecutor {
    String COMP_NAME = "java:comp/env/ejb/RisPairLocal";
    String JNDI_NAME = "ejb/five9/RisPairLocal";

    /**
     * Takes only primary-endpoint values. The secondary ones are set afterwards through
     * RisPairLocal setters.
     */
    RisPairLocal create(VerintEnvLocal verintEnv, String primaryUrl, boolean securePrimaryUrl, int sipRecPort, String otgId) throws CreateException;
    RisPairLocal findByOtgIdVerintId(String otgId, Long verintenvId) throws FinderException;
    RisPairLocal findByUrl(String primaryUrl) throws FinderException;
    Collection findByVerintId(Long verintEnvId) throws FinderException;
    RisPairLocal findByPrimaryKey(Long id)
            throws FinderException;

}
