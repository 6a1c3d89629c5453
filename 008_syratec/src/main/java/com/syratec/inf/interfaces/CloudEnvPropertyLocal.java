package com.syratec.inf.interfaces;

/**
 * Local interface for one named property of a cloud environment.
 */
public interface CloudEnvPropertyLocal extends javax.ejb.EJBLocalObject, com.syratec.inf.interfaces.NamedObject {

    /**
     * Get the id value.
     */
    public java.lang.Long getId();

    /**
     * Get the entityVersion value.
     */
    public java.lang.String getEntityVersion();

    /**
     * Get the name value.
     */
    public java.lang.String getName();

    /**
     * Set the name value.
     * 
     * @param name
     */
    public void setName(java.lang.String name);

    /**
     * Get the value value.
     */
    public java.lang.String getValue();

    /**
     * Set the value value.
     * 
     * @param value
     */
    public void setValue(java.lang.String value, boolean encrypt);

    /**
     * Get the encrypted value.
     */
    public boolean getEncrypted();

    /**
     * Get the cloudEnv value-object.
     */
    public com.syratec.inf.interfaces.CloudEnvLocal getCloudEnv();

}
