/*
 * Persistent entity for a database server role. It maps the stored name to a DBServerRole constant
 * and offers a home lookup from a constant back to the entity.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DBServerRoleLocal;
import com.syratec.inf.interfaces.DBServerRoleLocalHome;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

public abstract class  DBServerRoleBean implements EntityBean {

    private static final String RCSID = "$Id$";

    protected EntityContext context;


    public DBServerRoleBean() {

    }

    public abstract Long getId();

    public abstract String getName();

    public DBServerRole getRole(){
        // Turns the stored name into a constant name, so "Main Master" becomes MAIN_MASTER; a name
        // with no matching constant throws IllegalArgumentException.
        return DBServerRole.valueOf( getName().toUpperCase().replace( ' ', '_' ) );
    }

    /**
     * Uses ordinal+1 as the primary key, so MAIN_MASTER (ordinal 0) loads row 1 and CUSTOMER_SLAVE
     * loads row 4, which matches their dbIds. It relies on setEntityContext having stored the
     * context.
     */
    public DBServerRoleLocal ejbHomeGetByRole(DBServerRole role) throws FinderException {
        return((DBServerRoleLocalHome) context.getEJBLocalHome()).findByPrimaryKey(new Long(1+role.ordinal()));
    }

    public void setEntityContext(EntityContext entityContext) {
        context = entityContext;
    }

    public void unsetEntityContext() {
        context = null;
    }

}
