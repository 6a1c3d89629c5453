/*
 * EJB local home for DNISInfo records; COMP_NAME is the component environment reference and
 * JNDI_NAME is the global binding.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DNISInfoLocalHome extends EJBLocalHome {

    String COMP_NAME = "java:comp/env/ejb/DNISInfoLocal";
    String JNDI_NAME = "ejb/five9/DNISInfoLocal";

    /**
     * Creating a record needs the owning DNIS and the E.164 number.
     */
    DNISInfoLocal create(DNISLocal DNIS, String e164Number) throws CreateException;

    DNISInfoLocal findByPrimaryKey(Long pk) throws FinderException;

}
