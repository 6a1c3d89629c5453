/*
 * Local EJB home for SIP registrations: creates them from a full value or from a name, AOR and
 * registrar, finds them by name, primary key or provider id, and also extends QLExecutor.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SipRegistrationLocalHome extends EJBLocalHome, QLExecutor {
    static final String COMP_NAME="java:comp/env/ejb/SipRegistrationLocal";
    static final String JNDI_NAME="ejb/five9/SipRegistrationLocal";

    SipRegistrationLocal create(SipRegistrationValue value) throws CreateException;

    SipRegistrationLocal create(String name, String AOR, String registrar) throws CreateException;

    SipRegistrationLocal findByName(String name) throws FinderException;

    /**
     * Both provider-id lookups return raw Collections; their element types are not declared here.
     */
    Collection findByProviderId(Long providerId) throws FinderException;

    SipRegistrationLocal findByPrimaryKey(Long primaryKey) throws FinderException;

    Collection getValuesByProviderId(Long providerId) throws FinderException;
}
