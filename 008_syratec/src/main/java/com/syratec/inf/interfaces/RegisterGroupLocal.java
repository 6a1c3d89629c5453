package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * Local entity view of one RegisterGroup.
 */
public interface RegisterGroupLocal
    extends EJBLocalObject, NamedObject
{
    /**
     * Returns primary key attribute.
     *
     * @return primary key attribute.
     */
    public Long getId();


    public String getEntityVersion();

    /**
     * Gets name attribute.
     *
     * @return name attribute.
     */
    public String getName();
    
    /**
     * Sets name attribute.
     *
     * @param name attribute to set.
     */
    public void setName (String name);

    public DomainHostLocal getCoreHost();
    public void setCoreHost( DomainHostLocal host );

	/**
	 * Raw collection; the element type is not declared.
	 */
	public Collection getACChannelCfgs();

    /**
     * Bulk getter and setter through the serializable value object.
     */
    public RegisterGroupValue getRegisterGroupValue();
    
    public void setRegisterGroupValue( RegisterGroupValue registerGroupValue );

}
