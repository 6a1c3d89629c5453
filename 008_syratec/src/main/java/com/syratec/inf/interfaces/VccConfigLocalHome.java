/*
 * Local home for configuration entries: creates them from a name and value, finds them by name or
 * id, and declares typed lookups that each take a fallback value.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface VccConfigLocalHome extends EJBLocalHome, QLExecutor
{
    /**
     * The java:comp/env prefix resolves within the calling component's own environment, whereas
     * JNDI_NAME is a global name.
     */
    String COMP_NAME = "java:comp/env/ejb/VccConfigLocal";
    String JNDI_NAME = "ejb/five9/VccConfig";

    public VccConfigLocal create(java.lang.String propertyName, java.lang.String propertyValue)
            throws CreateException ;
    public VccConfigLocal findByPropertyName(String name) throws FinderException;
    /**
     * Raw Collection; its element type appears only in the inline comment, so callers cast each
     * element.
     */
    Collection /*VccConfigLocal*/ findMultiByPropertyName(String name) throws FinderException;
    public VccConfigLocal findByPrimaryKey(Long id) throws FinderException;
    String getPropertyValue(String name);
    Set getPropertyValues(String name);
    String getStringValue(String name, String defaultValue);
    int getIntValue(String name, int defaultValue);
    long getLongValue(String name, long defaultValue);
    double getDoubleValue(String name, double defaultValue);
    boolean getBooleanValue(String name, boolean defaultValue);
}
