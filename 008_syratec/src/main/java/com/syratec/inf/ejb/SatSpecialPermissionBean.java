/*
 * Entity bean for a named special permission held by a collection of users; it declares only
 * abstract accessors, and the container backs both the fields and the relationship.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.UserMainLocal;

import java.util.Collection;

import javax.ejb.EntityBean;

abstract public class SatSpecialPermissionBean implements EntityBean {

    public abstract Long getId();
    public abstract void setId(Long id);

    public abstract String getName();
    public abstract void setName(String name);

    public abstract Collection<UserMainLocal> getUsers();
    public abstract void setUsers(Collection<UserMainLocal> users);

}
