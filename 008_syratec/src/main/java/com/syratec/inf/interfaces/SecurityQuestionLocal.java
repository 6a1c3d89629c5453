/*
 * Local EJB view of a security question that exposes its id and its name, and returns its fields
 * as a SecurityQuestionValue.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface SecurityQuestionLocal extends EJBLocalObject {
    // Business Methods

    Long getId();
    String getName();
    void setName(String value);

    SecurityQuestionValue getSecurityQuestionValue();
    
}
