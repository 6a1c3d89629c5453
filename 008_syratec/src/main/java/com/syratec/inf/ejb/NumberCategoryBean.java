/*
 * Read-only entity that exposes to the container only an id, tagged as primary key, and a name.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;

public abstract class NumberCategoryBean implements EntityBean {

    /**
     * @ejb.persistent-field
     * @ejb.pk-field
     * @ejb.interface-method
     */
    public abstract Long getId();

    /**
     * @ejb.persistent-field
     * @ejb.interface-method
     */
    public abstract String getName();

}
