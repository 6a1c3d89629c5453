/*
 * Role entity with a CMP id, name and user collection. A home method turns a batch of RoleValue
 * objects back into local Role references with one query. getRoleValue builds the value view from
 * the id and name. ejbHomeGetByValues builds its query string at runtime and runs it through the
 * container-implemented ejbSelectGeneric.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.RoleLocal;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.UserMainLocal;

import java.util.Collection;
import java.util.Collections;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public abstract class RoleBean implements EntityBean {

    public abstract Long getId();

    public abstract void setId(Long value);

    public abstract String getName();

    public abstract void setName(String value);

    public abstract Collection<UserMainLocal> getUsers();

    public abstract void setUsers(Collection<UserMainLocal> users);

    //
    // non-persistent fields
    // =========================================================================

    public RoleValue getRoleValue() {
        return new RoleValue(getId(), getName());
    }

    //
    // home methods
    // =========================================================================
    public abstract Collection<RoleLocal> ejbSelectGeneric(String ec, Object[] params) 
            throws FinderException;
    

    /**
     * Collects the ids of the given values into an IN list; for ids 4 and 9 the query becomes
     * "SELECT OBJECT(o) FROM Role o WHERE o.id IN (4,9)". The values collection must be non-null,
     * and a duplicate value just repeats its id in the list.
     */
    public Collection<RoleLocal> ejbHomeGetByValues(Collection<RoleValue> values) {

        // verify that there are values
        Collection<RoleLocal> retColl = null;
        // The empty case skips the query and returns Collections.emptyList(), which callers cannot
        // add to.
        if (!values.isEmpty()) {
            // Make a query string
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT OBJECT(o) FROM Role o WHERE " +
                        "o.id IN (");
            // The flag stays set until the first id is written, so commas go only between ids.
            boolean intial = true;
            for(RoleValue value : values) {
                if(intial) {
                    intial = false;
                } else {
                    sbQuery.append(',');
                }
                sbQuery.append(value.getId());
            }    
            sbQuery.append(')');
            try {
                retColl = ejbSelectGeneric(sbQuery.toString(), new Object[0]);
            } catch(FinderException fe) {
                // A finder failure becomes an unchecked EJBException because this home method
                // declares no checked exceptions.
                throw new EJBException(fe);
            }
        } else {
            
            // return an empty list   
            retColl = Collections.emptyList();
        }
            
        return retColl;    
    }

    //
    // create & finders methods
    // =========================================================================

    public Long ejbCreate(String name) 
            throws CreateException
    {
        setId(IdFactory.getIdFor("Role"));
        setName(name);
        return getId();
    }

    public void ejbRemove() throws RemoveException {

    }
}
