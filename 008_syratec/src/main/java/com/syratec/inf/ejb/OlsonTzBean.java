/*
 * Entity with a Long id, tagged as primary key, and a String name, each with an interface getter
 * and setter that the container implements.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;

public abstract class OlsonTzBean implements EntityBean {

    /**
     * @ejb.interface-method
     * @ejb.persistent-field
     * @ejb.pk-field
     */
    public abstract Long getId();

    /**
     * @ejb.interface-method
     */
    public abstract void setId(Long id);
    
    /**
     * @ejb.interface-method
     * @ejb.persistent-field
     */
    public abstract String getName();

    /**
     * @ejb.interface-method
     */
    public abstract void setName(String name);
    
}
